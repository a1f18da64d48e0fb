package com.talvovo.microphone.bundle;

import android.content.Intent;
import android.os.Bundle;

/**
 * Guards against extras that can't be read, such as a Serializable or Parcelable of a class this
 * app doesn't have, which would otherwise throw when a value is first read.
 */
public final class BundleScrubber {

	private BundleScrubber() {
	}

	/**
	 * Scrubs the intent's extras.
	 * @param nullIsSafe what a null intent or missing extras give
	 * @return true when the extras are safe to read
	 */
	public static boolean scrub(final Intent intent, final boolean nullIsSafe) {
		if (null == intent) {
			return nullIsSafe;
		}

		final Bundle extras = intent.getExtras();
		if (null == extras) {
			return nullIsSafe;
		}

		if (scrub(extras)) {
			return true;
		}

		// getExtras() returned a copy, so the intent's own extras are emptied too.
		intent.replaceExtras(new Bundle());
		return false;
	}

	/**
	 * Reads every value once. A bundle that fails is cleared.
	 * @return true when the bundle is safe to read; false when it is null
	 */
	@SuppressWarnings("deprecation")
	public static boolean scrub(final Bundle bundle) {
		if (null == bundle) {
			return false;
		}

		try {
			for (final String key : bundle.keySet()) {
				bundle.get(key);
			}
		} catch (RuntimeException e) {
			bundle.clear();
			return false;
		}

		return true;
	}
}
