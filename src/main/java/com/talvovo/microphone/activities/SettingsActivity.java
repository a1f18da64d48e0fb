/*
 * Preference screen built from R.xml.settings_mic that also loads an interstitial ad on open,
 * covering the wait with a progress dialog. onCreate inflates the preferences, shows the dialog,
 * starts the ad load, and then adjusts preferences through initViews. The ad listener and the
 * timed runnables share the dialog field and dismiss it, and onDestroy dismisses it as well.
 */
package com.talvovo.microphone.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.raltania.livemicrophone.R;

public class SettingsActivity extends PreferenceActivity {
	private InterstitialAd interstitialAd;
	private void initViews() {
		final Resources res = getResources();
		// Below API level 8, the media audio-focus option, the equalizer screen and the toolbox
		// equalizer entry are removed, and nothing else is wired up.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			
			PreferenceCategory nCat = (PreferenceCategory) findPreference(res.getString(R.string.key_prefFocusAudio));
			nCat.removePreference(findPreference(res.getString(R.string.key_prefFocusAudioMedia)));
			// remove the equalizer
			this.getPreferenceScreen()
					.removePreference(
							findPreference(res.getString(R.string.key_prefEqualizer)));

			nCat = (PreferenceCategory) findPreference(res.getString(R.string.key_prefToolBox));
			nCat.removePreference(findPreference(res
					.getString(R.string.key_prefToolBoxEqualizer)));
			return ;
		}
		
		final ListPreference eqPref = (ListPreference) this.findPreference(res.getString(R.string.key_prefEqualizerUnit));
		// The summary starts as the label of the current value and is replaced on each change.
		eqPref.setSummary(eqPref.getEntry());
		eqPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange (Preference p, Object newValue) 
			{
				// update the summary
				final ListPreference uv = (ListPreference) p;
				// Maps the new stored value to its index among the entry values and shows the
				// label at that index; for example, value "1" in entry values {"0","1"} shows the
				// second label. Returning true lets the change be saved.
				uv.setSummary(uv.getEntries()[uv.findIndexOfValue(newValue.toString())]);
				return true;
			}});
	}

	public static void show(final Context context) {
		context.startActivity(new Intent(context, SettingsActivity.class));
	}
	private ProgressDialog dialog;
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.addPreferencesFromResource(R.xml.settings_mic);
		// The progress dialog is dismissed after 5 s in any case, or earlier once an ad loads or
		// the screen is destroyed.
		dialog = new ProgressDialog(this,R.style.FbAdDialogStyle);
		dialog.setMessage("Loading Ads..");
		dialog.show();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				dialog.dismiss();
			}
		},5000);

		showFbFullAd();
		// initViews runs after addPreferencesFromResource because findPreference needs the
		// inflated hierarchy.
		initViews();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps the dialog window from outliving the activity.
		dialog.dismiss();
		super.onDestroy();
	}
	private void showFbFullAd() {
		this.interstitialAd = new InterstitialAd(this, getString(R.string.fb_inter));
		this.interstitialAd.setAdListener(new InterstitialAdListener() {
			public void onInterstitialDisplayed(Ad ad) {
			}
			public void onInterstitialDismissed(Ad ad) {

			}
			public void onError(Ad ad, AdError adError) {
				// When a load fails, the dialog is dismissed two seconds later and no ad is shown.
				Log.i("hr", "onError:n " + adError.getErrorCode() + " " + adError.getErrorMessage());
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
					}
				},2000);
			}
			public void onAdLoaded(Ad ad) {
				// The ad is shown only if it still exists and reports itself loaded; otherwise
				// nothing happens here, and the dialog waits for its timed dismissal.
				if (SettingsActivity.this.interstitialAd == null || !SettingsActivity.this.interstitialAd.isAdLoaded()) {
				} else {
					dialog.dismiss();
					SettingsActivity.this.interstitialAd.show();

				}

			}
			public void onAdClicked(Ad ad) {
			}
			public void onLoggingImpression(Ad ad) {
			}
		});

		this.interstitialAd.loadAd();
	}
}
