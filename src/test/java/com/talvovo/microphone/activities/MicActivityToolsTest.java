/*
 * Exercises MicActivity's tool buttons against a real MicrophoneService. start() commits four
 * toolbox preferences, creates the service and registers its binder so the activity binds to that
 * instance, then sets up the activity and drains the main looper. Each test clicks a tool button,
 * works its popup and checks three places that must agree: the button's tool_content text, a new
 * MySettings, and the service's private fields read by reflection. Tests that go on air wait for
 * the service's audio thread with await, which parks and idles the main looper so the thread's
 * posts are delivered.
 */
package com.talvovo.microphone.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.audiofx.Equalizer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import com.raltania.livemicrophone.R;
import com.talvovo.microphone.EqualizerShadow;
import com.talvovo.microphone.My;
import com.talvovo.microphone.MySettings;
import com.talvovo.microphone.bundle.EqualizerBand;
import com.talvovo.microphone.bundle.EqualizerBands;
import com.talvovo.microphone.services.MicrophoneService;
import com.talvovo.microphone.views.ToolCheckBox;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;

/**
 * EqualizerShadow supplies the equalizer tool's bands, a -1500..1500 range and presets named "P0"
 * and "P1".
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EqualizerShadow.class)
public class MicActivityToolsTest {
	private Application app;
	private MicrophoneService service;
	private ActivityController<MicActivity> ctl;
	private MicActivity a;
	private AudioManager am;

	@Before
	public void start() {
		app = RuntimeEnvironment.getApplication();
		SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(app).edit();
		for (String k : new String[] { My.KEYS.PARAM_TOOLBOX_RATE, My.KEYS.PARAM_TOOLBOX_CHANNEL_IN,
				My.KEYS.PARAM_TOOLBOX_CHANNEL_OUT, My.KEYS.PARAM_TOOLBOX_TUNER }) e.putBoolean(k, true);
		// commit writes synchronously, so the values are stored before the activity is built.
		e.commit();
		service = Robolectric.buildService(MicrophoneService.class).create().get();
		// Any bindService to the service component gets this instance's binder, so svc() sees the
		// state the activity sets.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, MicrophoneService.class), service.onBind(new Intent()));
		ctl = Robolectric.buildActivity(MicActivity.class).setup();
		a = ctl.get();
		am = a.getSystemService(AudioManager.class);
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Clicks a tool button and returns its popup's content
	private View popup(int button) {
		a.findViewById(button).performClick();
		// Content of the most recently shown popup, the one the click just opened.
		return shadowOf(app).getLatestPopupWindow().getContentView();
	}

	private String content(int button) {
		// tool_content is found inside the button view; it is the text the button shows for the
		// current value.
		return ((TextView) a.findViewById(button).findViewById(R.id.tool_content)).getText().toString();
	}

	private <T> T svc(String field) {
		// The generic type is not checked, so a field of another type fails only at the cast or
		// unboxing.
		return ReflectionHelpers.getField(service, field);
	}

	private MySettings settings() {
		return new MySettings(a);
	}

	// headset in, speak toggle on
	private void onAir() {
		// Headset plug with state 1 and microphone 1, then the speak button puts the app on air.
		app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1));
		idle();
		a.findViewById(R.id.button_speak).performClick();
		idle();
	}

	private static void key(View v, int code) {
		// Calls onKeyDown directly, without focus or dispatch; the seek bar handles the arrow key
		// itself.
		v.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
	}

	@Test
	public void gainBarReachesServiceAndSetting() {
		SeekBar bar = popup(R.id.button_gain).findViewById(R.id.qa_seek_gain);
		// The bar runs 0..100 from 32; moving it to 50 must update the button text, the stored
		// gain and the service's mGain together.
		assertEquals(100, bar.getMax());
		assertEquals(32, bar.getProgress());
		bar.setProgress(50);
		assertEquals("50dB", content(R.id.button_gain));
		assertEquals(50, settings().getGain());
		assertEquals(50, (int) svc("mGain"));
	}

	@Test
	public void acousticsStereoBalanceAndSwap() {
		View c = popup(R.id.button_acostics);
		// Checking stereo stores channel config 1 in settings and the service, shows "Stereo" and
		// checks the tool button.
		c.findViewById(R.id.qa_chk_stereo).performClick();
		assertEquals(1, settings().getChannelConfig());
		assertEquals(1, (int) svc("mChannelConfig"));
		assertEquals("Stereo", content(R.id.button_acostics));
		assertTrue(((ToolCheckBox) a.findViewById(R.id.button_acostics)).isChecked());

		SeekBar left = c.findViewById(R.id.qa_seek_left), right = c.findViewById(R.id.qa_seek_right);
		// One left step takes the left bar from 10 to 9, stored as 0.9; swapping exchanges the
		// bars, left 10 and right 9, and the service's right volume becomes 0.9.
		key(left, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(0.9f, settings().getVolumeLeft(), 1e-6);
		c.findViewById(R.id.qa_chk_swap).performClick();
		assertEquals(10, left.getProgress());
		assertEquals(9, right.getProgress());
		assertEquals(0.9f, (float) svc("mVolumeRight"), 1e-6);
		assertTrue(svc("mSwapped"));
		assertTrue(settings().getAcosticsSwap());
	}

	@Test
	public void equalizerBandPresetAndReset() {
		assertEquals(View.VISIBLE, a.findViewById(R.id.button_equalizer).getVisibility());
		View c = popup(R.id.button_equalizer);
		// View id 1 is the bar for band 0, as the level checked below shows; its tag is the
		// TextView label, "1 dB" for the shadow's starting level of 100.
		SeekBar bar = c.findViewById(1);
		assertEquals(-1500, bar.getMin());
		assertEquals(1500, bar.getMax());
		assertEquals("1 dB", ((TextView) bar.getTag()).getText().toString());
		// One step right takes band 0 from 100 to 250, shown as "2 dB", and the title turns
		// "Custom".
		key(bar, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals("Custom", content(R.id.button_equalizer));
		assertEquals(250, ((EqualizerBands) svc("mEqBands")).bands.get(0).level);
		assertEquals("2 dB", ((TextView) bar.getTag()).getText().toString());

		ViewGroup presets = c.findViewById(R.id.qa_eq_presets);
		// The second preset child is preset 1, titled "P1" by the shadow, and the bar returns to
		// 100.
		presets.getChildAt(1).performClick();
		EqualizerBands eq = svc("mEqBands");
		assertEquals("P1", eq.title);
		assertEquals("P1", content(R.id.button_equalizer));
		assertEquals("P1", settings().getEqualizerTitle(a));
		assertEquals(100, bar.getProgress());

		// Reset shows "Off" and sets every band level in the service to 0.
		c.findViewById(R.id.qa_eq_reset).performClick();
		assertEquals("Off", content(R.id.button_equalizer));
		assertEquals("0 dB", ((TextView) bar.getTag()).getText().toString());
		for (EqualizerBand b : ((EqualizerBands) svc("mEqBands")).bands) assertEquals(0, b.level);
		// a unit changed in the settings relabels the bars on return
		PreferenceManager.getDefaultSharedPreferences(a).edit().putString(My.KEYS.PARAM_EQUALIZER_UNIT, "mb").commit();
		// After pause and resume the reopened popup labels the level with the stored unit, "0 mB".
		ctl.pause().resume();
		c = popup(R.id.button_equalizer);
		assertEquals("0 mB", ((TextView) c.findViewById(1).getTag()).getText().toString());
	}

	// the service's cached bands get the level, and the next session's equalizer gets them
	@Test
	public void equalizerBandMovedOnAirReachesNextSession() {
		onAir();
		// One step on air, then speak off and on to start a new session; the test waits until the
		// helper's mEqualizer is a new instance and reads band 0's 250 there, then stops so the
		// audio thread ends.
		key(popup(R.id.button_equalizer).findViewById(1), KeyEvent.KEYCODE_DPAD_RIGHT);
		a.findViewById(R.id.button_speak).performClick();
		a.findViewById(R.id.button_speak).performClick();
		Object helper = svc("mEqualizerHelper"), first = ReflectionHelpers.getField(helper, "mEqualizer");
		await(() -> ReflectionHelpers.getField(helper, "mEqualizer") != first);
		assertEquals(250, ReflectionHelpers.<Equalizer>getField(helper, "mEqualizer").getBandLevel((short) 0));
		a.findViewById(R.id.button_speak).performClick();
	}

	@Test
	public void rateItemIsStoredAndSent() {
		// Rate items use their rate in Hz as view id; picking 22050 stores it, sends it to the
		// service and shows "22KHz".
		View item = popup(R.id.button_rate).findViewById(22050);
		item.performClick();
		assertEquals(22050, settings().getSampleRate());
		assertEquals(22050, (int) svc("mSampleRate"));
		assertEquals("22KHz", content(R.id.button_rate));
	}

	@Test
	public void inputAndOutputPickers() {
		// Camcorder input stores and sends 5; alarm output stores and sends 4, and the volume
		// bar's max follows the alarm stream's max, checked to differ from the music stream's.
		popup(R.id.button_mics).findViewById(R.id.line_in_camcorder).performClick();
		assertEquals(5, settings().getChannelIn());
		assertEquals(5, (int) svc("mChannelIn"));
		assertEquals("Camcorder", content(R.id.button_mics));

		popup(R.id.button_speakers).findViewById(R.id.line_out_alarm).performClick();
		assertEquals(4, settings().getChannelOut());
		assertEquals(4, (int) svc("mChannelOut"));
		assertEquals("Alarm", content(R.id.button_speakers));
		SeekBar vol = a.findViewById(R.id.seek_volume);
		assertEquals(am.getStreamMaxVolume(AudioManager.STREAM_ALARM), vol.getMax());
		assertNotEquals(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), vol.getMax());
	}

	// on air the recorder reads the picked fragment size; a restart in manual mode reads and plays
	@Test
	public void tunerManualValueReachesRunningAndRestartedMicrophone() {
		AtomicInteger read = new AtomicInteger(-1), heard = new AtomicInteger();
		// Fake recorder input: each read parks about 2 ms and records the requested count n, so
		// read holds the fragment size the loop asks for; returning n reports a full read.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] b, int off, int n, boolean blocking) {
				LockSupport.parkNanos(2_000_000);
				read.set(n);
				return n;
			}
		});
		// Records the length of the last data written to an AudioTrack.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> heard.set(data.length));
		onAir();
		// The size the service chose by itself, before any manual value.
		int auto = service.getFragmentInitalSize();
		awaitEquals(auto, read);

		View c = popup(R.id.button_tuner);
		c.findViewById(R.id.qa_chk_tuner).performClick();
		assertFalse(settings().getFragAuto());
		assertEquals("Manual", content(R.id.button_tuner));
		NumberPicker np = c.findViewById(R.id.qa_np_tuner);
		assertEquals(0, np.getMinValue());
		// Calls the picker's listener directly for a change from 0 to 25; the running loop then
		// reads auto minus a quarter, for example 1000 - 250 = 750.
		shadowOf(np).getOnValueChangeListener().onValueChange(np, 0, 25);
		assertEquals(25, settings().getTunerValue());
		awaitEquals(auto - (int) (auto * 0.25f), read);

		// Speak off, counters reset, then speak on restarts the microphone.
		a.findViewById(R.id.button_speak).performClick();
		read.set(-1);
		heard.set(0);
		a.findViewById(R.id.button_speak).performClick();
		idle();
		// the size sent before the thread exists is 0, "not known yet": the initial size is read
		awaitEquals(auto, read);
		// The restarted session must also play, not only read.
		awaitEquals(4 * auto, heard);
		// Stops on air so the audio thread does not outlive the test.
		a.findViewById(R.id.button_speak).performClick();
	}

	// waits up to 3 s for the loop thread, delivering what it posts to the main thread
	private static void await(BooleanSupplier done) {
		// Up to 300 rounds of 10 ms, about 3 s; on timeout it returns without failing, so callers
		// assert afterwards.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			LockSupport.parkNanos(10_000_000);
			idle();
		}
	}

	private static void awaitEquals(int expected, AtomicInteger actual) {
		await(() -> actual.get() == expected);
		// Asserting after the wait makes a timeout fail with both values shown.
		assertEquals(expected, actual.get());
	}

	@Test
	public void volumeKeptOnNewScreenKeyMovesBarAndStreamThenControlsHideAfterResume() {
		// none stored: a new main screen shows the system volume, and keeps it
		PreferenceManager.getDefaultSharedPreferences(app).edit().remove(My.KEYS.PARAM_VOLUME).commit();
		// The music stream starts at 6 with no stored volume; the new screen's bar shows 6 and the
		// stream stays at 6.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
		ctl = Robolectric.buildActivity(MicActivity.class).setup();
		a = ctl.get();
		SeekBar vol = a.findViewById(R.id.seek_volume);
		assertEquals(6, vol.getProgress());
		assertEquals(6, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		// Volume up through the activity moves the bar, the stream and the stored volume together
		// to 7.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(7, vol.getProgress());
		assertEquals(7, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(7, settings().getVolume(-1));
		// After resume the controls are still visible at CONTROLS_TIME_OUT seconds and invisible
		// one second later.
		ctl.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(MicActivity.CONTROLS_TIME_OUT));
		assertEquals(View.VISIBLE, vol.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.INVISIBLE, vol.getVisibility());
		// stored: a new main screen shows it and sets the stream to it
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
		// The stream was dropped to 2; with 7 stored, the new screen shows 7 and sets the stream
		// back to 7.
		vol = Robolectric.buildActivity(MicActivity.class).setup().get().findViewById(R.id.seek_volume);
		assertEquals(7, vol.getProgress());
		assertEquals(7, am.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void skinPickedShowsOnReturn() {
		ImageView speak = a.findViewById(R.id.button_speak);
		// The speak button starts with mic_white; picking the second skin finishes SkinActivity
		// and the resumed screen shows mic_blue.
		assertEquals(R.drawable.mic_white, shadowOf(speak.getDrawable()).getCreatedFromResId());
		a.findViewById(R.id.skin).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		// The main screen is paused while the skin screen runs and resumed after it finishes, the
		// order Android would use.
		ctl.pause();
		SkinActivity s = Robolectric.buildActivity(SkinActivity.class, next).setup().get();
		ViewGroup list = s.findViewById(R.id.skin_list);
		assertTrue(list.getChildAt(0).isSelected());
		list.getChildAt(1).performClick();
		assertTrue(s.isFinishing());
		ctl.resume();
		assertEquals(R.drawable.mic_blue, shadowOf(speak.getDrawable()).getCreatedFromResId());
	}
}
