package com.talvovo.microphone.herlpers;

import android.app.Activity;

/**
 * Activity transition helper.
 */
public final class AnimHelper {

	private AnimHelper() {
	}

	/**
	 * Sets the enter and exit animations of the activity's next transition.
	 */
	public static void overridePendingTransition(final Activity activity, final int enterAnim, final int exitAnim) {
		activity.overridePendingTransition(enterAnim, exitAnim);
	}
}
