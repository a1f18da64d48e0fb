package com.talvovo.microphone.herlpers;

import android.media.AudioTrack;
import android.media.audiofx.Equalizer;

import com.talvovo.microphone.bundle.EqualizerBand;
import com.talvovo.microphone.bundle.EqualizerBands;

/**
 * Wraps an Equalizer on one audio session. Levels are the Equalizer's millibels; 0 is flat.
 */
public class EqualizerHelper {
	private Equalizer mEqualizer;

	/**
	 * Opens an enabled equalizer on the session, releasing any one held before.
	 */
	public void init(int session) {
		release();
		mEqualizer = new Equalizer(0, session);
		mEqualizer.setEnabled(true);
	}

	public void init(AudioTrack track) {
		init(track.getAudioSessionId());
	}

	/**
	 * Opens a disabled equalizer on session 0, only to read bands and presets.
	 */
	public void initDefault() {
		release();
		mEqualizer = new Equalizer(0, 0);
	}

	public boolean isInitialized() {
		return mEqualizer != null;
	}

	public void release() {
		if (mEqualizer != null) {
			mEqualizer.release();
			mEqualizer = null;
		}
	}

	/**
	 * Every band with its level, level range and center frequency (milliHertz).
	 */
	public EqualizerBands getEqualizerBands(String title, String unit) {
		EqualizerBands bands = new EqualizerBands(title, unit);
		short[] range = mEqualizer.getBandLevelRange();
		for (short band = 0; band < mEqualizer.getNumberOfBands(); band++) {
			bands.bands.add(new EqualizerBand(band, mEqualizer.getBandLevel(band), range[0], range[1],
					mEqualizer.getCenterFreq(band)));
		}
		return bands;
	}

	public String[] getEqualizerPresets() {
		String[] presets = new String[mEqualizer.getNumberOfPresets()];
		for (short i = 0; i < presets.length; i++) {
			presets[i] = mEqualizer.getPresetName(i);
		}
		return presets;
	}

	/**
	 * Uses the preset and returns the resulting bands, titled with the preset's name.
	 */
	public EqualizerBands setEqualizerPreset(String unit, short preset) {
		mEqualizer.usePreset(preset);
		return getEqualizerBands(mEqualizer.getPresetName(preset), unit);
	}

	public void setEqualizerBands(EqualizerBands bands) {
		for (EqualizerBand b : bands.bands) {
			mEqualizer.setBandLevel(b.band, b.level);
		}
	}

	public void setEqualizerBandLevel(short band, short level) {
		mEqualizer.setBandLevel(band, level);
	}
}
