package com.talvovo.microphone.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.raltania.livemicrophone.R;
import com.talvovo.microphone.Logger;
import com.talvovo.microphone.My;
import com.talvovo.microphone.MySettings;
import com.talvovo.microphone.Speak2MicThread;
import com.talvovo.microphone.activities.PluginEditConditionActivity;
import com.talvovo.microphone.bundle.EqualizerBands;
import com.talvovo.microphone.herlpers.AudioFocusHelper;
import com.talvovo.microphone.herlpers.EqualizerHelper;
import com.talvovo.microphone.herlpers.MusicFocusable;
import com.talvovo.microphone.herlpers.UIHandler;
import com.talvovo.microphone.listners.CallStateListener;
import com.talvovo.microphone.recievers.HeadsetStateReceiver;

public class MicrophoneService extends Service implements MusicFocusable  {
	
	/**
	 * This resource id is also passed to startForeground, so both refer to the same notification.
	 */
	public static int NOTIFICATION_ID = R.string.app_name;
	enum AudioFocus { NoFocusNoDuck, NoFocusCanDuck, Focused }
	
	/**
	 * Volatile because it is read through onAir() from other threads.
	 */
	private static volatile boolean mOnAir = false;

	
	/** intents */
	protected final static Intent INTENT_MICROPHONE_UPDATE = new Intent(My.KEYS.ACTION_MICROPHONE_UPDATE);
	/**
	 * Asks a Locale-style host to requery this plugin's condition after each on-air change.
	 */
	protected static final Intent INTENT_REQUEST_REQUERY = new Intent("com.twofortyfouram.locale.intent.action.REQUEST_QUERY")
	.putExtra("com.twofortyfouram.locale.intent.extra.ACTIVITY", PluginEditConditionActivity.class.getName());
	
	/** define the l */
	public static final Logger l = new Logger(MicrophoneService.class);

	/** variables */
	private CallStateListener mCallStateListener;
	private Notification      mNotification;
	private NotificationManager mNotificationManager;
	private UIHandler         mToastHandler;
	private int               mVolume;
	
	/** broadcast receivers */
	private HeadsetStateReceiver   mHeadsetStateReceiver;
	private AudioManager mAudioManager;
	
	/** callback routines */
	CallStateListener.OnCallStateChangeListner callStateListener_onCallStateChange = new CallStateListener.OnCallStateChangeListner() {
		@Override
		public void startRecording() {
			// Resumes only if stopRecording took the microphone off air. The flag is cleared first:
			// starting registers this listener again, and that reports the call state once more.
			if (mWasOnAir) { mWasOnAir = false;	startMicrophone(); }
		}
		
		@Override
		public void stopRecording() {
			// Remembers the on-air state before stopping, so the microphone can come back when the
			// call ends; stopping unregisters this listener, so it is registered again to hear that.
			// onGainedAudioFocus reads the same flag.
			if (onAir()) { mWasOnAir = true;	stopMicrophone(true);	registerCallStateListener(); }
		}
	};

	HeadsetStateReceiver.OnHeadsetStateChangeListner headsetStateReceiver_onHeadsetStateChangeListner = new HeadsetStateReceiver.OnHeadsetStateChangeListner() {
		@Override
		public void OnHeadsetStateChange(boolean hasHeadSet, boolean hasMicrophone) {
			
			mHasHeadset        = hasHeadSet;
			mHasMicrophone     = hasMicrophone;
			
			/** if on air notify user and stop the microphone */
			if (onAir())
			{				
				stopMicrophone(true);
				
				// On any headset change while on air, the microphone is stopped. It is restarted
				// only if a headset is still present.
				if (hasHeadSet == true)
				{
					delayedStartMicrophone();
				}
			}
		}
	};
	

	/**
	 * A crash in the audio thread ends the session silently, with no toast.
	 */
	Thread.UncaughtExceptionHandler speak2MicThread_onCrash = new Thread.UncaughtExceptionHandler() {
		
		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			// Runs on the audio thread: the stop is handed to the main thread, which owns the
			// thread field and the shared intent.
			mToastHandler.post(new Runnable() {
				@Override
				public void run() {
					stopMicrophone(false);
				}
			});
		}
	};
	
	//
	// Businiess
	//
	
	AudioFocus mAudioFocus = AudioFocus.NoFocusNoDuck;
	AudioFocusHelper mAudioFocusHelper = null;

	//
	// Status
	//
	boolean mFocusAudioCallEnabled      = true;
	boolean mFocusAudioHeadsetEnabled   = true;
	boolean mFocusAudioMediaEnabled      = false;
	boolean mFocusAudioSpeakerphoneEnabled = false;
	
	boolean mHasMicrophone        = false;
	boolean mHasHeadset           = false;		
	
	//
	// Settings
	//
	
	private int      mChannelConfig = My.Default.CHANNEL_IN_DEFAULT;

	private float   mVolumeLeft     = 1;
	private float   mVolumeRight    = 1;
	private boolean mSwapped        = false;
	private int     mSampleRate     = 44100;
	private int     mChannelIn      = My.Default.CHANNEL_IN_DEFAULT;
	private int     mChannelOut     = AudioManager.STREAM_MUSIC;
	private boolean mWasOnAir       = false;
	private int     mGain           = 0x20;
	private boolean mBufferAuto     = true;
	private int     mBufferSize     = 512;
	private boolean mFragAuto       = true;
	private int     mFragSize       = 512;
	
	EqualizerHelper mEqualizerHelper = null;
	EqualizerBands  mEqBands = null;
	
	private Speak2MicThread mSpeak2MicThread = null;
	
	Speak2MicThread.Speak2MicStatusListner speak2MicThread_status = new Speak2MicThread.Speak2MicStatusListner() {
		
		@Override
		public void onStart() {}
		
		@Override
		public void onSessionChange(int session) {

			// Each new audio session gets a fresh equalizer. The stored bands are applied only if
			// it initialised.
			l.v(String.format("Speak2Mic_OnSessionChange(%d)", session));
			/** open equalizer */
			mEqualizerHelper.init(session);
			
			if (mEqualizerHelper.isInitialized())
				mEqualizerHelper.setEqualizerBands(mEqBands);
		}
		
		@Override
		public void onError(int errorCode, String error) {

			l.e(String.format("Speak2Mic_OnError(): %s", error));
			
  			showToast(error, Toast.LENGTH_LONG);
  			// The equalizer is released before stopping, so the session it was bound to is not
  			// held.
  			mEqualizerHelper.release();
			stopMicrophone(false);
		}
		
		@Override
		public void onError(int errorCode, int errorMsgRes) {

			l.e("Speak2Mic_OnError(): error_msg_res_alreay_in_use");
			showToast(errorMsgRes, Toast.LENGTH_LONG);
			mEqualizerHelper.release();
			stopMicrophone(false);
		}
		
		@Override
		public void onComplete()
		{
			l.v("Speak2Mic_OnComplete()");
  			mEqualizerHelper.release();
			stopMicrophone(true);
		}
	};

	//
	// Toast(s) wrapper.
	//
	final  public void showToast(String message, int duration) {
		/** 0: text toast */
		Message msg = mToastHandler.obtainMessage(0);
		msg.arg2 = duration;
		msg.obj = message;
		mToastHandler.sendMessage(msg);
	}

	final public void showToast(int resTextId, int duration) {
		/** 1: resource toast */
		Message msg = mToastHandler.obtainMessage(1);
		msg.arg1 = resTextId;
		msg.arg2 = duration;
		mToastHandler.sendMessage(msg);
	}

	void giveUpAudioFocus() {
		// The state drops to NoFocusNoDuck only if abandoning succeeded. A failed abandon keeps
		// Focused.
		if (mFocusAudioMediaEnabled && mAudioFocus == AudioFocus.Focused && mAudioFocusHelper != null) {
			if (mAudioFocusHelper.abandonFocus()) {
				mAudioFocus = AudioFocus.NoFocusNoDuck;
			}
		}
	}
	

	public boolean hasHeadset() {
		
		if (mHasHeadset) return true;
		// The receiver's cached flag is checked first. Otherwise wired, SCO or A2DP output counts
		// as a headset.
		if (mAudioManager.isWiredHeadsetOn() || mAudioManager.isBluetoothScoOn() || mAudioManager.isBluetoothA2dpOn()) {
			l.d(String.format("isWiredHeadsetOn(%b)",   mAudioManager.isWiredHeadsetOn()));
	    	l.d(String.format("isBluetoothScoOn(%b)",   mAudioManager.isBluetoothScoOn()));
	    	l.d(String.format("isBluetoothA2dpOn(%b)",  mAudioManager.isBluetoothA2dpOn()));
	    	
	    	return true;
		}
		
		return false;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return iBinder;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

		/** read the configration */
		MySettings mySettings = new MySettings(this);

		//
		// init equalizer
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			// Runs before initVariables, because the stored equalizer levels are read into the
			// band layout built here.
			initEqualizers(mySettings);
		}
		
		/** start reading vairables values from the settings */
		initVariables(mySettings);
		
		
		/** enable the toast */
		mToastHandler = new UIHandler(this, Looper.myLooper());

		/** create intent and initialize notification variables */
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		setupNotification();

		/** register the receivers */
		registerRecievers();

		/** prpare the status listners */
		mCallStateListener = new CallStateListener();
		
		// Below API 8 there is no focus helper, so the service treats itself as always focused.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
		{
			mAudioFocusHelper = new AudioFocusHelper(getApplicationContext(), this);
		}
		else
		{
			// tryToGetAudioFocus and giveUpAudioFocus do nothing without the helper, so this value
			// never changes.
			mAudioFocus = AudioFocus.Focused;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		/** release lisners */
		unRegisterRecievers();
		
		/** stop microphone without visual feedback */
		stopMicrophone(false);
	}
	
	@Override
	public void onGainedAudioFocus() {
		mAudioFocus = AudioFocus.Focused;

		
		if (mWasOnAir)
		{
			startMicrophone();
			mWasOnAir = false;
		}
	}
	
	@Override
	public void onLostAudioFocus(boolean canDuck) {
		mAudioFocus = canDuck ? AudioFocus.NoFocusCanDuck : AudioFocus.NoFocusNoDuck;
		

		/** save the old start state */
		
		if (onAir())
		{
			// Shares mWasOnAir with the call listener, so either regaining focus or a call ending
			// can restart the microphone.
			mWasOnAir = true;

			/** stop microphone with visual feedback */
			stopMicrophone(true);
		}
	}
	
	/**
	 * Handle processed intent
	 */
    @Override
	public int onStartCommand(Intent intent, int flags, int startId) {

    	// Redelivered intents are skipped. START_STICKY restarts can pass a null intent, which is
    	// ignored too.
    	if ((flags & Service.START_FLAG_REDELIVERY) == 0 &&	intent != null) {
    		processIntent(intent);
		}
    	
    	return Service.START_STICKY;
	}

	/**
	 * Returning true makes the system call onRebind for later clients.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		// Return true if you would like to have the service's onRebind(Intent) method later called when new clients bind to it.
		return true;
	}

	void removeFocusSettings ()
	{
		giveUpAudioFocus();
		
		unRegisterCallStateListener();
		
		mAudioManager.setMode(AudioManager.MODE_NORMAL);
		mAudioManager.setSpeakerphoneOn(false);
	}
	
	/**
	 * @param preset
	 */
	public EqualizerBands setEqualizerPreset(short preset) {

		// Returns null when no band layout was read. Without a live equalizer, a default one is
		// opened just to compute the preset and then released.
		if (mEqBands == null) return null;
		
		if (mEqualizerHelper.isInitialized())
		{
			mEqBands = mEqualizerHelper.setEqualizerPreset(mEqBands.unit, preset);
		}
		else
		{
			mEqualizerHelper.initDefault();  
			mEqBands = mEqualizerHelper.setEqualizerPreset(mEqBands.unit, preset);
			mEqualizerHelper.release();
		}
		
		return mEqBands;
	}	
	
	/**
	 * Set BufferAuto
	 * @param value is the bufferAuto
	 */
	public void setBufferAuto(boolean value) {
		if (mSpeak2MicThread != null) mSpeak2MicThread.setBufferAuto(value);
		mBufferAuto  = value;
	}
	/**
	 * Set BufferSize
	 * @param value is the bufferSize
	 */
	public void setBufferSize(int value) {
		if (mSpeak2MicThread != null) mSpeak2MicThread.setBufferSize(value);
		mBufferSize = value;
	}
	
	/**
	 * Set ChanelConfig
	 * @param value is the channel config
	 */
	public void setChannelConfig(int value) {
		if (mSpeak2MicThread != null) mSpeak2MicThread.setChannelConfig(value);
		mChannelConfig = value;
	}
	
	/**
	 * Set Channel In
	 * @param value is the channel in
	 */
	public void setChannelIn(int value){
		if (mSpeak2MicThread != null) mSpeak2MicThread.setChannelIn(value);
		mChannelIn = value;
	}

	/**
	 * Set Channel Out
	 * @param value is the channel out
	 */
	public void setChannelOut(int value){
		if (mSpeak2MicThread != null) mSpeak2MicThread.setChannelOut(value);
		mChannelOut = value;
	}
	
	/**
	 * Set Equalizer Band's Level for specific band
	 * @param band 
	 * @param level
	 */
	public void setEqualizerBand(short band, short level) {
		l.v(String.format("setEqualizerBand(band(%d), level(%d))", band, level));
				
		// With a live equalizer the level goes straight to it. It is also saved into the cached
		// bands, indexed by band number, which are applied at each session change.
		if (mEqualizerHelper.isInitialized())
		{
			l.v("Calling setEqualizerBand..");
			mEqualizerHelper.setEqualizerBandLevel(band, level);
		}
		if (mEqBands != null) 
		{
			l.v("Saving mEqBands.bands..");
			mEqBands.bands.get(band).level = level; 
		}
		
	}
	
	/**
	 * Set Equalizer Bundle
	 * @param bands
	 */
	public void setEqualizerBands(EqualizerBands bands ) {
		l.v("setEqualizerBands()");
		if (mEqualizerHelper.isInitialized())
		{
			l.v("Calling setEqualizerBand..");
			mEqualizerHelper.setEqualizerBands(bands);
		}
		// The cache is replaced only if a band layout already exists.
		if (mEqBands != null) 
		{
			l.v("Saving mEqBands.bands..");
			mEqBands = bands; 
		}
	}

	/**
	 * Set FocusAudioCall
	 * @param value is the audio focus call
	 */
	public void setFocusAudioCall(boolean value) {
		// Only reacts while a thread exists and the value changes. Enabling sets the flag first
		// because registerCallStateListener checks it. Disabling runs removeFocusSettings while
		// the flag is still true, so the call listener really gets unregistered; the flag is
		// stored afterwards.
		if (value != mFocusAudioCallEnabled && mSpeak2MicThread != null) {
			/** what if we are on air? */
			if (value)	{	mFocusAudioCallEnabled = value;	setupFocusSettings(hasHeadset(), mHasMicrophone);		}
			else 		{	removeFocusSettings(); }
		}

		mFocusAudioCallEnabled = value;
	}

	/**
	 * set FocusAudioHeadset value
	 * @param value is the audio focus headset
	 */
	public void setFocusAudioHeadset(boolean value) {
		mFocusAudioHeadsetEnabled  = value;
	}
	
	/**
	 * Set FocusAudioMedia
	 * @param value is the new FocusAudioMedia value
	 */
	public void setFocusAudioMedia(boolean value) {
		// The flag changes after giveUpAudioFocus, because that method only abandons focus while
		// media focus is still enabled. setupFocusSettings then picks the call listener or audio
		// focus from the new value.
		if (value != mFocusAudioMediaEnabled && mSpeak2MicThread != null) {
			/**
			 * what if we are on air? */
			if (!value) { giveUpAudioFocus(); }
			
			mFocusAudioMediaEnabled = value;
			setupFocusSettings(hasHeadset(), mHasMicrophone);
		}
		else
			mFocusAudioMediaEnabled = value;
	}
	
	/**
	 * Set FocusAudioSpeakerphone
	 * @param value is the new FocusAudioSpeakerphone value
	 */
	public void setFocusAudioSpeakerphone(boolean value) {
		mFocusAudioSpeakerphoneEnabled = value;
	}
	
	/**
	 * Set FragSize
	 * @param value is the fragSize
	 */	
	public void setFragSize(int value) {
		if (mSpeak2MicThread != null) mSpeak2MicThread.setFragSize(value);
		mFragSize = value;
	}	
	
	/**
	 * Set FragAuto Value
	 * @param value is the fragAuto value
	 */	
	public void setFragAuto(boolean value) {
		if (mSpeak2MicThread != null) mSpeak2MicThread.setFragAuto(value);
		mFragAuto = value;
	}
	
	/**
	 * Set a gain value
	 * @param value is the gain value
	 */
	public void setGain(int value) {
		if (mSpeak2MicThread != null) mSpeak2MicThread.setGain(value);
		mGain = value;
	}
	
	/**
	 * Set SampleRate
	 * @param value is the sample rate
	 */
	public void setSampleRate(int value) {
		if (mSpeak2MicThread != null) mSpeak2MicThread.setSampleRate(value);
		mSampleRate = value;
	}
	
	/**
	 * Set volume for the current stream
	 * @param left volume
	 * @param right volume
	 * @param swapped the volume between left and right 
	 */
	public void setStereoVolume(float left, float right, boolean swapped) {
		// The running thread is updated only when left, right or the swap flag changes.
		if (mSpeak2MicThread != null && (mVolumeLeft != left || mVolumeRight != right || mSwapped != swapped))
			mSpeak2MicThread.setStereoVolume(left, right, swapped);

		mSwapped     =  swapped;
		mVolumeLeft  = left;
		mVolumeRight = right;
		l.v(String.format("setStereoVolume(): left(%f) right(%f) swap(%b)", left, right, swapped));
	}
	
	/**
	 * Set Stream Volume for the current stream
	 * @param volume stream volume
	 */
	public void setStreamVolume(int volume) {
		mVolume = volume;
	}
	
    /**
     * Media focus and the call listener are exclusive. Media focus wins when both flags are set.
     * With neither flag set, the current listener and focus are left as they are.
     */
    void setupFocusSettings(boolean hasHeadSet, boolean hasMicrophone) {
    	if (mFocusAudioMediaEnabled) {
    		unRegisterCallStateListener();
			tryToGetAudioFocus();
    	} else if (mFocusAudioCallEnabled) {
    		giveUpAudioFocus();
    		registerCallStateListener();
    	}

    	l.v(String.format("hasHeadSet(%b), hasMic(%b), focusAudioSpeakerphone(%b)", 
    			hasHeadSet, hasMicrophone, mFocusAudioSpeakerphoneEnabled));
    	
    	// In-call mode with the speakerphone is used only when headset, microphone and speaker
    	// flag are all true. Every other combination resets to normal mode with the speaker off.
    	if (hasHeadSet && hasMicrophone && mFocusAudioSpeakerphoneEnabled) {
    		mAudioManager.setMode(AudioManager.MODE_IN_CALL);
			mAudioManager.setSpeakerphoneOn(true);
    	} else {
			mAudioManager.setMode(AudioManager.MODE_NORMAL);
			mAudioManager.setSpeakerphoneOn(false);
		}
    }
	
	/**
	 * Does nothing unless call focus is enabled. The same check guards unregistering.
	 */
	private void registerCallStateListener() {
    	if (mFocusAudioCallEnabled) {
    		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    		mCallStateListener.setOnCallStateChange(callStateListener_onCallStateChange);
			telephonyManager.listen(mCallStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    	}
	}

	private void registerRecievers()
	{
		/** headset receiver */
		mHeadsetStateReceiver = new HeadsetStateReceiver();
		mHeadsetStateReceiver.setOnHeadsetStateChange(headsetStateReceiver_onHeadsetStateChangeListner);
        registerReceiver(mHeadsetStateReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));        
	}
	
	/**
	 * Initialize microphone parameters
	 * Settings
	 */
	private void initVariables(MySettings mySettings) {
		
		/** read configuration */
		mChannelConfig = mySettings.getChannelConfig();

		mSwapped       = mySettings.getAcosticsSwap();		
		mVolumeLeft    = mySettings.getVolumeLeft();		
		mVolumeRight   = mySettings.getVolumeRight();
		mSampleRate    = mySettings.getSampleRate();
		
		mChannelIn     = mySettings.getChannelIn();
		mChannelOut    = mySettings.getChannelOut();
		// Defaults to the current volume of the output stream.
		mVolume        = mySettings.getVolume(mAudioManager.getStreamVolume(mChannelOut)); 
		
		mGain          = mySettings.getGain();

		mBufferAuto    = mySettings.getBufferAuto();		
		mBufferSize    = mySettings.getBufferSize();		
		
		mFragAuto      = mySettings.getFragAuto();
		// At creation no thread exists, so getFragmentInitalSize supplies 0 as the default.
		mFragSize      = mySettings.getFragmentSize(getFragmentInitalSize());

		mFocusAudioCallEnabled      = mySettings.getFocusAudioCall();
		mFocusAudioMediaEnabled      = mySettings.getFocusAudioMedia(); 
		mFocusAudioHeadsetEnabled   = mySettings.getFocusAudioHeadset();
		mFocusAudioSpeakerphoneEnabled = mySettings.getFocusAudioSpeaker();
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			/** read equalizer configuration */
			mEqBands = mySettings.getEqualizerLevels(this,mEqBands); 
		}
		
	}
	/**
	 * The default equalizer is opened only to read the device's band layout and is released right
	 * away.
	 */
	private void initEqualizers(MySettings mySettings) {
		/**
		 * create the equalizer object, then init it using the audio stream session
		 */
		mEqualizerHelper        = new EqualizerHelper();

		/** load the default equalizer and get it's information */
		mEqualizerHelper.initDefault();
		String unit = mySettings.getEqualizerUnit();
		
		mEqBands = mEqualizerHelper.getEqualizerBands(mySettings.getEqualizerTitle(this), unit);
		mEqualizerHelper.release();
				
	}

	/**
	 * @see My.KEYS;
	 * @param intent RequestBundle
	 */
	private void processIntent(Intent intent) { 

		// Intents without a nonzero ACTION_SOURCE are ignored.
		if (intent.getIntExtra(My.KEYS.ACTION_SOURCE, 0) == 0)
			return;
		
		// 1 starts and 2 toggles. Any other value, including a missing extra (0), stops the
		// microphone and the service.
		switch (intent.getIntExtra(My.KEYS.MICROPHONE_ACTION, 0)) {
			case 1: // Lets start microphone
				startMicrophone();
				break;

			case 2: // lets toggle the microphone
		    	if (onAir()) {
		    		stopMicrophone(true);
		    		stopSelf();
		    	}
		    	else
		    		startMicrophone();
				
		    	break;

			default: // Lets stop microphone 
				stopMicrophone(true);
				stopSelf();
				break;
		}
		
	}

	/**
	 * Remove Call State Listner
	 */
	private void unRegisterCallStateListener() {
    	if (mFocusAudioCallEnabled) {
    		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    		// Remove the call state listener
			mCallStateListener.setOnCallStateChange(null);
    		telephonyManager.listen(mCallStateListener, PhoneStateListener.LISTEN_NONE);
    	}
	}	

	private void unRegisterRecievers(){
		/** unregister headset receiver */
		unregisterReceiver(mHeadsetStateReceiver);
	}
	
	/**
	 * Blocks the calling thread for 1000 ms before restarting. If interrupted, it logs and does
	 * not start.
	 */
	public void delayedStartMicrophone() {
		
		try {
			Thread.sleep(1000);
			startMicrophone();
		} catch (InterruptedException e) {
			l.printStackTrace(e);
		}
		
	}	
	
	/**
	 * Returns 0 when no thread is running.
	 */
	public int getFragmentInitalSize(){
		if (mSpeak2MicThread != null)
			return mSpeak2MicThread.getFragmentInitalSize();
		
		return 0;
	}

	/**
	 * Returns early on API 26 and later, so no notification is shown there. Below, the object is
	 * built once and reused, and FLAG_NO_CLEAR keeps it from being swiped away.
	 */
	public void setupNotification() {
				
		/** do not allow notifications */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) return;
		

		// Cancels any shown notification before the object is (re)built.
		stopNotification();
		
		/** create the notification once */
		if (mNotification == null) {
			
			mNotification  = new Notification();
			mNotification.icon = R.mipmap.ic_launcher; 
			mNotification.when = System.currentTimeMillis();
			mNotification.flags  |= Notification.FLAG_NO_CLEAR;

    	}
	}

	public void startNotification() {
		/** show the notification */
		mNotificationManager.notify(NOTIFICATION_ID, mNotification);
		
	}
	
	/**
	 * The stop at the start keeps at most one Speak2MicThread alive. It also undoes the focus
	 * settings that setupFocusSettings reapplies below.
	 */
	public boolean startMicrophone() {
		stopMicrophone(false);  //FIXME: why the hell I want to call this line ?
		System.gc();    //FIXME: why the hell I want to call the GC ?
		
		boolean bResult = true;
		boolean hasHeadset = hasHeadset();
				
		// Starts when a headset is present or the headset requirement is turned off. Otherwise it
		// reports a false status and returns false.
		if (hasHeadset || mFocusAudioHeadsetEnabled == false) {
			setupFocusSettings(hasHeadset, mHasMicrophone);
			// The stored stream volume is applied on each start. setStreamVolume only caches it.
			mAudioManager.setStreamVolume(mChannelOut, mVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		} else {
			showToast(R.string.msg_no_headset, Toast.LENGTH_SHORT);
			INTENT_MICROPHONE_UPDATE.putExtra(My.KEYS.PARAM_UPDATE_STATUS, false);
			sendBroadcast(INTENT_MICROPHONE_UPDATE);
			bResult = false;
		}
		
		/** can we start */
		if (bResult) {

			/** allocate a new speak to mic thread */
			mSpeak2MicThread = new Speak2MicThread(speak2MicThread_onCrash);
			
			//
			// Set Recorder audio parameters
			//
			mSpeak2MicThread.setChannelConfig(mChannelConfig);
			// The service setters forward to the thread only while it exists, so the cached fields
			// are the source of truth and are all pushed before start().
			mSpeak2MicThread.setStereoVolume(mVolumeLeft, mVolumeRight, mSwapped);
			mSpeak2MicThread.setSampleRate(mSampleRate);
			mSpeak2MicThread.setChannelIn(mChannelIn);
			mSpeak2MicThread.setChannelOut(mChannelOut);
			mSpeak2MicThread.setGain(mGain);
			mSpeak2MicThread.setBufferAuto(mBufferAuto);
			mSpeak2MicThread.setBufferSize(mBufferSize);
			mSpeak2MicThread.setFragAuto(mFragAuto);
			mSpeak2MicThread.setFragSize(mFragSize);
			mSpeak2MicThread.setStatusListner(speak2MicThread_status);
			mSpeak2MicThread.start();
			
			//
			// Save on air status 
			mOnAir = true;
			
			//
			// Notify GUI and other users
			showToast(R.string.microphone_started, Toast.LENGTH_SHORT);
			
			//
			// Show Notification
			if (mNotification != null) startNotification();
			
			//
			// Notify Activiies and update there state 
			INTENT_MICROPHONE_UPDATE.putExtra(My.KEYS.PARAM_UPDATE_STATUS, true);
			sendBroadcast(INTENT_MICROPHONE_UPDATE);
			sendBroadcast(INTENT_REQUEST_REQUERY);

			// The same id as startNotification, so the foreground notification replaces the one
			// just posted instead of adding a second.
			if (mNotification != null) startForeground(NOTIFICATION_ID, mNotification);
			
		}
	
		return bResult;
	}
	
	public void stopNotification() {
		mNotificationManager.cancel(NOTIFICATION_ID);
	}
	
	/**
	 * Safe to repeat. Broadcasts go out only if a thread was running, but mOnAir, focus settings
	 * and the foreground state are always reset.
	 */
	public void stopMicrophone(boolean bShowToast) {
		/** cancel the notification */

		stopNotification();
		
		/**stop speaking */
		if (mSpeak2MicThread != null) {
			mSpeak2MicThread.stop();
			mSpeak2MicThread = null;
			
			// INTENT_MICROPHONE_UPDATE is one shared static Intent. Each sender overwrites the
			// status extra right before broadcasting.
			INTENT_MICROPHONE_UPDATE.putExtra(My.KEYS.PARAM_UPDATE_STATUS, false);
			sendBroadcast(INTENT_MICROPHONE_UPDATE);
			sendBroadcast(INTENT_REQUEST_REQUERY);
		}
		mOnAir = false;
		
		// Always resets the audio mode to normal with the speaker off, even if no focus settings
		// were applied.
		removeFocusSettings();
		
		/**
		 * notify the user
		 */
		if (bShowToast) showToast(R.string.microphone_stopped, Toast.LENGTH_SHORT);
		
		// true also removes the foreground notification.
		stopForeground(true);
		
	}
	
	void tryToGetAudioFocus() {
		if (mFocusAudioMediaEnabled && mAudioFocus != AudioFocus.Focused && mAudioFocusHelper != null) {
			if (mAudioFocusHelper.requestFocus()) {
				mAudioFocus = AudioFocus.Focused;
			}
		}
	}

	
	/**
	 * The int arguments of the equalizer calls are cast to short, so values outside -32768..32767
	 * wrap, e.g. 40000 becomes -25536. stopMicrophone here always shows the toast.
	 */
	private final IBinder iBinder = new IMicrophoneService.Stub(){
	
		@Override
		public void startMicrophone() { MicrophoneService.this.startMicrophone(); }
	
		@Override
		public void stopMicrophone() { MicrophoneService.this.stopMicrophone(true); }	
	
		/** settings */
		
		@Override
		public void setChannelConfig(int value) {	MicrophoneService.this.setChannelConfig(value);	}

		@Override
		public void setSampleRate(int value) { MicrophoneService.this.setSampleRate(value); }

		@Override
		public void setStreamVolume(int value) { MicrophoneService.this.setStreamVolume(value); }		
	
		@Override
		public void setStereoVolume(float left, float right, boolean swapped) {	MicrophoneService.this.setStereoVolume(left, right, swapped); }
		
		@Override
		public void setChannelIn(int value) { MicrophoneService.this.setChannelIn(value); } 		
		
		@Override
		public void setChannelOut(int value) { MicrophoneService.this.setChannelOut(value); }
		
		@Override
		public void setGain(int value) { MicrophoneService.this.setGain(value); }
	
		@Override
		public void setBufferAuto(boolean value) { MicrophoneService.this.setBufferAuto(value); }

		@Override
		public void setBufferSize(int value) { MicrophoneService.this.setBufferSize(value); }
		
		@Override
		public void setFragAuto(boolean value) { MicrophoneService.this.setFragAuto(value); }		
		
		@Override
		public void setFragmentSize(int value) { MicrophoneService.this.setFragSize(value); }		
	
		@Override
		public void setFocusAudioCall(boolean value) { MicrophoneService.this.setFocusAudioCall(value); }
		
		@Override
		public void setFocusAudioHeadset(boolean value) { MicrophoneService.this.setFocusAudioHeadset(value); }
		
		@Override
		public void setFocusAudioMedia(boolean value) { MicrophoneService.this.setFocusAudioMedia(value); }

		@Override
		public void setFocusAudioSpeakerphone(boolean value) { MicrophoneService.this.setFocusAudioSpeakerphone(value); }
		
		@Override
		public void setEqualizerBand(int band, int value) { MicrophoneService.this.setEqualizerBand((short)band, (short)value); }
		
		@Override
		public EqualizerBands setEqualizerPreset(int preset) { return MicrophoneService.this.setEqualizerPreset((short)preset); }
		
		@Override
		public void setEqualizerBands(EqualizerBands bands) { MicrophoneService.this.setEqualizerBands(bands); }		
		
		@Override
		public boolean onAir() { return MicrophoneService.onAir(); }
		
		@Override
		public int  getFragmentInitalSize(){ return MicrophoneService.this.getFragmentInitalSize(); }
	};

	/**
	 * Static so clients and the binder can read the state without an instance.
	 */
	public static synchronized boolean onAir() {
		return (mOnAir);
	}


}
