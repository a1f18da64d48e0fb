/*
 * Typed getters and setters over the app's default SharedPreferences, covering audio, equalizer,
 * toolbox and one-time prompt settings. Each getter supplies its own default when its key is
 * absent. Each setter puts one value into the single shared editor and persists it at once, with a
 * blocking commit on Froyo or older and an asynchronous apply on newer releases. onResume must run
 * before any other call because it binds the preferences and editor; the constructor calls it.
 * Integer lists are stored as a count key plus a comma-joined string, and equalizer bands as
 * per-band keys.
 */
package com.talvovo.microphone;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.preference.PreferenceManager;

import com.talvovo.microphone.bundle.EqualizerBand;
import com.talvovo.microphone.bundle.EqualizerBands;
import com.raltania.livemicrophone.R;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class MySettings {
	/**
	 * Bound in onResume; every getter reads from it.
	 */
	SharedPreferences mPrefs;
	/**
	 * A single editor is reused by every setter, so edits left pending by one call are persisted
	 * by whichever commit or apply runs next.
	 */
	SharedPreferences.Editor mEditor;

	public MySettings(Context c) {
		onResume(c);
	}

	/**
	 * Reads a list written by putIntList and returns null when the companion count key is missing
	 * or not positive. Otherwise it makes ten tokenizing attempts and skips any that throw, either
	 * because the tokens ran out or because a token is not an integer. At most ten values come
	 * back, and the count serves only as the presence check. Example: the stored string
	 * "8000,44100," yields [8000, 44100].
	 */
	private List<Integer> getIntList(String key) {
		if (mPrefs.getInt(key + "Count", 0) <= 0) return null;

		StringTokenizer params = new StringTokenizer(mPrefs.getString(key, ""), ",");
		List<Integer> val = new ArrayList<Integer>();
		for (int i = 0; i < 10; i++) {
			try {
				val.add(Integer.parseInt(params.nextToken()));
			} catch (Exception e) {
				continue;
			}
		}

		return val;
	}

	/**
	 * Stores the size under key + "Count" and the values comma-joined with a trailing comma, so
	 * [8000, 44100] becomes "8000,44100," with count 2. A null or empty list writes nothing and
	 * leaves any earlier list in place.
	 */
	private void putIntList(String key, List<Integer> value) {
		if (value == null || value.size() <= 0) return;

		mEditor.putInt(key + "Count", value.size());

		StringBuilder builder = new StringBuilder();
		for (Integer i : value) {
			builder.append(i).append(",");
		}
		mEditor.putString(key, builder.toString());

		if (My.VERSIONS.SDK_INT <= Build.VERSION_CODES.FROYO) {
			mEditor.commit();
		} else {
			mEditor.apply();
		}
	}

	/**
	 * Persists all pending editor changes and returns commit's success flag on every SDK level.
	 */
	public boolean commit() {
		if (My.VERSIONS.SDK_INT <= Build.VERSION_CODES.FROYO) {
			return mEditor.commit();
		} else {
			mEditor.apply();
			return mEditor.commit();
		}
	}

	public boolean getAcosticsSwap() {
		return mPrefs.getBoolean(My.KEYS.PARAM_ACOSTICS_SWAP, false);
	}

	public boolean getAutoHideControls() {
		return mPrefs.getBoolean(My.KEYS.PARAM_AUTO_HIDE_CONTROLS, true);
	}

	public boolean getBufferAuto() {
		return mPrefs.getBoolean(My.KEYS.PARAM_BUFFER_AUTO, true);
	}

	public int getBufferSize() {
		return mPrefs.getInt(My.KEYS.PARAM_BUFFER_SIZE, 512);
	}

	public int getChannelConfig() {
		return mPrefs.getInt(My.KEYS.PARAM_CHANNEL_CONFIG, 0);
	}

	public int getChannelIn() {
		return mPrefs.getInt(My.KEYS.PARAM_CHANNEL_IN, My.Default.CHANNEL_IN_DEFAULT);
	}

	public int getChannelOut() {
		return mPrefs.getInt(My.KEYS.PARAM_CHANNEL_OUT, AudioManager.STREAM_MUSIC);
	}

	/**
	 * True until setCreditsHide stores false; the rate-it and resources flags follow the same
	 * pattern.
	 */
	public boolean getCreditsShow() {
		return mPrefs.getBoolean(My.KEYS.PARAM_SAW_CREDITS, true);
	}

	/**
	 * A level counts as saved only when the band marker key holds the band's own number, which
	 * both equalizer setters write alongside the level. Otherwise Integer.MIN_VALUE is returned as
	 * the "nothing saved" sentinel.
	 */
	public int getEqualizerLevel(short band) {
		if (mPrefs.getInt(My.KEYS.PARAM_EQUALIZER_BAND + band, -1) == band) {
			return mPrefs.getInt(My.KEYS.PARAM_EQUALIZER_LEVEL + band, 0);
		} else {
			return Integer.MIN_VALUE;
		}
	}

	/**
	 * Fills the passed object in place and returns it. Title and unit are always set, but a band's
	 * level is set only when a saved value exists, so unsaved bands keep the level they arrived
	 * with. Saved values are narrowed to short, and a null argument is returned as null.
	 */
	public EqualizerBands getEqualizerLevels(Context c, EqualizerBands bands) {
		if (bands != null) {
			bands.title = getEqualizerTitle(c);
			bands.unit = getEqualizerUnit();
			int value;
			for (EqualizerBand b : bands.bands) {
				value = getEqualizerLevel(b.band);
				if (value > Integer.MIN_VALUE) {
					b.level = (short)value;
				}
			}
		}

		return bands;
	}

	/**
	 * An empty or absent stored title falls back to the custom-equalizer string resource, so a
	 * blank title is never returned.
	 */
	public String getEqualizerTitle(Context c) {
		String title = mPrefs.getString(My.KEYS.PARAM_EQUALIZER_TITLE, "");
		if (title.length() == 0) {
			title = c.getString(R.string.equalizer_custom);
		}

		return title;
	}

	public String getEqualizerUnit() {
		return mPrefs.getString(My.KEYS.PARAM_EQUALIZER_UNIT, "db");
	}

	public boolean getFocusAudioCall() {
		return mPrefs.getBoolean(My.KEYS.PARAM_FOCUS_AUDIO_CALL, true);
	}

	public boolean getFocusAudioHeadset() {
		return mPrefs.getBoolean(My.KEYS.PARAM_FOCUS_AUDIO_HEADSET, true);
	}

	public boolean getFocusAudioMedia() {
		return mPrefs.getBoolean(My.KEYS.PARAM_FOCUS_AUDIO_MEDIA, false);
	}

	public boolean getFocusAudioSpeaker() {
		return mPrefs.getBoolean(My.KEYS.PARAM_FOCUS_AUDIO_SPEAKER, false);
	}

	public boolean getFragAuto() {
		return mPrefs.getBoolean(My.KEYS.PARAM_FRAG_AUTO, true);
	}

	/**
	 * Scales audioSize by the negated tuner percentage, with the fraction truncated toward zero by
	 * the int cast. Tuner 25 with audioSize 1000 gives 1000 + (int)(1000 * -0.25) = 750, tuner -10
	 * gives 1100, and tuner 0 returns audioSize unchanged.
	 */
	public int getFragmentSize(int audioSize) {
		int val = getTunerValue() * -1;
		if (val != 0) {
			audioSize += (int)(audioSize * (val / 100F));
		};

		return audioSize;
	}

	public int getGain() {
		return mPrefs.getInt(My.KEYS.PARAM_GAIN, 32);
	}

	public boolean getRateItShow() {
		return mPrefs.getBoolean(My.KEYS.PARAM_SAW_RATE_IT, true);
	}

	public boolean getResourcesShow() {
		return mPrefs.getBoolean(My.KEYS.PARAM_SAW_RESOURCES, true);
	}

	public int getSampleRate() {
		return mPrefs.getInt(My.KEYS.PARAM_SAMPLE_RATE, 44100);
	}

	/**
	 * Reads the list stored by setSupportedRates for the same channels value; returns null when
	 * none was saved.
	 */
	public List<Integer> getSupportedRates(int channels) {
		return getIntList(channels == 1 ? My.KEYS.PARAM_SUPPORTED_RATES_STEREO : My.KEYS.PARAM_SUPPORTED_RATES_MONO);
	}

	public boolean getToolBoxAcostics() {
		return mPrefs.getBoolean(My.KEYS.PARAM_TOOLBOX_ACOSTICS, true);
	}

	public boolean getToolBoxChannelIn() {
		return mPrefs.getBoolean(My.KEYS.PARAM_TOOLBOX_CHANNEL_IN, false);
	}

	public boolean getToolBoxChannelOut() {
		return mPrefs.getBoolean(My.KEYS.PARAM_TOOLBOX_CHANNEL_OUT, false);
	}

	public boolean getToolBoxEqualizer() {
		return mPrefs.getBoolean(My.KEYS.PARAM_TOOLBOX_EQUALIZER, true);
	}

	public boolean getToolBoxGain() {
		return mPrefs.getBoolean(My.KEYS.PARAM_TOOLBOX_GAIN, true);
	}

	public boolean getToolBoxRate() {
		return mPrefs.getBoolean(My.KEYS.PARAM_TOOLBOX_RATE, false);
	}

	public boolean getToolBoxTuner() {
		return mPrefs.getBoolean(My.KEYS.PARAM_TOOLBOX_TUNER, false);
	}

	public int getTunerValue() {
		return mPrefs.getInt(My.KEYS.PARAM_TUNER_VALUE, 0);
	}
	
	/**
	 * The caller passes the stream's maximum volume, and that value is returned when no volume was
	 * saved.
	 */
	public int getVolume(int streamMaxVolume) {
		return mPrefs.getInt(My.KEYS.PARAM_VOLUME, streamMaxVolume);
	}

	/**
	 * Balance multipliers, defaulting to full level (1.0) for each side.
	 */
	public float getVolumeLeft() {
		return mPrefs.getFloat(My.KEYS.PARAM_ACOSTICS_BALANCE_LEFT, 1.0F);
	}

	public float getVolumeRight() {
		return mPrefs.getFloat(My.KEYS.PARAM_ACOSTICS_BALANCE_RIGHT, 1.0F);
	}

	/**
	 * Rebinds to the default preferences and starts a fresh editor, so edits left unpersisted in
	 * the old editor are dropped.
	 */
	public void onResume(Context c) {
		mPrefs = PreferenceManager.getDefaultSharedPreferences(c);
		mEditor = mPrefs.edit();
	}

	/**
	 * Like every single-value setter below, this writes the value and then persists it
	 * immediately. commit blocks until the disk write ends on Froyo or older, while apply updates
	 * memory at once and writes in the background.
	 */
	public void setAcosticsSwap(boolean value) {
		mEditor.putBoolean(My.KEYS.PARAM_ACOSTICS_SWAP, value);
		if (My.VERSIONS.SDK_INT <= Build.VERSION_CODES.FROYO) {
			mEditor.commit();
		} else {
			mEditor.apply();
		}
	}

	public void setAutoHideControls(boolean value) {
		mEditor.putBoolean(My.KEYS.PARAM_AUTO_HIDE_CONTROLS, value);
		if (My.VERSIONS.SDK_INT <= Build.VERSION_CODES.FROYO) {
			mEditor.commit();
		} else {
			mEditor.apply();
		}
	}

	public void setBufferAuto(boolean value) {
		mEditor.putBoolean(My.KEYS.PARAM_BUFFER_AUTO, value);
		if (My.VERSIONS.SDK_INT <= Build.VERSION_CODES.FROYO) {
			mEditor.commit();
		} else {
			mEditor.apply();
		}
	}

	public void setBufferSize(int value) {
		mEditor.putInt(My.KEYS.PARAM_BUFFER_SIZE, value);
		if (My.VERSIONS.SDK_INT <= Build.VERSION_CODES.FROYO) {
			mEditor.commit();
		} else {
			mEditor.apply();
		}
	}

	public void setChannelConfig(int value) {
		mEditor.putInt(My.KEYS.PARAM_CHANNEL_CONFIG, value);
		if (My.VERSIONS.SDK_INT <= Build.VERSION_CODES.FROYO) {
			mEditor.commit();
		} else {
			mEditor.apply();
		}
	}

	public void setChannelIn(int value) {
		mEditor.putInt(My.KEYS.PARAM_CHANNEL_IN, value);
		if (My.VERSIONS.SDK_INT <= Build.VERSION_CODES.FROYO) {
			mEditor.commit();
		} else {
			mEditor.apply();
		}
	}

	public void setChannelOut(int value) {
		mEditor.putInt(My.KEYS.PARAM_CHANNEL_OUT, value);
		if (My.VERSIONS.SDK_INT <= Build.VERSION_CODES.FROYO) {
			mEditor.commit();
		} else {
			mEditor.apply();
		}
	}
	
	/**
	 * Only ever stores false, and no setter in this class restores true, so the credits prompt
	 * stays hidden once this has run.
	 */
	public void setCreditsHide() {
		mEditor.putBoolean(My.KEYS.PARAM_SAW_CREDITS, false);
		if (My.VERSIONS.SDK_INT <= Build.VERSION_CODES.FROYO) {
			mEditor.commit();
		} else {
			mEditor.apply();
		}
	}

	/**
	 * Stores the shared title, plus the band's marker and level under keys suffixed with the band
	 * number; band 2, for example, gets a marker key ending in "2" that holds 2. That marker is
	 * what lets getEqualizerLevel tell a saved level from none.
	 */
	public void setEqualizerLevel(String title, int band, int value) {
		mEditor.putString(My.KEYS.PARAM_EQUALIZER_TITLE, title);
		mEditor.putInt(My.KEYS.PARAM_EQUALIZER_BAND + band, band);
		mEditor.putInt(My.KEYS.PARAM_EQUALIZER_LEVEL + band, value);
		if (My.VERSIONS.SDK_INT <= Build.VERSION_CODES.FROYO) {
			mEditor.commit();
		} else {
			mEditor.apply();
		}
	}

	/**
	 * Writes every band as setEqualizerLevel does, putting the same title once per band. It then
	 * persists with a blocking commit on all SDK levels, so the values are on disk when it
	 * returns; a null argument does nothing.
	 */
	public void setEqualizerLevels(EqualizerBands bands) {
		if (bands == null) return;

		for (EqualizerBand b : bands.bands) {
			mEditor.putString(My.KEYS.PARAM_EQUALIZER_TITLE, bands.title);
			mEditor.putInt(My.KEYS.PARAM_EQUALIZER_BAND + b.band, b.band);
			mEditor.putInt(My.KEYS.PARAM_EQUALIZER_LEVEL + b.band, b.level);
		}
		mEditor.commit();
	}

	public void setEqualizerUnit(String value) {
		mEditor.putString(My.KEYS.PARAM_EQUALIZER_UNIT, value);
		if (My.VERSIONS.SDK_INT <= Build.VERSION_CODES.FROYO) {
			mEditor.commit();
		} else {
			mEditor.apply();
		}
	}

	public void setFocusAudioCall(boolean value) {
		mEditor.putBoolean(My.KEYS.PARAM_FOCUS_AUDIO_CALL, value);
		if (My.VERSIONS.SDK_INT <= Build.VERSION_CODES.FROYO) {
			mEditor.commit();
		} else {
			mEditor.apply();
		}
	}

	public void setFocusAudioHeadset(boolean value) {
		mEditor.putBoolean(My.KEYS.PARAM_FOCUS_AUDIO_HEADSET, value);
		if (My.VERSIONS.SDK_INT <= Build.VERSION_CODES.FROYO) {
			mEditor.commit();
		} else {
			mEditor.apply();
		}
	}

	public void setFocusAudioMedia(boolean value) {
		mEditor.putBoolean(My.KEYS.PARAM_FOCUS_AUDIO_MEDIA, value);
		if (My.VERSIONS.SDK_INT <= Build.VERSION_CODES.FROYO) {
			mEditor.commit();
		} else {
			mEditor.apply();
		}
	}

	public void setFocusAudioSpeaker(boolean value) {
		mEditor.putBoolean(My.KEYS.PARAM_FOCUS_AUDIO_SPEAKER, value);
		if (My.VERSIONS.SDK_INT <= Build.VERSION_CODES.FROYO) {
			mEditor.commit();
		} else {
			mEditor.apply();
		}
	}

	public void setFragAuto(boolean value) {
		mEditor.putBoolean(My.KEYS.PARAM_FRAG_AUTO, value);
		if (My.VERSIONS.SDK_INT <= Build.VERSION_CODES.FROYO) {
			mEditor.commit();
		} else {
			mEditor.apply();
		}
	}

	public void setGain(int value) {
		mEditor.putInt(My.KEYS.PARAM_GAIN, value);
		if (My.VERSIONS.SDK_INT <= Build.VERSION_CODES.FROYO) {
			mEditor.commit();
		} else {
			mEditor.apply();
		}
	}

	/**
	 * Like setCreditsHide, this only stores false.
	 */
	public void setRateItHide() {
		mEditor.putBoolean(My.KEYS.PARAM_SAW_RATE_IT, false);
		if (My.VERSIONS.SDK_INT <= Build.VERSION_CODES.FROYO) {
			mEditor.commit();
		} else {
			mEditor.apply();
		}
	}
	
	public void setResourcestHide() {
		mEditor.putBoolean(My.KEYS.PARAM_SAW_RESOURCES, false);
		if (My.VERSIONS.SDK_INT <= Build.VERSION_CODES.FROYO) {
			mEditor.commit();
		} else {
			mEditor.apply();
		}
	}

	public void setSampleRate(int value) {
		mEditor.putInt(My.KEYS.PARAM_SAMPLE_RATE, value);
		if (My.VERSIONS.SDK_INT <= Build.VERSION_CODES.FROYO) {
			mEditor.commit();
		} else {
			mEditor.apply();
		}
	}

	/**
	 * putIntList already persists whenever it writes. This extra persist also runs for a null or
	 * empty list, where nothing new is written but any pending edits in the shared editor still go
	 * out.
	 */
	public void setSupportedRates(List<Integer> value, int channels) {
		putIntList(channels == 1 ? My.KEYS.PARAM_SUPPORTED_RATES_STEREO : My.KEYS.PARAM_SUPPORTED_RATES_MONO, value);
		if (My.VERSIONS.SDK_INT <= Build.VERSION_CODES.FROYO) {
			mEditor.commit();
		} else {
			mEditor.apply();
		}
	}

	public void setToolBoxAcostics(boolean value) {
		mEditor.putBoolean(My.KEYS.PARAM_TOOLBOX_ACOSTICS, value);
		if (My.VERSIONS.SDK_INT <= Build.VERSION_CODES.FROYO) {
			mEditor.commit();
		} else {
			mEditor.apply();
		}
	}

	public void setToolBoxChannelIn(boolean value) {
		mEditor.putBoolean(My.KEYS.PARAM_TOOLBOX_CHANNEL_IN, value);
		if (My.VERSIONS.SDK_INT <= Build.VERSION_CODES.FROYO) {
			mEditor.commit();
		} else {
			mEditor.apply();
		}
	}

	public void setToolBoxChannelOut(boolean value) {
		mEditor.putBoolean(My.KEYS.PARAM_TOOLBOX_CHANNEL_OUT, value);
		if (My.VERSIONS.SDK_INT <= Build.VERSION_CODES.FROYO) {
			mEditor.commit();
		} else {
			mEditor.apply();
		}
	}

	public void setToolBoxEqualizer(boolean value) {
		mEditor.putBoolean(My.KEYS.PARAM_TOOLBOX_EQUALIZER, value);
		if (My.VERSIONS.SDK_INT <= Build.VERSION_CODES.FROYO) {
			mEditor.commit();
		} else {
			mEditor.apply();
		}
	}

	public void setToolBoxGain(boolean value) {
		mEditor.putBoolean(My.KEYS.PARAM_TOOLBOX_GAIN, value);
		if (My.VERSIONS.SDK_INT <= Build.VERSION_CODES.FROYO) {
			mEditor.commit();
		} else {
			mEditor.apply();
		}
	}

	public void setToolBoxRate(boolean value) {
		mEditor.putBoolean(My.KEYS.PARAM_TOOLBOX_RATE, value);
		if (My.VERSIONS.SDK_INT <= Build.VERSION_CODES.FROYO) {
			mEditor.commit();
		} else {
			mEditor.apply();
		}
	}

	public void setToolBoxTuner(boolean value) {
		mEditor.putBoolean(My.KEYS.PARAM_TOOLBOX_TUNER, value);
		if (My.VERSIONS.SDK_INT <= Build.VERSION_CODES.FROYO) {
			mEditor.commit();
		} else {
			mEditor.apply();
		}
	}

	/**
	 * Signed percentage read by getFragmentSize, where positive values shrink the fragment and
	 * negative ones grow it.
	 */
	public void setTunerValue(int value) {
		mEditor.putInt(My.KEYS.PARAM_TUNER_VALUE, value);
		if (My.VERSIONS.SDK_INT <= Build.VERSION_CODES.FROYO) {
			mEditor.commit();
		} else {
			mEditor.apply();
		}
	}
	
	public void setVolume(int value) {
		mEditor.putInt(My.KEYS.PARAM_VOLUME, value);
		if (My.VERSIONS.SDK_INT <= Build.VERSION_CODES.FROYO) {
			mEditor.commit();
		} else {
			mEditor.apply();
		}
	}

	/**
	 * The float is stored exactly as passed and returned unchanged by getVolumeLeft; the same
	 * holds for the right side below.
	 */
	public void setVolumeLeft(float value) {
		mEditor.putFloat(My.KEYS.PARAM_ACOSTICS_BALANCE_LEFT, value);
		if (My.VERSIONS.SDK_INT <= Build.VERSION_CODES.FROYO) {
			mEditor.commit();
		} else {
			mEditor.apply();
		}
	}

	public void setVolumeRight(float value) {
		mEditor.putFloat(My.KEYS.PARAM_ACOSTICS_BALANCE_RIGHT, value);
		if (My.VERSIONS.SDK_INT <= Build.VERSION_CODES.FROYO) {
			mEditor.commit();
		} else {
			mEditor.apply();
		}
	}
}
