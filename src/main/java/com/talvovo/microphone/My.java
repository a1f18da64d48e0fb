/*
 * Gathers the app's constants: intent action names, preference keys, the running SDK level and the
 * default recording source. It also holds QAction, which builds and refreshes QuickAction popups
 * for gain, acoustics, equalizer, sample rate, input and output lines and the tuner. Most init
 * methods inflate a content layout, wire the caller's listeners and then call the matching update
 * method, so icons and values are set in one place. Update methods look views up by id inside the
 * popup's content, so each must only receive a popup its own init built.
 */
package com.talvovo.microphone;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import com.raltania.livemicrophone.R;
import com.talvovo.microphone.bundle.EqualizerBand;
import com.talvovo.microphone.bundle.EqualizerBands;
import com.talvovo.microphone.views.QuickAction;

import java.util.List;

/**
 * The application's constants: package name, intent and preference keys, SDK level and defaults.
 */
public final class My {

	/**
	 * Prefix for the intent strings in KEYS.
	 */
	public static final class PACKAGE {
		public static final String NAME = "com.talvovo.microphone";
	}

	/**
	 * Keys the settings screen writes have the same text as their R.string.key_pref* values.
	 */
	public static final class KEYS {
		/**
		 * Example: ACTION_SOURCE below becomes "com.talvovo.microphone.PARAM_ACTION_SOURCE".
		 */
		public static final String ACTION_PARAM = PACKAGE.NAME + ".PARAM_";
		/**
		 * Unlike the next three, this name takes the package prefix directly, not ACTION_PARAM.
		 */
		public static final String ACTION_MICROPHONE_UPDATE = PACKAGE.NAME + ".ACTION_MICROPHONE_UPDATE";
		public static final String ACTION_SOURCE = ACTION_PARAM + "ACTION_SOURCE";
		public static final String MICROPHONE_ACTION = ACTION_PARAM + "MICROPHONE_ACTION";
		public static final String PARAM_UPDATE_STATUS = ACTION_PARAM + "UPDATE_STATUS";

		/**
		 * From here the keys carry no package prefix and are used exactly as written.
		 */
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
		/**
		 * Read once, when the class is initialised.
		 */
		public static final int SDK_INT = Build.VERSION.SDK_INT;
	}

	public static final class Default {
		/**
		 * The MediaRecorder.AudioSource the recorder uses when none is chosen.
		 */
		public static final int CHANNEL_IN_DEFAULT = MediaRecorder.AudioSource.DEFAULT;
	}

	/**
	 * Builds the main screen's tool popups. A content popup keeps its controls; the update calls
	 * refresh an existing popup (icons after a skin change, values after a swap or preset).
	 */
	public static final class QAction {

		/** The tuner's highest value, in percent off the initial fragment size. */
		private static final int TUNER_MAX = 90;

		/**
		 * LINES_IN and LINES_IN_TITLES are parallel, and initLines pairs them by index. Adding or
		 * reordering a line means changing both arrays at the same position.
		 */
		private static final int[] LINES_IN = { R.id.line_in_mic, R.id.line_in_call,
				R.id.line_in_camcorder, R.id.line_in_voice, R.id.line_in_default };
		private static final int[] LINES_IN_TITLES = { R.string.line_in_mic, R.string.line_in_call,
				R.string.line_in_camcorder, R.string.line_in_voice, R.string.line_in_default };

		/**
		 * Parallel to LINES_OUT_TITLES by index, like the input pair above.
		 */
		private static final int[] LINES_OUT = { R.id.line_out_voice, R.id.line_out_system,
				R.id.line_out_ring, R.id.line_out_music, R.id.line_out_alarm,
				R.id.line_out_notification };
		private static final int[] LINES_OUT_TITLES = { R.string.line_out_voice,
				R.string.line_out_system, R.string.line_out_ring, R.string.line_out_music,
				R.string.line_out_alarm, R.string.line_out_notification };

		/**
		 * Inflated with no parent, so the view gets no layout params until the popup takes it
		 * through setContentView.
		 */
		private static View inflate(Context c, int layout) {
			return LayoutInflater.from(c).inflate(layout, null);
		}

		/**
		 * Only for popups with a content view. The content layout must contain R.id.qa_icon, or
		 * findViewById returns null and the cast call fails.
		 */
		private static void setIcon(QuickAction qa, int icon) {
			((ImageView) qa.getContentView().findViewById(R.id.qa_icon)).setImageResource(icon);
		}

		// Gain

		public static QuickAction initGain(Context c, int max, int gain,
				SeekBar.OnSeekBarChangeListener listener, MySkins skins) {
			QuickAction qa = new QuickAction(c);
			View content = inflate(c, R.layout.tools_qa_gain);
			SeekBar seek = content.findViewById(R.id.qa_seek_gain);
			// The max is set before the progress because a SeekBar clamps progress to its current
			// max. With the default max of 100, a gain of 200 set first would become 100.
			seek.setMax(max);
			seek.setProgress(gain);
			// The listener is attached only after the initial progress is set, so it does not
			// receive that value.
			seek.setOnSeekBarChangeListener(listener);
			qa.setContentView(content);
			// The icon is set through the update method, so a skin change and the first build take
			// the same path.
			updateGain(c, qa, skins);
			return qa;
		}

		public static void updateGain(Context c, QuickAction qa, MySkins skins) {
			// The icon depends only on the skins, not on the current gain.
			setIcon(qa, skins.getGain());
		}

		// Acoustics

		/**
		 * The balance bars work in tenths: 10 is full volume on that side.
		 */
		public static QuickAction initAcostics(Context c, boolean stereo,
				View.OnClickListener balanceListener, boolean swapped,
				View.OnClickListener swapListener, float left, float right,
				SeekBar.OnSeekBarChangeListener leftListener,
				SeekBar.OnSeekBarChangeListener rightListener, MySkins skins) {
			QuickAction qa = new QuickAction(c);
			View content = inflate(c, R.layout.tools_qa_acostics);

			CheckBox chkStereo = content.findViewById(R.id.qa_chk_stereo);
			chkStereo.setChecked(stereo);
			chkStereo.setOnClickListener(balanceListener);

			CheckBox chkSwap = content.findViewById(R.id.qa_chk_swap);
			chkSwap.setChecked(swapped);
			chkSwap.setOnClickListener(swapListener);

			SeekBar seekLeft = content.findViewById(R.id.qa_seek_left);
			SeekBar seekRight = content.findViewById(R.id.qa_seek_right);
			// A max of 10 gives tenths, so a volume of 0.5 shows as progress 5.
			seekLeft.setMax(10);
			seekRight.setMax(10);
			seekLeft.setOnSeekBarChangeListener(leftListener);
			// These listeners are attached before updateAcostics sets the progress, so they
			// receive the initial values with fromUser false.
			seekRight.setOnSeekBarChangeListener(rightListener);

			qa.setContentView(content);
			// The left and right values are applied here, together with the icon.
			updateAcostics(c, qa, left, right, skins);
			return qa;
		}

		public static void updateAcostics(Context c, QuickAction qa, float left, float right,
				MySkins skins) {
			setIcon(qa, skins.getAcoustics());
			CheckBox chkSwap = qa.getContentView().findViewById(R.id.qa_chk_swap);
			// The swap box's current state is passed back in, so a skin refresh keeps whatever
			// swap state the popup shows.
			updateSeekAcostics(c, qa, chkSwap.isChecked(), left, right);
		}

		public static void updateSeekAcostics(Context c, QuickAction qa, boolean swapped,
				float left, float right) {
			View content = qa.getContentView();
			((CheckBox) content.findViewById(R.id.qa_chk_swap)).setChecked(swapped);
			((SeekBar) content.findViewById(R.id.qa_seek_left)).setProgress(Math.round(left * 10f));
			((SeekBar) content.findViewById(R.id.qa_seek_right)).setProgress(Math.round(right * 10f));
		}

		// Equalizer

		/**
		 * One bar per band (id band + 1, range the band's millibels), a button per preset whose
		 * tag is its index as text, and a reset button.
		 */
		public static QuickAction initEquallizer(Context c, EqualizerBands bands,
				SeekBar.OnSeekBarChangeListener listener, String[] presets,
				View.OnClickListener presetsListener, View.OnClickListener resetListener,
				MySkins skins) {
			QuickAction qa = new QuickAction(c);
			View content = inflate(c, R.layout.tools_qa_equalizer);

			ViewGroup presetsBox = content.findViewById(R.id.qa_eq_presets);
			// Presets are added in array order. The tag is the index as text, so the third preset
			// carries "2" and the listener must parse a String.
			for (int i = 0; i < presets.length; i++) {
				Button preset = new Button(c);
				preset.setText(presets[i]);
				preset.setTag(String.valueOf(i));
				preset.setOnClickListener(presetsListener);
				presetsBox.addView(preset);
			}
			content.findViewById(R.id.qa_eq_reset).setOnClickListener(resetListener);

			qa.setContentView(content);
			// The band bars are built only by updateEqualizer, so the first build and later
			// refreshes share that code.
			updateEqualizer(c, qa, bands, listener, presets, skins);
			return qa;
		}

		/**
		 * Rebuilds the band bars, so a changed unit shows in their labels.
		 */
		public static void updateEqualizer(Context c, QuickAction qa, EqualizerBands bands,
				SeekBar.OnSeekBarChangeListener listener, String[] presets, MySkins skins) {
			setIcon(qa, skins.getEqualizer());

			ViewGroup box = qa.getContentView().findViewById(R.id.qa_eq_bands);
			// Clearing first keeps repeated updates from adding a second set of rows.
			box.removeAllViews();
			for (EqualizerBand band : bands.bands) {
				// Inflated against box without attaching, so the row gets box's layout params
				// before addView.
				View row = LayoutInflater.from(c).inflate(R.layout.tools_qa_band, box, false);
				((TextView) row.findViewById(R.id.qa_eq_freq)).setText(formatFrequency(band.centerFreq));
				TextView level = row.findViewById(R.id.qa_eq_level);
				// The label starts with the band's current level in the current unit.
				level.setText(formatLevel(bands.unit, band.level));

				SeekBar seek = row.findViewById(R.id.qa_eq_seek);
				// Band 0 gets id 1. updateEqualizerLevels finds each bar by this same band + 1, so
				// the two must change together.
				seek.setId(band.band + 1);
				// The tag lets updateEqualizerLevels reach a bar's label from the bar alone.
				seek.setTag(level);
				// Both limits are set before the progress so a negative level is not clamped. For
				// example, a level of -600 with min still at the default 0 would become 0.
				seek.setMin(band.min);
				seek.setMax(band.max);
				seek.setProgress(band.level);
				// The wrapper keeps the label in step with the bar and forwards each change to the
				// caller's listener.
				seek.setOnSeekBarChangeListener(new BandLabel(level, bands.unit, listener));
				box.addView(row);
			}
		}

		public static void updateEqualizerLevels(Context c, QuickAction qa, EqualizerBands bands) {
			View content = qa.getContentView();
			for (EqualizerBand band : bands.bands) {
				// Relies on the ids that updateEqualizer set, so the popup must have passed
				// through it with the same bands.
				SeekBar seek = content.findViewById(band.band + 1);
				seek.setProgress(band.level);
				((TextView) seek.getTag()).setText(formatLevel(bands.unit, band.level));
			}
		}

		/**
		 * "db" shows decibels (millibels / 100), any other unit millibels.
		 */
		static String formatLevel(String unit, int millibels) {
			// Integer division truncates toward zero. With "db", -650 shows as "-6 dB" and 1200 as
			// "12 dB"; with any other unit, 1200 shows as "1200 mB".
			return "db".equals(unit) ? (millibels / 100) + " dB" : millibels + " mB";
		}

		/**
		 * The centre frequency comes in milliHertz.
		 */
		static String formatFrequency(int milliHertz) {
			// Example: 60000 mHz gives 60 Hz.
			int hz = milliHertz / 1000;
			// From 1000 Hz up, whole kilohertz are shown, truncated: 14000 Hz shows as "14 kHz"
			// and 1500 Hz as "1 kHz".
			return hz >= 1000 ? (hz / 1000) + " kHz" : hz + " Hz";
		}

		/**
		 * Keeps a band's level label in step with its bar, then passes the change on.
		 */
		static class BandLabel implements SeekBar.OnSeekBarChangeListener {
			private final TextView mLevel;
			private final String mUnit;
			private final SeekBar.OnSeekBarChangeListener mListener;

			BandLabel(TextView level, String unit, SeekBar.OnSeekBarChangeListener listener) {
				mLevel = level;
				mUnit = unit;
				mListener = listener;
			}

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The label is set before forwarding, so the caller's listener runs after the text
				// already shows the new level.
				mLevel.setText(formatLevel(mUnit, progress));
				mListener.onProgressChanged(seekBar, progress, fromUser);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
				mListener.onStartTrackingTouch(seekBar);
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
				mListener.onStopTrackingTouch(seekBar);
			}
		}

		// Sample rate

		/**
		 * Each item's action id is its rate.
		 */
		public static QuickAction initRate(Context c, List<Integer> rates, MySkins skins) {
			QuickAction qa = new QuickAction(c);
			for (int rate : rates) {
				// Example: 44100 gives action id 44100 and the title "44100 Hz". Every item uses
				// the same rate icon.
				qa.addActionItem(rate, rate + " Hz", skins.getRate());
			}
			return qa;
		}

		public static void updateRate(Context c, QuickAction qa, MySkins skins) {
			// Goes by item index, because all rate items share one icon.
			for (int i = 0; i < qa.getActionItemCount(); i++) {
				qa.setActionItemIcon(i, skins.getRate());
			}
		}

		// Input

		public static QuickAction initChannelIn(Context c, MySkins skins) {
			// Each item's action id is a line's view id from LINES_IN.
			return initLines(c, LINES_IN, LINES_IN_TITLES, skins);
		}

		public static void updateChannelIn(Context c, QuickAction qa, MySkins skins) {
			updateLines(qa, skins);
		}

		// Output

		public static QuickAction initChannelOut(Context c, MySkins skins) {
			return initLines(c, LINES_OUT, LINES_OUT_TITLES, skins);
		}

		public static void updateChannelOut(Context c, QuickAction qa, MySkins skins) {
			updateLines(qa, skins);
		}

		/**
		 * One item per line, whose action id is the line's id.
		 */
		private static QuickAction initLines(Context c, int[] lines, int[] titles, MySkins skins) {
			QuickAction qa = new QuickAction(c);
			for (int i = 0; i < lines.length; i++) {
				// The action id is the line's resource id, which getLineIcon later maps back to an
				// icon.
				qa.addActionItem(lines[i], c.getString(titles[i]), getLineIcon(skins, lines[i]));
			}
			return qa;
		}

		private static void updateLines(QuickAction qa, MySkins skins) {
			for (int i = 0; i < qa.getActionItemCount(); i++) {
				// Each item's own action id selects its icon, so icons stay matched after a skin
				// change whatever the item order.
				qa.setActionItemIcon(i, getLineIcon(skins, qa.getActionId(i)));
			}
		}

		/**
		 * line_in_default and any id not listed fall through to the default icon.
		 */
		private static int getLineIcon(MySkins skins, int actionId) {
			switch (actionId) {
			case R.id.line_in_mic:
				return skins.getMic();
			case R.id.line_in_call:
				return skins.getCall();
			case R.id.line_in_camcorder:
				return skins.getCam();
			case R.id.line_in_voice:
				return skins.getVoiceIn();
			case R.id.line_out_voice:
				return skins.getVoiceOut();
			case R.id.line_out_system:
				return skins.getSystem();
			case R.id.line_out_ring:
				return skins.getRing();
			case R.id.line_out_music:
				return skins.getMusic();
			case R.id.line_out_alarm:
				return skins.getAlarm();
			case R.id.line_out_notification:
				return skins.getNotifi();
			default:
				return skins.getDefault();
			}
		}

		// Tuner

		/**
		 * The auto box is checked when the fragment size is automatic; the picker holds the
		 * tuner value, 0..TUNER_MAX.
		 */
		public static QuickAction initFrag(Context c, int tunerValue, boolean fragAuto,
				View.OnClickListener autoListener, NumberPicker.OnValueChangeListener valueListener) {
			QuickAction qa = new QuickAction(c);
			View content = inflate(c, R.layout.tools_qa_tuner);

			CheckBox chkAuto = content.findViewById(R.id.qa_chk_tuner);
			chkAuto.setChecked(fragAuto);
			chkAuto.setOnClickListener(autoListener);

			NumberPicker picker = content.findViewById(R.id.qa_np_tuner);
			picker.setMinValue(0);
			// The limits come before setValue, since the picker keeps its value inside its current
			// range.
			picker.setMaxValue(TUNER_MAX);
			// With wrapping off, scrolling stops at 0 and TUNER_MAX instead of jumping from one
			// end to the other.
			picker.setWrapSelectorWheel(false);
			picker.setValue(tunerValue);
			picker.setOnValueChangedListener(valueListener);

			// Unlike the other content popups, no icon is set here and no update method is called.
			qa.setContentView(content);
			return qa;
		}

		/**
		 * Sets the content again, so the popup is measured anew for the changed screen.
		 */
		public static void updateFrag(Context c, QuickAction qa) {
			qa.setContentView(qa.getContentView());
		}
	}
}
