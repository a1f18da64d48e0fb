/*
 * Robolectric tests that drive SettingsActivity, alone and alongside MicActivity and a bound
 * MicrophoneService, then check what each preference change or lifecycle step leaves behind. setUp
 * builds a fresh settings activity for every test, and click() finds and taps preference rows in
 * that activity's list. Work posted to the main looper only runs when idle() or idleFor() is
 * called, so assertions about dialogs, bindings and resumes come after an idle.
 */
package com.talvovo.microphone.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.View;
import android.widget.ListView;

import com.raltania.livemicrophone.R;
import com.talvovo.microphone.EqualizerShadow;
import com.talvovo.microphone.MySettings;
import com.talvovo.microphone.services.MicrophoneService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * EqualizerShadow is installed for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EqualizerShadow.class)
public class SettingsActivityTest {
	/**
	 * This is rebuilt per test by setUp, so preference clicks made in one test start from a new
	 * activity in the next.
	 */
	private SettingsActivity mSettings;

	@Before
	public void setUp() {
		// setup() runs create, start, resume and makes the activity visible, so the dialog it
		// shows is the latest dialog when a test begins.
		mSettings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	// clicks the row of the preference with this key, or Credits for 0
	private void click(int key) {
		ListView l = mSettings.getListView();
		// The loop does not stop at a match, so every row that matches is clicked, including each
		// row that carries an intent when the key is 0.
		for (int i = 0; i < l.getCount(); i++) {
			Preference p = (Preference) l.getItemAtPosition(i);
			// Android resource ids are never 0, so 0 cannot collide with a real key string
			// resource.
			if (key == 0 ? p.getIntent() != null : mSettings.getString(key).equals(p.getKey())) {
				// A null view is enough here, because the list's item-click handler works from the
				// position and id.
				l.performItemClick(null, i, i);
			}
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void toolOffAndMediaFocusTakeEffectOnResume() {
		Application app = RuntimeEnvironment.getApplication();
		MicrophoneService s = Robolectric.buildService(MicrophoneService.class).create().get();
		// The MicActivity built next gets this service instance's binder when it binds, so the
		// field read at the end belongs to the same object.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MicrophoneService.class), s.onBind(null));
		ActivityController<MicActivity> mic = Robolectric.buildActivity(MicActivity.class).setup();
		MicActivity m = mic.get();
		idle();
		View gain = m.findViewById(R.id.button_gain);
		assertTrue(gain.isShown());
		shadowOf(m).clickMenuItem(R.id.menu_settings);
		assertEquals(SettingsActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		// The activity is paused before the preferences change, so resume() is the point where it
		// has to re-read them.
		mic.pause();
		// The asserts below expect both tool buttons to go from shown to gone, and media focus to
		// end up enabled.
		click(R.string.key_prefToolBoxGain);
		click(R.string.key_prefToolBoxEqualizer);
		click(R.string.key_prefFocusAudioMedia);
		mic.resume();
		idle();
		assertEquals(View.GONE, gain.getVisibility());
		assertEquals(View.GONE, m.findViewById(R.id.button_equalizer).getVisibility());
		// The field is read by reflection, so renaming it breaks this test only at run time.
		assertTrue(ReflectionHelpers.<Boolean>getField(s, "mFocusAudioMediaEnabled"));
	}

	@Test
	public void adNoFillClearsLoadingDialog() {
		ProgressDialog d = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("Loading Ads..", shadowOf(d).getMessage().toString());
		assertTrue(d.isShowing());
		// This advances the clock by two seconds and runs the no-fill callback that the stub
		// interstitials post to the main looper, along with any work delayed up to then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(d.isShowing());
	}

	@Test
	public void leavingBeforeTheAdClearsLoadingDialog() {
		// A second activity is built so its lifecycle can end without touching mSettings, and its
		// own loading dialog becomes the latest dialog.
		ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class).setup();
		Dialog d = ShadowDialog.getLatestDialog();
		// The looper is not idled first, so the activity is destroyed before the posted no-fill
		// callback has run.
		c.pause().stop().destroy();
		assertFalse(d.isShowing());
	}

	@Test
	public void unitSummaryFollowsChoice() {
		ListPreference u = (ListPreference) mSettings.findPreference(mSettings.getString(R.string.key_prefEqualizerUnit));
		assertEquals("Decibels (dB)", u.getSummary().toString());
		click(R.string.key_prefEqualizerUnit);
		idle();
		// Item 1 is the second entry; choosing it should store "mb" and show it as "Millibels
		// (mB)".
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
		idle();
		assertEquals("Millibels (mB)", u.getSummary().toString());
		assertEquals("mb", new MySettings(mSettings).getEqualizerUnit());
	}

	@Test
	public void creditsRowOpensItsUrl() {
		click(0);
		Intent credits = shadowOf(mSettings).getNextStartedActivity();
		DynamicListActivity a = Robolectric.buildActivity(DynamicListActivity.class, credits).setup().get();
		ListView l = a.getListView();
		// Position 2 is the third row, and it must open entry 2 of credit_urls, so the rows and
		// the array line up by index.
		shadowOf(l).performItemClick(2);
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(a.getResources().getStringArray(R.array.credit_urls)[2], view.getDataString());
		// no browser: nothing starts, nothing throws
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(l).performItemClick(2);
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
