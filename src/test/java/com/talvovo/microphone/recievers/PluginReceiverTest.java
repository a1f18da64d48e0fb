/*
 * Robolectric tests that broadcast host-style FIRE_SETTING and QUERY_CONDITION intents, each
 * carrying a bundle, at the plugin receiver. A valid fire bundle makes the receiver start
 * MicrophoneService with the bundle's action. The query's result code then follows
 * MicrophoneService.onAir(). A bundle the receiver rejects starts nothing and leaves the query's
 * initial code in place. BundleScrubber empties a bundle it cannot unparcel.
 */
package com.talvovo.microphone.recievers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;

import com.talvovo.microphone.EqualizerShadow;
import com.talvovo.microphone.My;
import com.talvovo.microphone.bundle.BundleScrubber;
import com.talvovo.microphone.bundle.PluginBundleManager;
import com.talvovo.microphone.services.MicrophoneService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


@RunWith(RobolectricTestRunner.class)
@Config(shadows = EqualizerShadow.class)
public class PluginReceiverTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private static Intent host(String action, Bundle b) {
		return new Intent("com.twofortyfouram.locale.intent.action." + action)
				.putExtra("com.twofortyfouram.locale.intent.extra.BUNDLE", b);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	// the host's ordered query; 18 (unknown) stays when unanswered
	private int query(Bundle b) {
		// A one-element array lets the anonymous receiver hand its result back to this method.
		final int[] code = {0};
		// The final receiver runs after every other receiver, so it sees the result code the
		// plugin receiver set, or the initial 18 if none set one.
		app.sendOrderedBroadcast(host("QUERY_CONDITION", b), null, new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent i) {
				code[0] = getResultCode();
			}
		}, null, 18, null, null);
		// Ordered delivery, including the final receiver, happens only when the looper idles;
		// without this, code[0] would still read 0.
		idle();
		return code[0];
	}

	@Test
	public void fireStartsMicrophoneAndQueryFollowsOnAir() {
		// A wired headset is reported through AudioManager before the service starts.
		app.getSystemService(AudioManager.class).setWiredHeadsetOn(true);
		app.sendBroadcast(host("FIRE_SETTING", PluginBundleManager.generateBundle(app, 1)));
		idle();
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(1, start.getIntExtra(My.KEYS.MICROPHONE_ACTION, 0));
		// startCommand delivers the receiver's intent with action 1, which puts the service on
		// air.
		MicrophoneService s = Robolectric.buildService(MicrophoneService.class, start).create().startCommand(0, 1).get();
		assertTrue(MicrophoneService.onAir());
		Bundle on = PluginBundleManager.generateBundle(app, 0);
		// The same query bundle answers 16 while on air and 17 after the stop below.
		assertEquals(16, query(on));
		s.stopMicrophone(false);
		assertEquals(17, query(on));

		// This bundle lacks the keys the plugin bundle carries, so the receiver should ignore it.
		Bundle bad = new Bundle();
		bad.putString("x", "y");
		app.sendBroadcast(host("FIRE_SETTING", bad));
		idle();
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(18, query(bad));
		// a value whose class the loader lacks can't be read: scrub fails and clears
		bad.putParcelable("p", new Intent());
		Parcel p = Parcel.obtain();
		p.writeBundle(bad);
		// Rewinding to 0 lets the bundle be read back from the start of what was just written.
		p.setDataPosition(0);
		// A ClassLoader with a null parent delegates only to the bootstrap loader.
		bad = p.readBundle(new ClassLoader(null) {});
		assertFalse(BundleScrubber.scrub(bad));
		assertTrue(bad.isEmpty());
	}
}
