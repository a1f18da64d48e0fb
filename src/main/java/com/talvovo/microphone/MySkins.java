package com.talvovo.microphone;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.raltania.livemicrophone.R;

/**
 * The chosen skin, kept in the default preferences, and the icons the tools show with it.
 * A chosen skin is only saved by commit().
 */
public class MySkins {

	/**
	 * The mic drawable of each skin, in the order the skin chooser lists them.
	 */
	public static final int[] SKINS = { R.drawable.mic_white, R.drawable.mic_blue };

	private static final String PARAM_SKIN = "paramSkin";

	SharedPreferences mPrefs;
	SharedPreferences.Editor mEditor;

	public MySkins(Context c) {
		mPrefs = PreferenceManager.getDefaultSharedPreferences(c);
		mEditor = mPrefs.edit();
	}

	public boolean commit() {
		return mEditor.commit();
	}

	/**
	 * The index of the chosen skin in SKINS, 0 (mic_white) by default.
	 */
	public int getSkin() {
		return mPrefs.getInt(PARAM_SKIN, 0);
	}

	public void setSkin(int skin) {
		mEditor.putInt(PARAM_SKIN, skin);
	}

	public int getSkinId() {
		return SKINS[getSkin()];
	}

	public int getAcoustics() {
		return R.drawable.ic_tool_acoustics;
	}

	public int getMic() {
		return R.drawable.ic_line_in_mic;
	}

	public int getCall() {
		return R.drawable.ic_line_in_call;
	}

	public int getCam() {
		return R.drawable.ic_line_in_camcorder;
	}

	public int getVoiceIn() {
		return R.drawable.ic_line_in_voice;
	}

	public int getDefault() {
		return R.drawable.ic_line_in_default;
	}

	public int getVoiceOut() {
		return R.drawable.ic_line_out_voice;
	}

	public int getSystem() {
		return R.drawable.ic_line_out_system;
	}

	public int getRing() {
		return R.drawable.ic_line_out_ring;
	}

	public int getAlarm() {
		return R.drawable.ic_line_out_alarm;
	}

	public int getNotifi() {
		return R.drawable.ic_line_out_notification;
	}

	public int getMusic() {
		return R.drawable.ic_line_out_music;
	}

	public int getEqualizer() {
		return R.drawable.ic_tool_equalizer;
	}

	public int getGain() {
		return R.drawable.ic_tool_gain;
	}

	public int getRate() {
		return R.drawable.ic_tool_rate;
	}

	public int getFrag() {
		return R.drawable.ic_tool_tuner;
	}
}
