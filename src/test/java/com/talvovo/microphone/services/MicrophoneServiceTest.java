/*
 * Robolectric tests that run the real MicrophoneService against a fake microphone and capture the
 * first audio buffer it plays. Headset plug broadcasts, toggle clicks, call-state changes and
 * start intents drive the service, with MicActivity bound to it. After each step the test checks
 * the static on-air flag, both toggle buttons and the latest toast. setUp fixes the gain and
 * balance preferences that the sample trace in the first test depends on.
 */
package com.talvovo.microphone.services;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.raltania.livemicrophone.R;
import com.talvovo.microphone.EqualizerShadow;
import com.talvovo.microphone.My;
import com.talvovo.microphone.activities.MicActivity;
import com.talvovo.microphone.views.CheckableImageButton;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EqualizerShadow.class)
public class MicrophoneServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * compareAndSet from null keeps only the first buffer played; the atomic reference carries it
	 * from the playing thread to the test thread.
	 */
	private final AtomicReference<byte[]> heard = new AtomicReference<>();
	/**
	 * This is volatile so the fake source's reads see a change made on the test thread.
	 */
	private volatile boolean micFails;
	private MicrophoneService service;
	private CheckableImageButton speak, mic;

	@Before
	public void setUp() {
		// With gain 64 and right balance 0.5, the first test expects the samples doubled and the
		// right channel halved.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt(My.KEYS.PARAM_GAIN, 64)
				.putFloat(My.KEYS.PARAM_ACOSTICS_BALANCE_RIGHT, 0.5f).commit();
		// Every read waits 5 ms, writes three samples at the start of the buffer and reports the
		// full count. Once micFails is set, it reports -3 instead, and the service should end the
		// microphone.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] b, int off, int n, boolean blocking) {
				LockSupport.parkNanos(5_000_000);
				b[off] = 1000;
				b[off + 1] = -1000;
				b[off + 2] = 30000;
				return micFails ? -3 : n;
			}
		});
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> heard.compareAndSet(null, data));
		service = Robolectric.buildService(MicrophoneService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, MicrophoneService.class), service.onBind(null));
		MicActivity activity = Robolectric.buildActivity(MicActivity.class).setup().get();
		speak = activity.findViewById(R.id.button_speak);
		mic = activity.findViewById(R.id.mic_on_off);
	}

	@After
	public void tearDown() {
		// onAir() is static, so each test ends its service here.
		service.onDestroy();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void await(BooleanSupplier done) {
		// This polls at most 500 times, 10 ms apart, which is about five seconds, idling between
		// polls so posted broadcasts arrive. The assert after the loop turns a timeout into a
		// failure.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			LockSupport.parkNanos(10_000_000);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private void plug(int state) {
		// state and microphone both 1 means a plugged headset with a microphone; 0 means
		// unplugged.
		app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state).putExtra("microphone", state));
		idle();
	}

	private void click(CheckableImageButton button) {
		button.performClick();
		idle();
	}

	private void call(int state) {
		shadowOf((TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
		idle();
	}

	private void toggleIntent(int source) {
		// Action 2 is the toggle; the second test below shows that source 0 leaves an off service
		// off while source 1 flips it.
		service.onStartCommand(new Intent().putExtra(My.KEYS.ACTION_SOURCE, source)
				.putExtra(My.KEYS.MICROPHONE_ACTION, 2), 0, 1);
		idle();
	}

	// the service's state and both toggles, which follow its update broadcast
	private void assertOnAir(boolean on) {
		assertEquals(on, MicrophoneService.onAir());
		assertEquals(on, speak.isChecked());
		assertEquals(on, mic.isChecked());
	}

	private void assertToast(int res) {
		assertEquals(app.getString(res), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void toggleWithHeadsetPlaysMicWithGainAndBalanceThenStops() {
		plug(1);
		click(speak);
		assertOnAir(true);
		assertToast(R.string.microphone_started);
		// started, not only bound, so it outlives the activity's binding
		assertEquals(MicrophoneService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		await(() -> heard.get() != null);
		short[] out = new short[6];
		// The captured bytes are read as little-endian 16-bit samples, and only the first six are
		// compared.
		ByteBuffer.wrap(heard.get()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(out);
		// gain 64/32 doubles and clips, the right side plays at half volume
		assertArrayEquals(new short[] {2000, 1000, -2000, -1000, 32767, 16383}, out);

		click(mic);
		assertOnAir(false);
		assertToast(R.string.microphone_stopped);
	}

	@Test
	public void withoutHeadsetItRefusesAndStaysOff() {
		// MicActivity asked for RECORD_AUDIO first during its setup.
		assertEquals(android.Manifest.permission.RECORD_AUDIO, shadowOf((MicActivity) speak.getContext()).getLastRequestedPermission().requestedPermissions[0]);
		click(speak);
		assertOnAir(false);
		assertToast(R.string.msg_no_headset);
	}

	@Test
	public void ringingStopsIdleResumesUnplugStops() {
		plug(1);
		click(speak);
		// A ringing call takes the microphone off air, and returning to idle puts it back on air.
		call(TelephonyManager.CALL_STATE_RINGING);
		assertOnAir(false);
		call(TelephonyManager.CALL_STATE_IDLE);
		assertOnAir(true);
		plug(0);
		assertOnAir(false);
	}

	@Test
	public void intentWithActionTwoToggles() {
		plug(1);
		toggleIntent(0);
		assertOnAir(false);
		toggleIntent(1);
		assertOnAir(true);
		toggleIntent(1);
		assertOnAir(false);
		// Toggling off through an intent also makes the service stop itself.
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void microphoneFailingEndsIt() {
		plug(1);
		click(speak);
		micFails = true;
		// The failing read ends the microphone off the main thread, so the test polls until
		// onAir() turns false.
		await(() -> !MicrophoneService.onAir());
		assertOnAir(false);
		assertToast(R.string.microphone_stopped);
	}
}
