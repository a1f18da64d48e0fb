package com.talvovo.microphone;

import android.media.MediaRecorder;
import android.os.Build;

/**
 * The application's constants: package name, intent and preference keys, SDK level and defaults.
 */
public final class My {

	public static final class PACKAGE {
		public static final String NAME = "com.talvovo.microphone";
	}

	/**
	 * Keys the settings screen writes have the same text as their R.string.key_pref* values.
	 */
	public static final class KEYS {
		public static final String ACTION_PARAM = PACKAGE.NAME + ".PARAM_";
		public static final String ACTION_MICROPHONE_UPDATE = PACKAGE.NAME + ".ACTION_MICROPHONE_UPDATE";
		public static final String ACTION_SOURCE = ACTION_PARAM + "ACTION_SOURCE";
		public static final String MICROPHONE_ACTION = ACTION_PARAM + "MICROPHONE_ACTION";
		public static final String PARAM_UPDATE_STATUS = ACTION_PARAM + "UPDATE_STATUS";

		public static final String PARAM_ACOSTICS_BALANCE_LEFT = "paramAcosticsBalanceLeft";
		public static final String PARAM_ACOSTICS_BALANCE_RIGHT = "paramAcosticsBalanceRight";
		public static final String PARAM_ACOSTICS_SWAP = "paramAcosticsSwap";
		public static final String PARAM_AUTO_HIDE_CONTROLS = "prefAutoHideControls";
		public static final String PARAM_BUFFER_AUTO = "paramBufferAuto";
		public static final String PARAM_BUFFER_SIZE = "paramBufferSize";
		public static final String PARAM_CHANNEL_CONFIG = "paramChannelConfig";
		public static final String PARAM_CHANNEL_IN = "paramChannelIn";
		public static final String PARAM_CHANNEL_OUT = "paramChannelOut";
		public static final String PARAM_EQUALIZER_BAND = "paramEqualizerBand";
		public static final String PARAM_EQUALIZER_LEVEL = "paramEqualizerLevel";
		public static final String PARAM_EQUALIZER_TITLE = "paramEqualizerTitle";
		public static final String PARAM_EQUALIZER_UNIT = "prefEqualizerUnit";
		public static final String PARAM_FOCUS_AUDIO_CALL = "prefFocusAudioCall";
		public static final String PARAM_FOCUS_AUDIO_HEADSET = "prefFocusAudioHeadset";
		public static final String PARAM_FOCUS_AUDIO_MEDIA = "prefFocusAudioMedia";
		public static final String PARAM_FOCUS_AUDIO_SPEAKER = "prefFocusAudioSpeaker";
		public static final String PARAM_FRAG_AUTO = "paramFragAuto";
		public static final String PARAM_GAIN = "paramGain";
		public static final String PARAM_SAMPLE_RATE = "paramSampleRate";
		public static final String PARAM_SAW_CREDITS = "paramSawCredits";
		public static final String PARAM_SAW_RATE_IT = "paramSawRateIt";
		public static final String PARAM_SAW_RESOURCES = "paramSawResources";
		public static final String PARAM_SUPPORTED_RATES_MONO = "paramSupportedRatesMono";
		public static final String PARAM_SUPPORTED_RATES_STEREO = "paramSupportedRatesStereo";
		public static final String PARAM_TOOLBOX_ACOSTICS = "prefToolBoxAcostics";
		public static final String PARAM_TOOLBOX_CHANNEL_IN = "prefToolBoxChannelIn";
		public static final String PARAM_TOOLBOX_CHANNEL_OUT = "prefToolBoxChannelOut";
		public static final String PARAM_TOOLBOX_EQUALIZER = "prefToolBoxEqualizer";
		public static final String PARAM_TOOLBOX_GAIN = "prefToolBoxGain";
		public static final String PARAM_TOOLBOX_RATE = "prefToolBoxRate";
		public static final String PARAM_TOOLBOX_TUNER = "prefToolBoxTuner";
		public static final String PARAM_TUNER_VALUE = "paramTunerValue";
		public static final String PARAM_VOLUME = "paramVolume";
	}

	public static final class VERSIONS {
		public static final int SDK_INT = Build.VERSION.SDK_INT;
	}

	public static final class Default {
		public static final int CHANNEL_IN_DEFAULT = MediaRecorder.AudioSource.DEFAULT;
	}
}
