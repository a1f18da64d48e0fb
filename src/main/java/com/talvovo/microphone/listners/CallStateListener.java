package com.talvovo.microphone.listners;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * A ringing or off-hook call asks to stop recording; idle asks to start it again.
 */
public class CallStateListener extends PhoneStateListener {

	public interface OnCallStateChangeListner {
		void startRecording();

		void stopRecording();
	}

	private OnCallStateChangeListner mListner;

	/** null detaches the listener */
	public void setOnCallStateChange(OnCallStateChangeListner listner) {
		mListner = listner;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		if (mListner == null) return;

		switch (state) {
		case TelephonyManager.CALL_STATE_RINGING:
		case TelephonyManager.CALL_STATE_OFFHOOK:
			mListner.stopRecording();
			break;
		case TelephonyManager.CALL_STATE_IDLE:
			mListner.startRecording();
			break;
		}
	}
}
