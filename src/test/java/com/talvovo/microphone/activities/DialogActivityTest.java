/*
 * Checks DialogActivity's alert path: with an alert id, message and OK button in the intent it
 * shows an AlertDialog with that text, and OK finishes it with DIALOG_RESULT_BUTTON_OK. Without a
 * dialog id, or with no extras at all, the activity already finishes during create. RealShowDialog
 * is installed for the whole class so showDialog(int, Bundle) runs Android's own code instead of
 * Robolectric's.
 */
package com.talvovo.microphone.activities;

import static com.talvovo.microphone.activities.DialogActivity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Reflector;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DialogActivityTest.RealShowDialog.class)
public class DialogActivityTest {
	// Robolectric's showDialog(int, Bundle) calls only onCreateDialog(int): run Android's
	@Implements(Activity.class)
	public static class RealShowDialog extends ShadowActivity {
		/**
		 * The activity this shadow belongs to, injected by Robolectric.
		 */
		@RealObject Activity mReal;

		@Implementation
		protected boolean showDialog(int id, Bundle args) {
			// The @Direct call reaches the real Activity method and skips this shadow, so it does
			// not call itself again.
			return Reflector.reflector(Real.class, mReal).showDialog(id, args);
		}
	}

	@ForType(Activity.class)
	interface Real {
		@Direct boolean showDialog(int id, Bundle args);
	}

	@Test
	public void alertShowsAndOkReturnsOkWithoutIdOrExtrasFinishes() {
		Intent i = new Intent().putExtra(PARAM_DIALOG_ID, DIALOG_ALERT).putExtra(PARAM_DIALOG_MESSAGE, "Hello")
				.putExtra(PARAM_DIALOG_BUTTON_OK_TITLE, "OK").putExtra(PARAM_DIALOG_BUTTON_OK_RESPONSE, true);
		DialogActivity a = Robolectric.buildActivity(DialogActivity.class, i).setup().get();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertFalse(a.isFinishing());
		assertEquals("Hello", shadowOf(d).getMessage().toString());
		// isShown also requires every parent to be visible, not only the message view.
		assertTrue(d.findViewById(android.R.id.message).isShown());
		Button ok = d.getButton(AlertDialog.BUTTON_POSITIVE);
		assertTrue(ok.isShown());
		assertEquals("OK", ok.getText().toString());
		ok.performClick();
		// Runs what the click posted to the main looper before the finish check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
		assertEquals(DIALOG_RESULT_BUTTON_OK, shadowOf(a).getResultCode());

		i.removeExtra(PARAM_DIALOG_ID);
		// Only the id is removed, the other extras stay, yet create alone already finishes the
		// activity.
		assertTrue(Robolectric.buildActivity(DialogActivity.class, i).create().get().isFinishing());
		assertTrue(Robolectric.buildActivity(DialogActivity.class, new Intent()).create().get().isFinishing());
	}
}
