/*
 * Checks the plugin edit screen that builds a settings bundle: picking list position 1 and
 * finishing returns RESULT_OK with blurb "Start" and state 1 in the bundle. Picking and then
 * choosing cancel finishes with no result intent. Reopening with the saved bundle checks position
 * 1 again, and the same bundle with one extra unknown key checks nothing.
 */
package com.talvovo.microphone.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.talvovo.microphone.bundle.PluginBundleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PluginEditActivityTest {
	/**
	 * Intent extra that carries the settings bundle both into the screen and back in its result.
	 */
	private static final String BUNDLE = "com.twofortyfouram.locale.intent.extra.BUNDLE";

	private static PluginEditSettingActivity open(Bundle b) {
		Intent i = new Intent().putExtra(BUNDLE, b);
		return Robolectric.buildActivity(PluginEditSettingActivity.class, i).setup().get();
	}

	private static ListView list(Activity a) {
		return a.findViewById(android.R.id.list);
	}

	@Test
	public void pickStartSavesCancelDoesNotReopenChecks() {
		PluginEditSettingActivity a = open(null);
		shadowOf(list(a)).performItemClick(1);
		a.finish();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Intent r = shadowOf(a).getResultIntent();
		assertEquals("Start", r.getStringExtra("com.twofortyfouram.locale.intent.extra.BLURB"));
		Bundle b = r.getBundleExtra(BUNDLE);
		assertEquals(1, b.getInt(PluginBundleManager.BUNDLE_EXTRA_STATE));

		PluginEditSettingActivity c = open(null);
		shadowOf(list(c)).performItemClick(2);
		// Cancel finishes with no result intent, so the pick at position 2 is dropped.
		shadowOf(c).clickMenuItem(PluginAbstractActivity.MENU_CANCEL);
		assertTrue(c.isFinishing());
		assertNull(shadowOf(c).getResultIntent());

		// The bundle saved by the first run restores its choice at position 1.
		assertEquals(1, list(open(b)).getCheckedItemPosition());
		// a foreign key makes the bundle invalid
		b.putString("x", "y");
		assertEquals(ListView.INVALID_POSITION, list(open(b)).getCheckedItemPosition());
	}
}
