/*
 * Runs a splash-style menu screen that shows two interstitial ads and a grid of promoted apps,
 * with buttons that lead to the microphone screen, sharing, store rating, more apps and the
 * privacy page. onCreate starts loading an AdMob interstitial, which is shown later when the start
 * button is tapped, and a Facebook interstitial, which is shown as soon as it loads. A progress
 * overlay covers the screen until that ad loads, it fails, or five seconds pass. The app grid is
 * filled either from AppListJSONParser results, routed through OnAppListReceived into Globals, or
 * from JSON cached in preferences when offline. Back opens ExitActivity for a result, and this
 * screen finishes only when that returns RESULT_OK.
 */
package com.raltania.livemicrophone.SplashExit.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.talvovo.microphone.activities.MicActivity;
import com.raltania.livemicrophone.R;
import com.raltania.livemicrophone.SplashExit.Global.Globals;
import com.raltania.livemicrophone.SplashExit.Receiver.NetworkChangeReceiver;
import com.raltania.livemicrophone.SplashExit.adapter.SecondApplistAdapter;
import com.raltania.livemicrophone.SplashExit.modal.AppList;
import com.raltania.livemicrophone.SplashExit.parser.AppListJSONParser;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecondSplashActivity extends AppCompatActivity implements View.OnClickListener, AppListJSONParser.AppListListener {

  private boolean isBackPressed = false;
  private Configuration config;
  /**
   * Content Uri of the most recent shared banner image, set inside share().
   */
  private Uri urishare;
  private com.google.android.gms.ads.InterstitialAd mBaseInterstitialAd;
  private InterstitialAd interstitialAd;
  RecyclerView rvSplashApps;
  RecyclerView.LayoutManager layoutManager;
  private SharedPreferences prefs;
  private SecondApplistAdapter objAppListAdapter;
  private AppListJSONParser objAppListJSONParser;
  /**
   * Request code for ExitActivity; onActivityResult finishes this screen only for this code
   * together with RESULT_OK.
   */
  private final static int REQ_LAST = 3;
  private NetworkChangeReceiver mNetworkBroadcastReceiver;
  private Globals pref;
  private TextView txt_app_name;
  private RelativeLayout ll_Ad_Progress;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(R.layout.activity_second_splash_without_creation);

    prefs = getSharedPreferences("com.raltania.livemicrophone", MODE_PRIVATE);
    config = getBaseContext().getResources().getConfiguration();
    objAppListJSONParser = new AppListJSONParser();
    pref = Globals.getInstance(this);
    // Init must come before load: loadAdmobInterstitial does nothing while mBaseInterstitialAd is
    // still null.
    initAdmobInterstitial();
    loadAdmobInterstitial();
    // The overlay stays visible until the first of three events: this 5 s timer, the Facebook ad
    // loading, or 2 s after a Facebook load error. Hiding it again later does no harm.
    ll_Ad_Progress = findViewById(R.id.ll_Ad_Progress);
    ll_Ad_Progress.setVisibility(View.VISIBLE);

    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        ll_Ad_Progress.setVisibility(View.GONE);
      }
    },5000);
    showFbFullAd();
    txt_app_name = findViewById(R.id.txt_app_name);
    txt_app_name.setTypeface(Globals.setFont(this));
    // rvSplashApps is assigned only here, so setRecyclerView depends on this call having already
    // run.
    setRecyclerViewLayout();
  }

  /**
   * Opens Globals.accountLink with ACTION_VIEW. A null or empty link, or any exception while
   * starting the activity (for example, no app can handle the Uri), shows the same toast instead.
   */
  private void moreapp() {
    try {
      if (Globals.accountLink != null && !Globals.accountLink.equals("")) {
        Uri marketUri = Uri.parse(Globals.accountLink);
        Intent i = new Intent(Intent.ACTION_VIEW, marketUri);
        startActivity(i);
      } else {
        Toast.makeText(this, "Please Check Internet Connenction", Toast.LENGTH_LONG).show();
      }

    } catch (Exception e) {
      Toast.makeText(this, "Please Check Internet Connenction", Toast.LENGTH_LONG).show();
    }
  }

  /**
   * The boolean argument marks which list is requested; OnAppListReceived uses isExit to store or
   * display the result.
   */
  private void requestAppList() {
    objAppListJSONParser.SelectAllApps(SecondSplashActivity.this, "/app_link/skylight_apps_splash/", false);
  }

  private void requestAppListExit() {
    objAppListJSONParser.SelectAllApps(SecondSplashActivity.this, "/app_link/skylight_apps_exit/", true);
  }

  /**
   * Shuffles the given list in place, so a Globals list passed in is reordered too. It then
   * rebuilds a background list with one entry per app, cycling through four backgrounds. The cycle
   * starts from Globals.secondSplashIndex, which keeps its value across calls. Example: the index
   * is 2 and there are 3 apps, giving bg_3, bg_4 and bg_1, and the index ends at 1.
   */
  private void setRecyclerView(ArrayList<AppList> objAppList) {
    Collections.shuffle(objAppList);
    rvSplashApps.setVisibility(View.VISIBLE);
    // Cleared first so the background list's length matches the app count.
    Globals.secondsplashbglist.clear();
    for (int i = 0; i < objAppList.size(); i++) {

      if (Globals.secondSplashIndex == 0) {
        Globals.secondsplashbglist.add(R.mipmap.applist_bg_1);
        Globals.secondSplashIndex = 1;
      } else if (Globals.secondSplashIndex == 1) {
        Globals.secondsplashbglist.add(R.mipmap.applist_bg_2);
        Globals.secondSplashIndex = 2;
      } else if (Globals.secondSplashIndex == 2) {
        Globals.secondsplashbglist.add(R.mipmap.applist_bg_3);
        Globals.secondSplashIndex = 3;
      } else if (Globals.secondSplashIndex == 3) {
        Globals.secondsplashbglist.add(R.mipmap.applist_bg_4);
        Globals.secondSplashIndex = 0;
      }
    }
    // A new adapter is built on each call, replacing any previous one.
    objAppListAdapter = new SecondApplistAdapter(SecondSplashActivity.this, objAppList);
    rvSplashApps.setAdapter(objAppListAdapter);
  }

  private void setRecyclerViewLayout() {
    rvSplashApps = findViewById(R.id.rv_splash_apps);
    rvSplashApps.setHasFixedSize(true);
    // With horizontal orientation the span count of 2 means two rows that scroll sideways.
    layoutManager = new GridLayoutManager(this, 2, GridLayoutManager.HORIZONTAL, false);
    rvSplashApps.setLayoutManager(layoutManager);
  }

  /**
   * Writes the banner as image.png in the external cache, overwriting any earlier copy. It then
   * shares it together with this app's store link through a chooser. Any write failure is rethrown
   * unchecked, so the share intent is never started.
   */
  private void share() {
    Bitmap bm = BitmapFactory.decodeResource(getResources(), R.mipmap.banner);
    File file = new File(getExternalCacheDir() + "/" + "image" + ".png");

    try {
      FileOutputStream fOut = new FileOutputStream(file);
      // PNG is lossless, so the quality value of 100 has no effect.
      bm.compress(Bitmap.CompressFormat.PNG, 100, fOut);
      fOut.flush();
      fOut.close();
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
    Intent intentShare = new Intent(Intent.ACTION_SEND);
    intentShare.setType("image/*");
    intentShare.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
    // API 23+ gets a content Uri from the FileProvider whose authority is the package name plus
    // ".provider". Older versions use a plain file Uri.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      urishare = FileProvider.getUriForFile(SecondSplashActivity.this, getPackageName() + ".provider", file);
    } else {
      urishare = Uri.fromFile(file);
    }
    intentShare.putExtra(Intent.EXTRA_STREAM, urishare);
    startActivity(Intent.createChooser(intentShare, "Share Image using"));
  }

  /**
   * Creates the Facebook interstitial from the fb_inter placement id and starts loading it. The
   * listener shows the ad immediately once it has loaded.
   */
  private void showFbFullAd() {
    interstitialAd = new InterstitialAd(this, getString(R.string.fb_inter));
    InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
      @Override
      public void onInterstitialDisplayed(Ad ad) {

      }

      @Override
      public void onInterstitialDismissed(Ad ad) {

      }

      @Override
      public void onError(Ad ad, AdError adError) {
        // On a load error the overlay is hidden after a 2 s delay.
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            ll_Ad_Progress.setVisibility(View.GONE);
          }
        }, 2000);
      }

      @Override
      public void onAdLoaded(Ad ad) {
        // Shows the ad only if it is still present and reports itself loaded; otherwise the
        // overlay is left to the timers.
        if (interstitialAd == null || !interstitialAd.isAdLoaded()) {
          return;
        }
        ll_Ad_Progress.setVisibility(View.GONE);
        interstitialAd.show();
      }

      @Override
      public void onAdClicked(Ad ad) {

      }

      @Override
      public void onLoggingImpression(Ad ad) {

      }
    };
    interstitialAd.setAdListener(interstitialAdListener);
    interstitialAd.loadAd();
  }

  /**
   * Offline fallback that reads the JSON cached under "splash_json". It expects an object with
   * optional ac_link and privacy_link values and a required data array. A missing data array
   * throws JSONException, which is only logged, so the grid stays unfilled. An empty array also
   * leaves the grid unchanged.
   */
  private void showMoreApps() {
    String registeredDataString = pref.getPrefString(SecondSplashActivity.this, "splash_json");
    if (!TextUtils.isEmpty(registeredDataString)) {
      try {
        JSONObject splashCongig = new JSONObject(registeredDataString);

        // Globals values are replaced only by non-empty strings, so earlier values survive a
        // config that lacks them.
        if (splashCongig.optString("ac_link") != null && !TextUtils.isEmpty(splashCongig.optString("ac_link")))
          Globals.accountLink = splashCongig.optString("ac_link");
        if (splashCongig.optString("privacy_link") != null && !TextUtils.isEmpty(splashCongig.optString("privacy_link")))
          Globals.privacyPolicy = splashCongig.optString("privacy_link");

        JSONArray jsonArray = splashCongig.getJSONArray("data");
        if (jsonArray.length() != 0) {
          ArrayList<AppList> applist = objAppListJSONParser.SetAppListPropertiesFromJSONArray(jsonArray);
          setRecyclerView(applist);
        }

      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * A null list is stored as an empty list. The exit list is only stored for later use, while the
   * splash list is also shown in the grid.
   */
  @Override
  public void OnAppListReceived(ArrayList<AppList> objAppList, boolean isExit) {
    if (isExit) {
      if (objAppList == null) {
        Globals.exitAppList = new ArrayList<>();
      } else {
        Globals.exitAppList = objAppList;
      }

    } else {
      if (objAppList == null) {
        Globals.splashAppList = new ArrayList<>();
      } else {
        Globals.splashAppList = objAppList;
      }
      setRecyclerView(Globals.splashAppList);
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      // The microphone screen is started first. The AdMob interstitial then shows on top if it has
      // loaded, and closing it triggers a reload.
      case R.id.iv_start:
        Intent in = new Intent(getApplicationContext(), MicActivity.class);
        startActivity(in);

        showAdmobIntrestitial();
        break;
      case R.id.iv_share:
        share();

        break;
      case R.id.iv_rate:
        gotoStore();
        break;
      case R.id.iv_more:
        if (Globals.CheckNet(this)) {
          moreapp();
        } else {
          Toast.makeText(this, "Please Check Internet Connenction", Toast.LENGTH_SHORT).show();
        }
        break;
      case R.id.iv_privacy:
        // Needs both a connection and a non-null privacy link; WebActivity is started without
        // extras.
        if (Globals.CheckNet(SecondSplashActivity.this) && Globals.privacyPolicy != null) {
          Intent webactivity = new Intent(SecondSplashActivity.this, WebActivity.class);
          startActivity(webactivity);
        } else {
          Toast.makeText(getApplicationContext(), "Please Check Internet Connection", Toast.LENGTH_SHORT).show();
        }
        break;
    }
  }

  public void gotoStore() {
    Uri marketUri = Uri.parse("market://details?id=" + getPackageName());
    Intent i = new Intent(Intent.ACTION_VIEW, marketUri);
    try {
      startActivity(i);
    } catch (ActivityNotFoundException e) {
      Toast.makeText(this, "Please Check Internet Connenction", Toast.LENGTH_LONG).show();
    }

  }

  /**
   * Most callbacks only call super. onAdClosed reloads so the next showAdmobIntrestitial call can
   * find a fresh ad.
   */
  public void initAdmobInterstitial() {
    mBaseInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
    mBaseInterstitialAd.setAdUnitId(getResources().getString(R.string.admob_inter));
    mBaseInterstitialAd.setAdListener(new AdListener() {
      @Override
      public void onAdClicked() {
        super.onAdClicked();
      }

      @Override
      public void onAdClosed() {
        super.onAdClosed();
        loadAdmobInterstitial();
      }

      @Override
      public void onAdFailedToLoad(int i) {
        super.onAdFailedToLoad(i);
      }

      @Override
      public void onAdImpression() {
        super.onAdImpression();
      }

      @Override
      public void onAdLeftApplication() {
        super.onAdLeftApplication();
      }

      @Override
      public void onAdLoaded() {
        super.onAdLoaded();
      }

      @Override
      public void onAdOpened() {
        super.onAdOpened();
      }
    });
  }

  /**
   * Builds a new default AdRequest on each call, and does nothing before initAdmobInterstitial has
   * run.
   */
  public void loadAdmobInterstitial() {
    if (mBaseInterstitialAd != null) {
      AdRequest adRequest = new AdRequest.Builder().build();
      mBaseInterstitialAd.loadAd(adRequest);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The outer switch is on result code and the inner on request code. Any other combination,
    // such as ExitActivity returning cancelled, leaves this screen open.
    switch (resultCode) {
      case RESULT_OK:
        switch (requestCode) {
          case REQ_LAST:
            setResult(RESULT_OK);
            finish();
            break;
        }
        break;
    }
  }

  /**
   * Back never finishes this screen directly; ExitActivity's result decides through
   * onActivityResult.
   */
  @Override
  public void onBackPressed() {
    Intent i1 = new Intent(SecondSplashActivity.this, ExitActivity.class);
    startActivityForResult(i1, REQ_LAST);
  }

  @Override
  protected void onPause() {
    super.onPause();
    unregisterReceiver(mNetworkBroadcastReceiver); // when broadcast receiver
    // is not used we need
    // to unregister this
  }

  @Override
  protected void onResume() {
    super.onResume();
    // A new receiver is created on each resume, and the onPause unregister pairs with it, so at
    // most one is registered while the screen is in front.
    mNetworkBroadcastReceiver = new NetworkChangeReceiver(this); // initialize
    // broadcast
    // receiver
    // onResume we need
    // to register it
    registerReceiver(mNetworkBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
  }

  /**
   * Online, this requests the splash list and requests the exit list only while the stored exit
   * list is empty. It shows the stored splash list at once if it has entries, otherwise it
   * requests the splash list again. Offline, it falls back to the cached JSON through
   * showMoreApps.
   */
  public void setNetworkdetail() {
    if (Globals.CheckNet(SecondSplashActivity.this)) {

      requestAppList();
      if (Globals.exitAppList.size() <= 0) {
        requestAppListExit();
      }
      if (Globals.splashAppList.size() > 0) {
        setRecyclerView(Globals.splashAppList);
      } else {
        requestAppList();
      }

    } else {
      showMoreApps();
    }
  }

  /**
   * Shows the ad only once it has loaded; otherwise the tap shows nothing extra.
   */
  public void showAdmobIntrestitial() {
    if (mBaseInterstitialAd != null && mBaseInterstitialAd.isLoaded()) {
      mBaseInterstitialAd.show();
    }
  }
}
