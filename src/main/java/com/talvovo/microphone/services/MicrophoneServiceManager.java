/*
 * Manages an activity's binding to MicrophoneService. bind starts and binds the service, and the
 * connection stores the IMicrophoneService proxy and then runs the onBound callback on the UI
 * thread. Every public method forwards through get or call. These return a fallback, or do
 * nothing, while the proxy is null or when the remote call throws RemoteException. So calls made
 * before binding completes or after unBind give false, 0 or null.
 */
package com.talvovo.microphone.services;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import com.talvovo.microphone.Logger;
import com.talvovo.microphone.bundle.EqualizerBands;

/**
 * The activity's side of MicrophoneService: binds it and forwards calls through IMicrophoneService.
 * Calls made while unbound do nothing; a RemoteException is logged.
 */
public class MicrophoneServiceManager {
	public static final Logger l = new Logger(MicrophoneServiceManager.class);

	/**
	 * Remote calls with and without a result. Both may throw RemoteException, which get catches
	 * and logs.
	 */
	private interface Get<T> {
		T on(IMicrophoneService service) throws RemoteException;
	}

	private interface Call {
		void on(IMicrophoneService service) throws RemoteException;
	}

	private Activity mActivity;
	private Runnable mOnBound;
	private IMicrophoneService mService;

	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			// The proxy is set before onBound runs, so the callback can already use the forwarding
			// methods.
			mService = IMicrophoneService.Stub.asInterface(binder);
			mActivity.runOnUiThread(mOnBound);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Reached when the service's process goes away. Later calls fall back until a
			// reconnect sets mService again.
			mService = null;
		}
	};

	/**
	 * Asks for the runtime permissions the service records and follows calls with, once per screen.
	 */
	public MicrophoneServiceManager(Activity activity, Runnable onBound) {
		mActivity = activity;
		mOnBound = onBound;
		// Runs only on API 23 and later and only while RECORD_AUDIO isn't granted.
		// READ_PHONE_STATE is requested along with it but is not checked on its own, and the
		// request code is 0.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			activity.requestPermissions(new String[] { Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE }, 0);
		}
	}

	/**
	 * unbound is returned both when no service is held and when the remote call throws, so callers
	 * can't tell these two cases apart.
	 */
	private <T> T get(Get<T> get, T unbound) {
		if (mService == null) return unbound;
		try {
			return get.on(mService);
		} catch (RemoteException e) {
			l.e("IMicrophoneService call failed", e);
			return unbound;
		}
	}

	/**
	 * Runs a call with no result through get by returning null, so it shares get's null check and
	 * error logging.
	 */
	private void call(Call call) {
		get(s -> { call.on(s); return null; }, null);
	}

	/**
	 * Starts the service as well, so a running microphone outlives the binding until killMicrophone.
	 * @return whether binding started
	 */
	public boolean bind(Context context) {
		// Starting the service before binding keeps it running after unBind, until killMicrophone
		// stops it.
		context.startService(new Intent(context, MicrophoneService.class));
		return context.bindService(new Intent(context, MicrophoneService.class), mConnection,
				Context.BIND_AUTO_CREATE);
	}

	public void unBind(Context context) {
		context.unbindService(mConnection);
		// Cleared here because onServiceDisconnected isn't called on a normal unbind.
		mService = null;
	}

	public void killMicrophone(Context context) {
		context.stopService(new Intent(context, MicrophoneService.class));
	}

	public boolean onAir() {
		// Returns false while unbound, so the microphone reads as off air until the service
		// connects.
		return get(s -> s.onAir(), false);
	}

	public int getFragmentInitalSize() {
		return get(s -> s.getFragmentInitalSize(), 0);
	}

	public EqualizerBands setEqualizerPreset(int preset) {
		return get(s -> s.setEqualizerPreset(preset), null);
	}

	public void startMicrophone() {
		call(s -> s.startMicrophone());
	}

	public void stopMicrophone() {
		call(s -> s.stopMicrophone());
	}

	public void setBufferAuto(boolean value) {
		call(s -> s.setBufferAuto(value));
	}

	public void setBufferSize(int value) {
		call(s -> s.setBufferSize(value));
	}

	public void setChannelConfig(int value) {
		call(s -> s.setChannelConfig(value));
	}

	public void setChannelIn(int value) {
		call(s -> s.setChannelIn(value));
	}

	public void setChannelOut(int value) {
		call(s -> s.setChannelOut(value));
	}

	public void setEqualizerBand(int band, int value) {
		call(s -> s.setEqualizerBand(band, value));
	}

	public void setEqualizerBands(EqualizerBands bands) {
		call(s -> s.setEqualizerBands(bands));
	}

	public void setFocusAudioCall(boolean value) {
		call(s -> s.setFocusAudioCall(value));
	}

	public void setFocusAudioHeadset(boolean value) {
		call(s -> s.setFocusAudioHeadset(value));
	}

	public void setFocusAudioMedia(boolean value) {
		call(s -> s.setFocusAudioMedia(value));
	}

	public void setFocusAudioSpeakerphone(boolean value) {
		call(s -> s.setFocusAudioSpeakerphone(value));
	}

	public void setFragAuto(boolean value) {
		call(s -> s.setFragAuto(value));
	}

	public void setFragmentSize(int value) {
		call(s -> s.setFragmentSize(value));
	}

	public void setGain(int value) {
		call(s -> s.setGain(value));
	}

	public void setSampleRate(int value) {
		call(s -> s.setSampleRate(value));
	}

	public void setStereoVolume(float left, float right, boolean swapped) {
		call(s -> s.setStereoVolume(left, right, swapped));
	}

	public void setStreamVolume(int value) {
		call(s -> s.setStreamVolume(value));
	}
}
