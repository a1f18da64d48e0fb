/*
 * Turns each headset plug broadcast into two booleans for one listener. Each is true only when its
 * extra equals 1, and a missing extra counts as 0.
 */
package com.talvovo.microphone.recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Passes ACTION_HEADSET_PLUG's "state" and "microphone" extras (1 = present) on.
 */
public class HeadsetStateReceiver extends BroadcastReceiver {

	public interface OnHeadsetStateChangeListner {
		void OnHeadsetStateChange(boolean hasHeadSet, boolean hasMicrophone);
	}

	private OnHeadsetStateChangeListner mListner;

	public void setOnHeadsetStateChange(OnHeadsetStateChangeListner listner) {
		mListner = listner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// mListner is called without a null check, so setOnHeadsetStateChange must run before the
		// first broadcast arrives.
		mListner.OnHeadsetStateChange(intent.getIntExtra("state", 0) == 1,
				intent.getIntExtra("microphone", 0) == 1);
	}
}
