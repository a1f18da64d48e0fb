/*
 * Answers a plug-in host's condition query by comparing the state in its bundle with
 * MicrophoneService.onAir(). The intent and its inner bundle are scrubbed first. Only a bundle
 * that passes isBundleValid sets a result code; otherwise the result is left as it was.
 */
package com.talvovo.microphone.recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.talvovo.microphone.bundle.BundleScrubber;
import com.talvovo.microphone.bundle.PluginBundleManager;
import com.talvovo.microphone.services.MicrophoneService;

/**
 * Answers the host's condition queries: the bundle's state is the mic_states_query index, 0 for
 * on air and 1 for off air.
 */
public final class PluginQueryReceiver extends BroadcastReceiver {
	public static final int RESULT_CONDITION_SATISFIED = 16;
	public static final int RESULT_CONDITION_UNSATISFIED = 17;

	@Override
	public void onReceive(final Context context, final Intent intent) {
		if (!"com.twofortyfouram.locale.intent.action.QUERY_CONDITION".equals(intent.getAction())) {
			return;
		}

		BundleScrubber.scrub(intent, true);
		final Bundle bundle = intent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
		BundleScrubber.scrub(bundle);

		if (PluginBundleManager.isBundleValid(bundle)) {
			// State 0 asks for on air, and any other value asks for off air. For example, state 1
			// while onAir() is false gives wantOnAir false, the two sides match, and the result is
			// SATISFIED.
			final boolean wantOnAir = 0 == bundle.getInt(PluginBundleManager.BUNDLE_EXTRA_STATE);
			setResultCode(wantOnAir == MicrophoneService.onAir() ? RESULT_CONDITION_SATISFIED : RESULT_CONDITION_UNSATISFIED);
		}
	}
}
