/*
 * Runs the main screen of a live-microphone tool. It loads saved settings into fields and builds a
 * row of tool buttons that open popups for gain, stereo balance, equalizer, sample rate, input
 * source, output stream and fragment tuning. Each change is sent both to MicrophoneServiceManager
 * and to MySettings. The center toggle either calls start, which sends the whole configuration to
 * the service before startMicrophone, or calls stop. On resume it registers a receiver and binds
 * the service so the toggles follow the service's on-air state; on pause it commits settings,
 * unbinds, and kills the microphone only when finishing while not on air. A once-per-second
 * handler countdown hides the volume bar after inactivity, and interstitial ads load on create and
 * show when the skin image is tapped.
 */
package com.talvovo.microphone.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.facebook.ads.InterstitialAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.talvovo.microphone.Logger;
import com.talvovo.microphone.My;
import com.talvovo.microphone.MySettings;
import com.talvovo.microphone.MySkins;
import com.talvovo.microphone.bundle.BundleScrubber;
import com.talvovo.microphone.bundle.EqualizerBand;
import com.talvovo.microphone.bundle.EqualizerBands;
import com.talvovo.microphone.herlpers.EqualizerHelper;
import com.talvovo.microphone.services.MicrophoneServiceManager;
import com.talvovo.microphone.views.CheckableImageButton;
import com.talvovo.microphone.views.QuickAction;
import com.talvovo.microphone.views.ToolButton;
import com.talvovo.microphone.views.ToolCheckBox;
import com.raltania.livemicrophone.R;

import java.util.ArrayList;
import java.util.List;

import android.widget.NumberPicker;

public class MicActivity extends AppCompatActivity {

	// Variables
	private static final int DIALOG_WARN_DEVICE_MIC_SPEAKER = 1;
	
	/**
	 * Counted in timer ticks of ONE_SECOND milliseconds each, so the volume bar hides about five
	 * seconds after the last interaction.
	 */
	public static final int CONTROLS_TIME_OUT = 5;
	public static final int ONE_SECOND = 1000;

	public static final Logger l = new Logger(MicActivity.class);

	// Types
	// Stereo volume per side, 1.0 is full; seek bars work in tenths
	class Volume {

		public float left = 1f;
		public float right = 1f;

		public Volume() {
		}

		/**
		 * Takes levels in tenths, so Volume(7, 10) gives left 0.7 and right 1.0.
		 */
		public Volume(int left, int right) {
			this.left = left / 10f;
			this.right = right / 10f;
		}

		/**
		 * The cast truncates toward zero, so a fractional tenth is dropped: a side at 0.75 reports
		 * 7.
		 */
		public int getLeftInt() {
			return (int) (left * 10f);
		}

		public int getRightInt() {
			return (int) (right * 10f);
		}

		public void reset() {
			left = 1f;
			right = 1f;
		}

		public void setVolumeLeft(int level) {
			left = level / 10f;
		}

		public void setVolumeRight(int level) {
			right = level / 10f;
		}

		/**
		 * Only exchanges the two levels; callers pass mSwapped to the service separately, so the
		 * swapped flag is not recorded here.
		 */
		public void swap() {
			float temp = left;
			left = right;
			right = temp;
		}

	}

	/**
	 * Used by setGainIcon, so a gain of 32 shows as "32dB".
	 */
	public static final String GAIN_FORMAT = "%ddB";

	// Views
	private ToolCheckBox mBtnAcostics;
	private ToolButton mBtnEqualizer;
	private ToolButton mBtnGain;
	private ToolCheckBox mBtnTuner;
	private ToolButton mBtnMics;

	private ToolButton mBtnRate;
	private ToolButton mBtnSpeakers;
	private CheckableImageButton mChkSpeak;
	private CheckableImageButton mChkMic;
	
	private SeekBar mSeekVolume;

	private AudioManager mAudioManager;
	
	/**
	 * Starts true so the first showControls call makes the bar visible and starts the countdown.
	 */
	public boolean mControlsHidden = true;
	
	private ImageView skin;

	private QuickAction mQaAcoustics;
	private QuickAction mQaFrag;
	private QuickAction mQaEqualizer;
	private QuickAction mQaGain;
	private QuickAction mQaHzs;
	private QuickAction mQaMics;
	private QuickAction mQaSpeakers;

	private MySettings mMySettings;
	private MySkins mMySkins;

	private Menu mMenu;

	// Skin
	private int mSkinId = R.drawable.mic_white;
	/**
	 * Replaced by the localized string in initVariables; used as the equalizer title after a
	 * manual band edit and as the name passed to setEqualizerLevel.
	 */
	public static String TITLE_CUSTOM = "Custom";

	private MicrophoneServiceManager mServiceManager;

	private EqualizerBands mEqBands;
	private String[] mEqPresets;

	// Channels
	private int mChannelConfig = 0;
	private int mChannelIn = My.Default.CHANNEL_IN_DEFAULT;
	private int mChannelOut = AudioManager.STREAM_MUSIC;

	/**
	 * Seconds left before the volume bar hides; any interaction sets it back to CONTROLS_TIME_OUT.
	 */
	public int mControlsTime = 0;

	// Audio Focus
	private boolean mFocusAudioCallEnabled = true;
	private boolean mFocusAudioHeadsetEnabled = true;
	private boolean mFocusAudioMediaEnabled = false;

	private boolean mFocusAudioSpeakerphoneEnabled = false;

	/**
	 * When true, the fragment size comes from the service's initial size rather than the tuner
	 * value.
	 */
	private boolean mFragAuto = true;
	/**
	 * Zero means the service's initial fragment size has not been fetched yet; start and stop
	 * reset it so the value is fetched again.
	 */
	private int mFragInitalSize = 0;

	/**
	 * Gain in dB shown on the gain button; the gain popup is built with a maximum of 100.
	 */
	private int mGain = 32;
	// onAir
	private boolean mOnAir;

	// hacks
	private boolean hackActionBarReset = true;

	private Handler mHandler = new Handler();

	private InterstitialAd interstitialAd;
	private com.google.android.gms.ads.InterstitialAd mInterstitialAd;

	/**
	 * The action id is stored directly as the sample rate, so each item in the rate popup must use
	 * its rate in Hz as its id.
	 */
	QuickAction.OnActionItemClickListener mQaHzs_OnActionItemClick = new QuickAction.OnActionItemClickListener() {
		@Override
		public void onItemClick(QuickAction source, int pos, int actionId) {
			mSampleRate = actionId;
			mServiceManager.setSampleRate(mSampleRate);
			mMySettings.setSampleRate(mSampleRate);
			setSampleRateIcon();
		}
	};

	QuickAction.OnActionItemClickListener mQaMics_OnActionItemClick = new QuickAction.OnActionItemClickListener() {
		@Override
		public void onItemClick(QuickAction source, int pos, int actionId) {

			// Maps the chosen item to a MediaRecorder audio source; an unrecognized id falls back
			// to the default input.
			switch (actionId) {
			case R.id.line_in_call:
				mChannelIn = MediaRecorder.AudioSource.VOICE_CALL;
				break;
			case R.id.line_in_camcorder:
				mChannelIn = MediaRecorder.AudioSource.CAMCORDER;
				break;
			case R.id.line_in_mic:
				mChannelIn = MediaRecorder.AudioSource.MIC;
				break;
			case R.id.line_in_voice:
				mChannelIn = MediaRecorder.AudioSource.VOICE_RECOGNITION;
				break;
			default:
				mChannelIn = My.Default.CHANNEL_IN_DEFAULT;
				break;
			}

			mServiceManager.setChannelIn(mChannelIn);
			mMySettings.setChannelIn(mChannelIn);
			setChannelInIcon();
		}
	};

	QuickAction.OnActionItemClickListener mQaSpeakers_OnActionItemClick = new QuickAction.OnActionItemClickListener() {
		@Override
		public void onItemClick(QuickAction source, int pos, int actionId) {
			// These output codes must match the cases in setChannelOutIcon; an unknown id maps to
			// STREAM_SYSTEM.
			switch (actionId) {
			case R.id.line_out_alarm:
				mChannelOut = AudioManager.STREAM_ALARM;
				break;
			case R.id.line_out_music:
				mChannelOut = AudioManager.STREAM_MUSIC;
				break;
			case R.id.line_out_notification:
				mChannelOut = AudioManager.STREAM_NOTIFICATION;
				break;
			case R.id.line_out_ring:
				mChannelOut = AudioManager.STREAM_RING;
				break;
			case R.id.line_out_voice:
				mChannelOut = AudioManager.STREAM_VOICE_CALL;
				break;
			default:
				mChannelOut = AudioManager.STREAM_SYSTEM;
				break;
			}

			// After the service switches streams, updateStreamVolume with init false rebinds the
			// volume bar to the new stream's current level and maximum before the choice is saved.
			mServiceManager.setChannelOut(mChannelOut);
			updateStreamVolume(mChannelOut, false);
			mMySettings.setChannelOut(mChannelOut);
			setChannelOutIcon();
		}
	};

	/**
	 * Holds 44100 only until initVariables loads the saved rate.
	 */
	private int mSampleRate = 44100;
	/**
	 * Rates that passed the recording probe, cached in settings per channel configuration.
	 */
	private List<Integer> mSupportedList;

	View.OnClickListener mSpeak_onClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The button's state after the click decides the action: checked starts the
			// microphone, unchecked stops it.
			if (((CheckableImageButton) view).isChecked()) {
				start();
			} else {
				stop();
			}

			// Swaps the mic image so it follows the speak toggle.
			mChkMic.setImageResource(mChkSpeak.isChecked() ? R.drawable.mic_off
					: R.drawable.mic_on);
		}
	};

	// controls UI
	private Runnable timer = new Runnable() {

		@Override
		public void run() {
			// When the counter reaches zero the runnable is not posted again, so the loop ends
			// whether or not hideControls actually hides the bar.
			if (mControlsTime <= 0) {
				hideControls();
			} else {
				--mControlsTime;
				mHandler.postDelayed(timer, ONE_SECOND);
			}
		}
	};

	BroadcastReceiver microphoneService_onUpdate = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {

			// Intents the scrubber rejects are ignored.
			if (!BundleScrubber.scrub(intent, true))
				return;

			if (!intent.getAction().equals(My.KEYS.ACTION_MICROPHONE_UPDATE))
				return;

			// Both toggles take the status extra, falling back to the current mOnAir when the
			// extra is absent.
			if (mChkSpeak != null) {
				mChkSpeak.setChecked(intent.getBooleanExtra(
						My.KEYS.PARAM_UPDATE_STATUS, mOnAir));
				mChkMic.setChecked(intent.getBooleanExtra(
						My.KEYS.PARAM_UPDATE_STATUS, mOnAir));
			}
		}
	};

	NumberPicker.OnValueChangeListener npTuner_onValueChange = new NumberPicker.OnValueChangeListener() {

		@Override
		public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
			// The tuner value is saved before the size is computed because
			// getFragmentSizeFromTunerValue passes only the initial size to settings.
			mTunerValue = newVal;
			mMySettings.setTunerValue(newVal);
			mServiceManager.setFragmentSize(getFragmentSizeFromTunerValue());
		}
	};

	private Runnable onServiceBound = new Runnable() {

		@Override
		public void run() {
			mOnAir = mServiceManager.onAir();

			// Only sets the toggles to checked; an off-air service leaves them as they are.
			if (mOnAir && (mChkSpeak != null)) {
				mChkSpeak.setChecked(mOnAir);
				mChkMic.setChecked(mOnAir);
			}

			// Sends the service any focus options changed in settings since they were last sent.
			updateFocusSetting();
		}
	};

	View.OnClickListener btnPresets_onClick = new View.OnClickListener() {

		@Override
		public void onClick(View source) {
			if (mEqBands == null)
				return;

			// The button tag holds the preset index as text; a non-numeric tag makes parseInt
			// throw.
			int band = Integer.parseInt(source.getTag().toString());
			if (band < 0)
				return;

			// The service returns the preset's band levels, or null, in which case nothing here
			// changes.
			EqualizerBands bands = mServiceManager.setEqualizerPreset(band);
			if (bands == null)
				return;

			mEqBands = bands;

			My.QAction.updateEqualizerLevels(MicActivity.this, mQaEqualizer, mEqBands);
			setEqualzerIcon();
			mMySettings.setEqualizerLevels(mEqBands);
		}
	};

	View.OnClickListener btnResets_onClick = new View.OnClickListener() {

		@Override
		public void onClick(View source) {
			if (mEqBands == null)
				return;

			// Sets every band to level zero before sending the bands to the service.
			for (EqualizerBand entry : mEqBands.bands) {
				entry.level = 0;
			}

			mServiceManager.setEqualizerBands(mEqBands);

			My.QAction.updateEqualizerLevels(MicActivity.this, mQaEqualizer, mEqBands);
			// The title is set after the popup levels are refreshed and before the button text is
			// updated, so the button reads "off".
			mEqBands.title = getString(R.string.off);
			setEqualzerIcon();
			mMySettings.setEqualizerLevels(mEqBands);
		}
	};

	View.OnClickListener buttonAcosticsToggle_OnClick = new View.OnClickListener() {
		public void onClick(View view) {
			// The popup is built lazily from the current values; later opens rebuild it only when
			// it has been flagged for update.
			if (mQaAcoustics == null) {
				mQaAcoustics = My.QAction.initAcostics(MicActivity.this, isStereo(),
						chkAcosticsBalance_onClick, mSwapped,
						chkAcosticsSwap_onClick, mStereoVolume.left,
						mStereoVolume.right, seekAcosticsBar_OnLeftChangeListner,
						seekAcosticsBar_OnRightChangeListner, mMySkins);
			} else {
				if (mQaAcoustics.updateNeeded()) {
					My.QAction.updateAcostics(MicActivity.this, mQaAcoustics,
							mStereoVolume.left, mStereoVolume.right, mMySkins);
					mQaAcoustics.setNeedUpdate(false);
				}
			}

			mQaAcoustics.show(view);
		}
	};

	View.OnClickListener buttonEqualizer_OnClick = new View.OnClickListener() {
		@Override
		public void onClick(final View view) {
			// Without equalizer bands no popup is built, and the click does nothing.
			if (mQaEqualizer == null) {
				if (mEqBands != null) {
					mQaEqualizer = My.QAction.initEquallizer(MicActivity.this, mEqBands,
							seekEqualizer_OnChangeListner, mEqPresets,
							btnPresets_onClick, btnResets_onClick, mMySkins);
				}
			} else {
				boolean updateNeeded = mQaEqualizer.updateNeeded();
				if (updateNeeded && (mEqBands != null)) {
					My.QAction.updateEqualizer(MicActivity.this, mQaEqualizer, mEqBands,
							seekEqualizer_OnChangeListner, mEqPresets, mMySkins);
					mQaEqualizer.setNeedUpdate(false);
				}
			}

			if (mQaEqualizer != null) {
				mQaEqualizer.show(view);
			}
		}
	};

	View.OnClickListener buttonFrag_OnClick = new View.OnClickListener() {
		public void onClick(final View view) {
			if (mQaFrag == null) {
				mQaFrag = My.QAction.initFrag(MicActivity.this, mTunerValue, mFragAuto,
						chkTuner_onClick, npTuner_onValueChange);
			} else {
				if (mQaFrag.updateNeeded()) {
					My.QAction.updateFrag(MicActivity.this, mQaFrag);
					mQaFrag.setNeedUpdate(false);
				}
			}

			mQaFrag.show(view);
		}
	};

	View.OnClickListener buttonGain_OnClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (mQaGain == null) {
				// The gain popup's range is 0 to 100, starting at the current gain.
				mQaGain = My.QAction.initGain(MicActivity.this, 100, mGain,
						seekGainBar_OnChangeListner, mMySkins);
			} else {
				if (mQaGain.updateNeeded()) {
					My.QAction.updateGain(MicActivity.this, mQaGain, mMySkins);
					mQaGain.setNeedUpdate(false);
				}
			}

			mQaGain.show(view);
		}
	};

	View.OnClickListener buttonMics_OnClick = new View.OnClickListener() {

		public void onClick(View view) {
			if (mQaMics == null) {
				mQaMics = My.QAction.initChannelIn(MicActivity.this, mMySkins);
				mQaMics.setOnActionItemClickListener(mQaMics_OnActionItemClick);
			} else {
				if (mQaMics.updateNeeded()) {
					My.QAction.updateChannelIn(MicActivity.this, mQaMics, mMySkins);
					mQaMics.setNeedUpdate(false);
				}
			}

			mQaMics.show(view);
		}
	};

	View.OnClickListener buttonRate_OnClick = new View.OnClickListener() {

		public void onClick(View view) {
			if (mQaHzs == null) {
				mQaHzs = My.QAction.initRate(MicActivity.this, mSupportedList, mMySkins);
				mQaHzs.setOnActionItemClickListener(mQaHzs_OnActionItemClick);
			} else {
				if (mQaHzs.updateNeeded()) {
					My.QAction.updateRate(MicActivity.this, mQaHzs, mMySkins);
					mQaHzs.setNeedUpdate(false);
				}
			}

			mQaHzs.show(view);
		}
	};

	View.OnClickListener buttonSpeakers_OnClick = new View.OnClickListener() {
		public void onClick(View view) {
			if (mQaSpeakers == null) {
				mQaSpeakers = My.QAction.initChannelOut(MicActivity.this, mMySkins);
				mQaSpeakers.setOnActionItemClickListener(mQaSpeakers_OnActionItemClick);
			} else {
				if (mQaSpeakers.updateNeeded()) {
					My.QAction.updateChannelOut(MicActivity.this, mQaSpeakers, mMySkins);
					mQaSpeakers.setNeedUpdate(false);
				}
			}

			mQaSpeakers.show(view);
		}
	};

	private int mBufferSize;
	private boolean mBufferAuto = true;
	
	private boolean mControlsAutoHide = true;

	View.OnClickListener chkAcosticsBalance_onClick = new View.OnClickListener() {
		public void onClick(View view) {
			boolean checked = ((CheckBox) view).isChecked();

			// Switching between mono and stereo resets both sides to full volume before the new
			// volume and channel configuration are sent.
			mStereoVolume.reset();
			mChannelConfig = checked ? 1 : 0;

			mServiceManager.setStereoVolume(mStereoVolume.left,
					mStereoVolume.right, mSwapped);

			mServiceManager.setChannelConfig(mChannelConfig);

			setAcosticsIcon();
			mMySettings.setChannelConfig(mChannelConfig);
		}
	};

	/**
	 * True while left and right levels are exchanged; saved with setAcosticsSwap and sent with
	 * every setStereoVolume call.
	 */
	boolean mSwapped;

	View.OnClickListener chkAcosticsSwap_onClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			CheckBox source = (CheckBox) v;
			// The flag follows the checkbox, but the levels are swapped on every click, so two
			// clicks restore the original sides.
			mSwapped = source.isChecked();
			mStereoVolume.swap();
			mServiceManager.setStereoVolume(mStereoVolume.left,
					mStereoVolume.right, mSwapped);

			My.QAction.updateSeekAcostics(MicActivity.this, mQaAcoustics,
					source.isChecked(), mStereoVolume.left, mStereoVolume.right);

			mMySettings.setAcosticsSwap(mSwapped);

		}

	};

	View.OnClickListener chkTuner_onClick = new View.OnClickListener() {
		public void onClick(View view) {

			boolean checked = ((CheckBox) view).isChecked();

			// In auto mode the service gets its own initial size back; in manual mode it gets the
			// size derived from the tuner value.
			mServiceManager.setFragAuto(checked);
			mServiceManager
					.setFragmentSize(checked ? getFragmentInitalSize()
							: getFragmentSizeFromTunerValue());
			mFragAuto = checked;
			setTunerIcon();

			mMySettings.setFragAuto(checked);
		}

	};

	SeekBar.OnSeekBarChangeListener seekAcosticsBar_OnLeftChangeListner = new SeekBar.OnSeekBarChangeListener() {
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Only user drags are applied, so progress set by code, such as updateSeekAcostics, is
			// ignored. A progress of 5 gives 0.5.
			if (fromUser == true) {
				mStereoVolume.setVolumeLeft(progress);
				mMySettings.setVolumeLeft(mStereoVolume.left);
				l.d(String.format("OnLeftChange(), left(%f))", mStereoVolume.left));
				mServiceManager.setStereoVolume(mStereoVolume.left, mStereoVolume.right, mSwapped);
			}
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};

	SeekBar.OnSeekBarChangeListener seekAcosticsBar_OnRightChangeListner = new SeekBar.OnSeekBarChangeListener() {
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Same rule as the left side: only user drags change the right level.
			if (fromUser == true) {
				mStereoVolume.setVolumeRight(progress);
				mMySettings.setVolumeRight(mStereoVolume.right);
				l.d(String.format("OnRightChange(), right(%f))", mStereoVolume.right));
				mServiceManager.setStereoVolume(mStereoVolume.left, mStereoVolume.right, mSwapped);
			}
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};

	private int mBufferSizeMin = 512;
	/**
	 * Sample format used by the sample-rate probe and by the equalizer's temporary AudioTrack.
	 */
	private int mAudioFormat = AudioFormat.ENCODING_PCM_16BIT;

	// Probes the sample rates the device can record at
	private List<Integer> getValidSampleRates() {
		int channelConfig = isStereo() ? AudioFormat.CHANNEL_IN_STEREO
				: AudioFormat.CHANNEL_IN_MONO;
		List<Integer> rates = new ArrayList<>();
		// Fixed list of candidates; each is kept only if a recorder can be opened at that rate.
		int[] sampleRates = { 8000, 11025, 16000, 22050, 32000, 44100, 48000 };

		for (int rate : sampleRates) {
			int min = AudioRecord.getMinBufferSize(rate, channelConfig,
					mAudioFormat);
			// getMinBufferSize returns a negative error code for unsupported settings, so those
			// rates are skipped.
			if (min <= 0) {
				continue;
			}

			AudioRecord record = null;
			try {
				// Opens a recorder with twice the minimum buffer on the default input and keeps
				// the rate only if it initializes. The finally block releases each probe recorder,
				// even on an exception.
				record = new AudioRecord(My.Default.CHANNEL_IN_DEFAULT, rate,
						channelConfig, AudioFormat.ENCODING_PCM_16BIT, min * 2);
				if (record.getState() == AudioRecord.STATE_INITIALIZED) {
					rates.add(rate);
				}
			} catch (Exception e) {
				l.printStackTrace(e);
			} finally {
				if (record != null) {
					record.release();
				}
			}
		}

		return rates;
	}

	/**
	 * Must run before initViews, which reads these fields. Channel config is loaded first because
	 * supported rates are stored per configuration.
	 */
	private void initVariables() {
		TITLE_CUSTOM = getString(R.string.equalizer_custom);
		
		mChannelConfig = mMySettings.getChannelConfig();

		mSupportedList = mMySettings.getSupportedRates(mChannelConfig);
		if ((mSupportedList == null) || (mSupportedList.size() == 0)) {
			mSupportedList = getValidSampleRates();
			mMySettings.setSupportedRates(mSupportedList, mChannelConfig);
		}

		mStereoVolume = new Volume();
		mStereoVolume.left = mMySettings.getVolumeLeft();
		mStereoVolume.right = mMySettings.getVolumeRight();
		mSwapped = mMySettings.getAcosticsSwap();

		mGain = mMySettings.getGain();
		mSampleRate = mMySettings.getSampleRate();

		mChannelIn = mMySettings.getChannelIn();
		mChannelOut = mMySettings.getChannelOut();

		mBufferAuto = mMySettings.getBufferAuto();
		mBufferSize = mMySettings.getBufferSize();

		mFragAuto = mMySettings.getFragAuto();
		mTunerValue = mMySettings.getTunerValue();

		// Must come after mSampleRate and mChannelOut are loaded, because the equalizer probe
		// opens a track with them.
		initEqualizerBands();

		mFocusAudioCallEnabled = mMySettings.getFocusAudioCall();
		mFocusAudioMediaEnabled = mMySettings.getFocusAudioMedia();
		mFocusAudioHeadsetEnabled = mMySettings.getFocusAudioHeadset();
		mFocusAudioSpeakerphoneEnabled = mMySettings.getFocusAudioSpeaker();
		
		mControlsAutoHide = mMySettings.getAutoHideControls();
	}

	private void initViews() {
		skin = findViewById(R.id.skin);
		skin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SkinActivity.show(MicActivity.this);
				showAdmobIntrestitial();
			}
		});

		// Bottom buttons
		ToolButton btnGain = findViewById(R.id.button_gain);
		btnGain.setTitle("Gain");
		btnGain.setOnClickListener(buttonGain_OnClick);
		mBtnGain = btnGain;
		setGainIcon();

		ToolCheckBox btnToggleAcostics = findViewById(R.id.button_acostics);
		btnToggleAcostics.setTitle("Phonic");
		btnToggleAcostics.setOnClickListener(buttonAcosticsToggle_OnClick);
		mBtnAcostics = btnToggleAcostics;
		setAcosticsIcon();

		// The equalizer button is wired only when bands were found; otherwise mBtnEqualizer stays
		// unassigned.
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
				&& (mEqBands != null)) {
			ToolButton btnEqualizer = findViewById(R.id.button_equalizer);
			btnEqualizer.setTitle("Equalizer");
			btnEqualizer.setOnClickListener(buttonEqualizer_OnClick);
			btnEqualizer.setContentEllipsize(TextUtils.TruncateAt.END);
			btnEqualizer.setVisibility(View.VISIBLE);
			mBtnEqualizer = btnEqualizer;

			setEqualzerIcon();
		}

		ToolButton btnRate = findViewById(R.id.button_rate);
		btnRate.setOnClickListener(buttonRate_OnClick);
		mBtnRate = btnRate;
		setSampleRateIcon();

		ToolButton btnMics = findViewById(R.id.button_mics);
		btnMics.setOnClickListener(buttonMics_OnClick);
		mBtnMics = btnMics;
		setChannelInIcon();

		ToolButton btnSpeakers = findViewById(R.id.button_speakers);
		btnSpeakers.setOnClickListener(buttonSpeakers_OnClick);
		mBtnSpeakers = btnSpeakers;
		setChannelOutIcon();

		ToolCheckBox btnFrag = findViewById(R.id.button_tuner);
		btnFrag.setOnClickListener(buttonFrag_OnClick);
		mBtnTuner = btnFrag;
		setTunerIcon();

		// Center button
		CheckableImageButton chkSpeak = findViewById(R.id.button_speak);
		chkSpeak.setOnClickListener(mSpeak_onClick);

		CheckableImageButton chkMic = findViewById(R.id.mic_on_off); 
		// Tapping the mic image runs the same path as tapping the speak toggle; any exception from
		// that is swallowed.
		chkMic.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				try{ mChkSpeak.performClick(); }
								catch(Exception e){}
			}
		});

		mChkMic = chkMic;
		mChkSpeak = chkSpeak;

		// Applies an on-air state already known; mOnAir otherwise updates when onServiceBound
		// runs.
		if (mOnAir) {
			chkSpeak.setChecked(mOnAir);
			chkMic.setChecked(mOnAir);
		}

		SeekBar seekVolume = findViewById(R.id.seek_volume);
		seekVolume.setOnSeekBarChangeListener(seekVolume_OnChangeListener);
		mSeekVolume = seekVolume;
	}

	private void start() {
		// Resets the cached initial size so getFragmentInitalSize, called below, fetches it from
		// the service again.
		mFragInitalSize = 0;
		mServiceManager.setChannelConfig(mChannelConfig);
		mServiceManager.setStereoVolume(mStereoVolume.left,
				mStereoVolume.right, mSwapped);
		// The stream volume comes from the volume bar's current progress rather than from
		// settings.
		mServiceManager.setStreamVolume(mSeekVolume.getProgress());
		mServiceManager.setSampleRate(mSampleRate);
		mServiceManager.setChannelIn(mChannelIn);
		mServiceManager.setChannelOut(mChannelOut);
		mServiceManager.setGain(mGain);

		mServiceManager.setBufferAuto(mBufferAuto);
		mServiceManager.setBufferSize(mBufferSize);

		mServiceManager.setFragAuto(mFragAuto);
		mServiceManager.setFragmentSize(getFragmentSizeFromTunerValue());

		mServiceManager.setFocusAudioCall(mFocusAudioCallEnabled);
		
		mServiceManager.setFocusAudioMedia(mFocusAudioMediaEnabled);
		mServiceManager.setFocusAudioHeadset(mFocusAudioHeadsetEnabled);
		mServiceManager.setFocusAudioSpeakerphone(mFocusAudioSpeakerphoneEnabled);

		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
				&& (mEqBands != null)) {
			// Each band's saved level is sent one at a time before the microphone starts.
			for (EqualizerBand entry : mEqBands.bands) {
				mServiceManager.setEqualizerBand(entry.band, entry.level);
			}
		}

		// Called only after every setting has been sent, so the service starts with the full
		// configuration.
		mServiceManager.startMicrophone();
	}

	private void stop() {
		mServiceManager.stopMicrophone();
		mFragInitalSize = 0;
	}

	/**
	 * Compares each saved focus option with the cached copy and sends only those that changed.
	 * This way edits made in SettingsActivity reach the service on resume.
	 */
	private void updateFocusSetting() {
		boolean focusAudioCall = mMySettings.getFocusAudioCall();
		if (focusAudioCall != mFocusAudioCallEnabled) {
			mFocusAudioCallEnabled = focusAudioCall;
			mServiceManager.setFocusAudioCall(focusAudioCall);
		}
		
		boolean focusAudioMedia = mMySettings.getFocusAudioMedia();
		if (focusAudioMedia != mFocusAudioMediaEnabled) {
			mFocusAudioMediaEnabled = focusAudioMedia;
			mServiceManager.setFocusAudioMedia(focusAudioMedia);
		}
		boolean focusAudioHeadset = mMySettings.getFocusAudioHeadset();
		if (focusAudioHeadset != mFocusAudioHeadsetEnabled) {
			mFocusAudioHeadsetEnabled = focusAudioHeadset;
			mServiceManager.setFocusAudioHeadset(focusAudioHeadset);
		}
		boolean focusAudioSpeaker = mMySettings.getFocusAudioSpeaker();

		if (focusAudioSpeaker != mFocusAudioSpeakerphoneEnabled) {
			mFocusAudioSpeakerphoneEnabled = focusAudioSpeaker;
			mServiceManager.setFocusAudioSpeakerphone(focusAudioSpeaker);
		}

	}

	private void updateMenus() {
	}

	private void updateUiThemeAndInteractions() {
		
		mControlsAutoHide = mMySettings.getAutoHideControls();
		int skin = mMySkins.getSkinId();
		// Popups are flagged for rebuild only when the skin id differs from the one last applied.
		boolean skinChanged = skin != mSkinId;
		mSkinId = skin;

		// Bottom buttons
		setGainIcon();
		if (mQaGain != null) {
			mQaGain.setNeedUpdate(skinChanged);
		}

		setAcosticsIcon();
		if (mQaAcoustics != null) {
			mQaAcoustics.setNeedUpdate(skinChanged);
		}

		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
				&& (mEqBands != null)) {

			String pf = mMySettings.getEqualizerUnit();
			// A changed equalizer unit is stored on the bands, saved, and forces the equalizer
			// popup to rebuild.
			if (!pf.equals(mEqBands.unit)) {
				mEqBands.unit = pf;
				mMySettings.setEqualizerUnit(pf);
				if (mQaEqualizer != null) {
					mQaEqualizer.setNeedUpdate(true);
				}
			}

			setEqualzerIcon();
			if (mQaEqualizer != null) {
				// Keeps a rebuild flag already set by the unit change above, even when the skin is
				// unchanged.
				mQaEqualizer.setNeedUpdate(skinChanged || mQaEqualizer.updateNeeded());
			}
		}

		setSampleRateIcon();
		if (mQaHzs != null) {
			mQaHzs.setNeedUpdate(skinChanged);
		}

		setChannelInIcon();
		if (mQaMics != null) {
			mQaMics.setNeedUpdate(skinChanged);
		}

		setChannelOutIcon();
		if (mQaSpeakers != null) {
			mQaSpeakers.setNeedUpdate(skinChanged);
		}

		setTunerIcon();
		if (mQaFrag != null) {
			mQaFrag.setNeedUpdate(skinChanged);
		}

		// Center button
		mChkSpeak.setImageResource(skin);
	}

	SeekBar.OnSeekBarChangeListener seekEqualizer_OnChangeListner = new SeekBar.OnSeekBarChangeListener() {
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			if (fromUser == true) {
				int tag = seekBar.getId();
				// Seek bar ids are band index plus one, so a bar with id 3 controls band 2.
				int band = tag - 1;
				mServiceManager.setEqualizerBand(band, progress);
				if (mEqBands != null) {
					mEqBands.bands.get(band).level = (short) progress;
					// Any manual band change marks the equalizer as custom, and the custom level
					// is saved under TITLE_CUSTOM.
					mEqBands.title = MicActivity.TITLE_CUSTOM;

				}
				setEqualzerIcon();
				mMySettings.setEqualizerLevel(MicActivity.TITLE_CUSTOM, band, progress);
				l.v(String.format("band(%d), level(%d))", band, progress));
			}
		}

		public void onStartTrackingTouch(SeekBar seekBar) {}
		public void onStopTrackingTouch(SeekBar seekBar) {}
	};

	SeekBar.OnSeekBarChangeListener seekGainBar_OnChangeListner = new SeekBar.OnSeekBarChangeListener() {
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// No fromUser check here, so progress set by code is also sent to the service and
			// saved.
			mServiceManager.setGain(progress);
			mGain = progress;

			mMySettings.setGain(progress);
			setGainIcon();
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	};

	SeekBar.OnSeekBarChangeListener seekVolume_OnChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar bar, int progress, boolean touch) {
			mControlsTime = CONTROLS_TIME_OUT;
			// Every progress change, including setMax and setProgress called from code, sets the
			// output stream's volume and saves it.
			mAudioManager.setStreamVolume(mChannelOut, progress,
					AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
			mMySettings.setVolume(progress);
		}

		@Override
		public void onStartTrackingTouch(SeekBar bar) {
			mControlsTime = CONTROLS_TIME_OUT;
		}

		@Override
		public void onStopTrackingTouch(SeekBar bar) {
			mControlsTime = CONTROLS_TIME_OUT;
		}
	};

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int action = event.getAction();
		int keyCode = event.getKeyCode();
		int newIndex;
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP: {
			showControls();
			// Both key-down and key-up events are consumed, but only key-down changes the volume.
			if (action != KeyEvent.ACTION_DOWN) return true;
			
			int index = mAudioManager.getStreamVolume(mChannelOut);
			// Clamped at the stream maximum: at 7 of 15 a press gives 8, and at 15 the press is
			// consumed with no change.
			if (index >= mAudioManager.getStreamMaxVolume(mChannelOut)) return true;
			newIndex = index + 1;
			break;
		}

		case KeyEvent.KEYCODE_VOLUME_DOWN: {
			showControls();
			if (action != KeyEvent.ACTION_DOWN) return true;
			
			int index = mAudioManager.getStreamVolume(mChannelOut);
			if (index <= 0) return true;
			newIndex = index - 1;
			break;
		}

		default:
			return super.dispatchKeyEvent(event);
		}

		mAudioManager.setStreamVolume(mChannelOut, newIndex,
				AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		// Setting the progress also fires seekVolume_OnChangeListener, which sets the same stream
		// volume again.
		mSeekVolume.setProgress(newIndex);
		mMySettings.setVolume(newIndex);
		return true;
	}

	public void updateStreamVolume(int streamType, boolean init) {
		// When init is true the saved volume is used, with -1 meaning none is saved. Otherwise, or
		// when nothing is saved, the stream's current level is read and saved.
		int index = init ? mMySettings.getVolume(-1) : -1;

		if (index < 0) {
			index = mAudioManager.getStreamVolume(streamType);
			mMySettings.setVolume(index);
		}
		// setMax reports the clamped progress to the listener, which sets the stream; setProgress
		// below then applies index.
		mSeekVolume.setMax(mAudioManager.getStreamMaxVolume(streamType));

		mSeekVolume.setProgress(index);
	}

	public int getFragmentInitalSize() {
		// Cached after the first fetch; if the service reports 0, it is asked again on every call.
		if (mFragInitalSize == 0) {
			mFragInitalSize = mServiceManager.getFragmentInitalSize();
		}
		
		return mFragInitalSize;
	}

	private int getFragmentSizeFromTunerValue() {
		// Settings turns the initial size into the size for the saved tuner value.
		return mMySettings.getFragmentSize(getFragmentInitalSize());
	}

	public void hideControls() {
		// With auto-hide off nothing changes, and the countdown that called this stops anyway.
		if (mControlsAutoHide) {
			mControlsHidden = true;
			mSeekVolume.setVisibility(View.INVISIBLE);
			mControlsTime = 0;
		}
	}

	public void initAdmobInterstitial() {
		// Create the InterstitialAd and set the adUnitId.
		mBaseInterstitialAd = 
				new com.google.android.gms.ads.InterstitialAd(this);
		
		mBaseInterstitialAd.setAdUnitId(
				getResources().getString(R.string.admob_inter));

		mBaseInterstitialAd.setAdListener(new AdListener(){
			@Override
			public void onAdClicked() {
				super.onAdClicked();
			}

			@Override
			public void onAdClosed() {
				super.onAdClosed();
				// Loads the next ad as soon as one closes, so a later tap finds one ready.
				loadAdmobInterstitial();
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
			}

			@Override
			public void onAdImpression() {
				super.onAdImpression();
			}

			@Override
			public void onAdLeftApplication() {
				super.onAdLeftApplication();
			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();

			}

		});
	}

	public void initEqualizerBands() {
		// Below Gingerbread no bands are read, so mEqBands stays null and the equalizer stays
		// hidden.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			return;
		}

		AudioTrack at = null;
		EqualizerHelper equalizer = null;

		try {
			int channelOut = AudioFormat.CHANNEL_OUT_STEREO;
			int min = AudioTrack.getMinBufferSize(mSampleRate, channelOut,
					mAudioFormat);
			if (min <= 0) {
				return;
			}

			// A temporary, playing stereo track on the chosen output stream gives EqualizerHelper
			// something to attach to so it can read presets and bands.
			at = new AudioTrack(mChannelOut, mSampleRate, channelOut,
					mAudioFormat, (min * 2), AudioTrack.MODE_STREAM);
			at.play();

			equalizer = new EqualizerHelper();
			equalizer.init(at);

			mEqPresets = equalizer.getEqualizerPresets();
			mEqBands = equalizer.getEqualizerBands(null, null);
			if (mEqBands != null) {
				// Saved levels are applied on top of the device's bands.
				mEqBands = mMySettings.getEqualizerLevels(this, mEqBands);
			}
		} catch (Exception e) {
			// Any failure clears both fields, which disables the equalizer button and popup.
			mEqBands = null;
			mEqPresets = null;
			l.printStackTrace(e);
		} finally {
			if (equalizer != null) {
				equalizer.release();
			}

			if (at != null) {
				// Only an initialized track is stopped; the track is released in every case.
				if (at.getState() == AudioTrack.STATE_INITIALIZED) {
					at.stop();
				}
				at.release();
			}
		}
	}

	public boolean isStereo() {
		// 1 is stereo; any other value counts as mono.
		return mChannelConfig == 1;
	}

	private com.google.android.gms.ads.InterstitialAd mBaseInterstitialAd;
	
	public void loadAdmobInterstitial() {
		if (mBaseInterstitialAd != null) {
			AdRequest adRequest = new AdRequest.Builder()
					.build();
			
			mBaseInterstitialAd.loadAd(adRequest);
		}	
	}

	@Override
	public void onBackPressed() {
		// Finishing here makes isFinishing true in onPause, which then decides whether to kill the
		// microphone.
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Open popups are dismissed on a configuration change; only the tuning popup is also
		// flagged for rebuild.
		if (mQaGain != null) {
			mQaGain.dismiss();
		}
		if (mQaAcoustics != null) {
			mQaAcoustics.dismiss();
		}
		if (mQaEqualizer != null) {
			mQaEqualizer.dismiss();
		}
		if (mQaHzs != null) {
			mQaHzs.dismiss();
		}
		if (mQaMics != null) {
			mQaMics.dismiss();
		}
		if (mQaSpeakers != null) {
			mQaSpeakers.dismiss();
		}
		if (mQaFrag != null) {
			mQaFrag.dismiss();
			mQaFrag.setNeedUpdate(true);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_mic);

		// The ad object is created before the first load, because loadAdmobInterstitial does
		// nothing while it is null.
		initAdmobInterstitial();
		loadAdmobInterstitial();

		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mServiceManager = new MicrophoneServiceManager(this, onServiceBound);
		mMySettings = new MySettings(this);
		mMySkins = new MySkins(this);

		// The managers above must exist first, because initVariables reads MySettings and
		// initViews reads the skins.
		initVariables();
		initViews();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id != DIALOG_WARN_DEVICE_MIC_SPEAKER) {
			return super.onCreateDialog(id);
		}

		// Builds the dialog for the one known id; other ids were passed to the superclass above.
		return new AlertDialog.Builder(this)
				.setTitle(R.string.app_name)
				.setMessage("Boom!").create();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_mic, menu);
		mMenu = menu;
		updateMenus();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() != R.id.menu_settings) {
			return super.onOptionsItemSelected(item);
		}

		// Settings changes made there are picked up by onResume through updateFocusSetting and
		// updateUiThemeAndInteractions.
		SettingsActivity.show(this);
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMySettings.commit();
		mMySkins.commit();
		// The countdown is stopped here; onResume restarts it.
		mHandler.removeCallbacks(timer);
		unregisterReceiver(microphoneService_onUpdate);

		// On-air state is read before unbinding. The microphone is killed only when the activity
		// finishes while off air, so a live microphone keeps running after leaving.
		boolean onAir = mServiceManager.onAir();
		mServiceManager.unBind(this);
		if (isFinishing() && !onAir) {
			mServiceManager.killMicrophone(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		IntentFilter filter = new IntentFilter(My.KEYS.ACTION_MICROPHONE_UPDATE);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		registerReceiver(microphoneService_onUpdate, filter);

		// When bind returns true, both toggles start unchecked, and onServiceBound pushes the focus
		// settings once connected (calls before that are dropped). Otherwise the real state is
		// fetched by onServiceBound 500 ms later.
		if (mServiceManager.bind(this)) {
			mChkSpeak.setChecked(false);
			mChkMic.setChecked(false);
		} else {
			mChkSpeak.postDelayed(onServiceBound, 500L);
		}

		// With init true, the saved volume is restored onto the output stream through the volume
		// bar listener.
		updateStreamVolume(mChannelOut, true);
		updateMenus();
		updateUiThemeAndInteractions();
		showControls();
		// Removing before posting leaves exactly one pending tick, even if showControls has just
		// posted one.
		mHandler.removeCallbacks(timer);
		mHandler.postDelayed(timer, ONE_SECOND);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		showControls();
		return super.onTouchEvent(event);
	}

	public void setAcosticsIcon() {
		// Each tool button is hidden when its toolbox setting is off; the other set...Icon methods
		// follow the same rule.
		if (!mMySettings.getToolBoxAcostics()) {
			mBtnAcostics.setVisibility(View.GONE);
			return;
		}

		mBtnAcostics.setVisibility(View.VISIBLE);
		boolean stereo = isStereo();
		mBtnAcostics.setIcon(mMySkins.getAcoustics());
		mBtnAcostics.setChecked(stereo);
		// The button text shows the on or off string for stereo mode.
		mBtnAcostics.setContent(stereo ? R.string.acostics_on
				: R.string.acostics_off);
	}

	public void setChannelInIcon() {
		if (!mMySettings.getToolBoxChannelIn()) {
			mBtnMics.setVisibility(View.GONE);
			return;
		}

		mBtnMics.setVisibility(View.VISIBLE);
		int icon;
		int content;
		// Picks the icon and label for the saved input source; any unrecognized source shows the
		// default.
		switch (mChannelIn) {
		case MediaRecorder.AudioSource.MIC:
			icon = mMySkins.getMic();
			content = R.string.line_in_mic;
			break;
		case MediaRecorder.AudioSource.VOICE_CALL:
			icon = mMySkins.getCall();
			content = R.string.line_in_call;
			break;
		case MediaRecorder.AudioSource.CAMCORDER:
			icon = mMySkins.getCam();
			content = R.string.line_in_camcorder;
			break;
		case MediaRecorder.AudioSource.VOICE_RECOGNITION:
			icon = mMySkins.getVoiceIn();
			content = R.string.line_in_voice;
			break;
		default:
			icon = mMySkins.getDefault();
			content = R.string.line_in_default;
			break;
		}

		mBtnMics.setIcon(icon);
		mBtnMics.setContent(content);
	}

	public void setChannelOutIcon() {
		if (!mMySettings.getToolBoxChannelOut()) {
			mBtnSpeakers.setVisibility(View.GONE);
			return;
		}

		mBtnSpeakers.setVisibility(View.VISIBLE);
		int icon;
		int content;
		// STREAM_MUSIC, the field's initial value, falls to default and shows music.
		switch (mChannelOut) {
		case AudioManager.STREAM_VOICE_CALL:
			icon = mMySkins.getVoiceOut();
			content = R.string.line_out_voice;
			break;
		case AudioManager.STREAM_SYSTEM:
			icon = mMySkins.getSystem();
			content = R.string.line_out_system;
			break;
		case AudioManager.STREAM_RING:
			icon = mMySkins.getRing();
			content = R.string.line_out_ring;
			break;
		case AudioManager.STREAM_ALARM:
			icon = mMySkins.getAlarm();
			content = R.string.line_out_alarm;
			break;
		case AudioManager.STREAM_NOTIFICATION:
			icon = mMySkins.getNotifi();
			content = R.string.line_out_notification;
			break;
		default:
			icon = mMySkins.getMusic();
			content = R.string.line_out_music;
			break;
		}

		mBtnSpeakers.setIcon(icon);
		mBtnSpeakers.setContent(content);
	}

	public void setEqualzerIcon() {
		if (!mMySettings.getToolBoxEqualizer()) {
			mBtnEqualizer.setVisibility(View.GONE);
			return;
		}

		mBtnEqualizer.setVisibility(View.VISIBLE);
		mBtnEqualizer.setIcon(mMySkins.getEqualizer());
		if (mEqBands != null) {
			// The label is the current band title, such as a preset name, "off", or TITLE_CUSTOM.
			mBtnEqualizer.setContent(mEqBands.title);
		}
	}

	public void setGainIcon() {
		if (!mMySettings.getToolBoxGain()) {
			mBtnGain.setVisibility(View.GONE);
			return;
		}

		mBtnGain.setVisibility(View.VISIBLE);
		mBtnGain.setIcon(mMySkins.getGain());
		mBtnGain.setContent(String.format(GAIN_FORMAT, mGain));
	}

	public void setSampleRateIcon() {
		if (!mMySettings.getToolBoxRate()) {
			mBtnRate.setVisibility(View.GONE);
			return;
		}

		mBtnRate.setVisibility(View.VISIBLE);
		mBtnRate.setIcon(mMySkins.getRate());
		// Integer division drops the remainder, so 44100 shows as "44KHz" and 22050 as "22KHz".
		mBtnRate.setContent((mSampleRate / 1000) + "KHz");
	}

	public void setTunerIcon() {
		if (!mMySettings.getToolBoxTuner()) {
			mBtnTuner.setVisibility(View.GONE);
			return;
		}

		mBtnTuner.setVisibility(View.VISIBLE);
		mBtnTuner.setIcon(mMySkins.getFrag());
		mBtnTuner.setChecked(mFragAuto);
		mBtnTuner.setContent(mFragAuto ? R.string.tuner_on : R.string.tuner_off);
	}

	public void showAdmobIntrestitial() {
		if (mBaseInterstitialAd != null && mBaseInterstitialAd.isLoaded()) {
			mBaseInterstitialAd.show();
		}
	}

	public void showControls() {
		mControlsTime = CONTROLS_TIME_OUT;
		// The countdown is restarted only when the bar was hidden; otherwise the running loop
		// simply sees the refreshed counter.
		if (mControlsHidden) {
			mControlsHidden = false;
			mSeekVolume.setVisibility(View.VISIBLE);
			mHandler.postDelayed(timer, ONE_SECOND);
		}
	}
	
	/**
	 * Tuner position from settings; used, through settings, to get the manual fragment size.
	 */
	private int mTunerValue = 0;

	/**
	 * Stays null until initVariables runs; the stereo listeners and start depend on it being set.
	 */
	private Volume mStereoVolume = null;

}
