package com.talvovo.microphone.recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.talvovo.microphone.My;
import com.talvovo.microphone.bundle.BundleScrubber;
import com.talvovo.microphone.bundle.PluginBundleManager;
import com.talvovo.microphone.services.MicrophoneService;

/**
 * Runs the plug-in action the host fires: the bundle's state (mic_states_fire index) is the
 * MICROPHONE_ACTION code MicrophoneService.processIntent reads.
 */
public final class PluginFireReceiver extends BroadcastReceiver {
	/** ACTION_SOURCE of intents sent by the plug-in; processIntent ignores 0. */
	public static final int ACTION_SOURCE_PLUGIN = 1;

	@Override
	public void onReceive(final Context context, final Intent intent) {
		if (!"com.twofortyfouram.locale.intent.action.FIRE_SETTING".equals(intent.getAction())) {
			return;
		}

		BundleScrubber.scrub(intent, true);
		final Bundle bundle = intent.getBundleExtra("com.twofortyfouram.locale.intent.extra.BUNDLE");
		BundleScrubber.scrub(bundle);

		if (PluginBundleManager.isBundleValid(bundle)) {
			context.startService(new Intent(context, MicrophoneService.class)
					.putExtra(My.KEYS.ACTION_SOURCE, ACTION_SOURCE_PLUGIN)
					.putExtra(My.KEYS.MICROPHONE_ACTION, bundle.getInt(PluginBundleManager.BUNDLE_EXTRA_STATE)));
		}
	}
}
