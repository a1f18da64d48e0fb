package com.talvovo.microphone.herlpers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.talvovo.microphone.Logger;

/**
 * Intent launch helper.
 */
public final class IntentHelper {
	private static final Logger l = new Logger(IntentHelper.class);

	private IntentHelper() {
	}

	/**
	 * Opens the link in a browser. Without one nothing happens.
	 */
	public static void launchWeb(final Context context, final Uri uri) {
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} catch (ActivityNotFoundException e) {
			l.e("launchWeb(): no browser", e);
		}
	}
}
