package com.talvovo.microphone.bundle;

import android.content.Context;
import android.os.Bundle;

import com.talvovo.microphone.My;

/**
 * Builds and checks the Locale/Tasker plug-in bundle: a single int state, the index the user
 * checked in the edit activity.
 */
public final class PluginBundleManager {
	public static final String BUNDLE_EXTRA_STATE = My.PACKAGE.NAME + ".extra.STATE";

	private PluginBundleManager() {
	}

	/**
	 * @return a bundle holding only the state
	 */
	public static Bundle generateBundle(final Context context, final int state) {
		final Bundle result = new Bundle();
		result.putInt(BUNDLE_EXTRA_STATE, state);
		return result;
	}

	/**
	 * @return true when the bundle holds the int state and no other key
	 */
	@SuppressWarnings("deprecation")
	public static boolean isBundleValid(final Bundle bundle) {
		if (null == bundle) {
			return false;
		}

		if (1 != bundle.keySet().size()) {
			return false;
		}

		return bundle.get(BUNDLE_EXTRA_STATE) instanceof Integer;
	}
}
