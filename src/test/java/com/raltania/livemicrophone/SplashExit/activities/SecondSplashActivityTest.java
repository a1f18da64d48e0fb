/*
 * Drives SecondSplashActivity through its app-list fetch, its buttons, the back-to-exit dialog and
 * the ad overlay. The shared state is Globals, static fields read by the activities, so setUp
 * empties its lists and links before each test and reports the network as up. A test that needs
 * the app-list server starts it on the port of the app_list_server string, and tearDown stops it.
 * connect sends the connectivity broadcast and pumps the main looper until a test-specific
 * predicate holds, so the fetch and the callbacks it posts finish before assertions run.
 */
package com.raltania.livemicrophone.SplashExit.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import applistserver.AppListServer;
import com.raltania.livemicrophone.R;
import com.raltania.livemicrophone.SplashExit.Global.Globals;
import com.raltania.livemicrophone.SplashExit.modal.AppList;
import com.talvovo.microphone.activities.MicActivity;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeSet;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SecondSplashActivityTest {
  /**
   * Prefix of the store URIs that the rate button and the app cells open; a package name follows
   * "id=".
   */
  private static final String MARKET = "market://details?id=";
  private Application app;
  private AppListServer server;
  /**
   * Kept so a test can pause the first screen before launching a second one.
   */
  private ActivityController<SecondSplashActivity> launched;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    // These fields are static, so values set by one test could reach the next; each is reset to
    // the empty state the tests assume.
    Globals.accountLink = null;
    Globals.privacyPolicy = null;
    Globals.splashAppList = new ArrayList<>();
    Globals.exitAppList = new ArrayList<>();
    online(true);
  }

  @After
  public void tearDown() {
    if (server != null) server.stop();
  }

  private void online(boolean on) {
    // A null active network makes the connectivity manager report no connection, which the offline
    // steps rely on.
    shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(on
        ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
        : null);
  }

  private SecondSplashActivity launch() {
    launched = Robolectric.buildActivity(SecondSplashActivity.class).setup();
    return launched.get();
  }

  /** Sends the connectivity broadcast, runs the main looper until done, then lets late replies land. */
  private RecyclerView connect(SecondSplashActivity a, Predicate<RecyclerView> done) throws InterruptedException {
    RecyclerView rv = a.findViewById(R.id.rv_splash_apps);
    app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    // Up to 200 pumps of about 25 ms, 5 s in all, until the predicate holds, then eight more,
    // about 200 ms, so replies landing just after it turned true are also delivered before the
    // test looks.
    for (int i = 0; i < 200 && !done.test(rv); i++) pump();
    for (int i = 0; i < 8; i++) pump();
    return rv;
  }

  private static void pump() throws InterruptedException {
    // The sleep gives background work time to post; idle then runs everything queued on the main
    // looper.
    Thread.sleep(25);
    shadowOf(getMainLooper()).idle();
  }

  private static TreeSet<String> names(RecyclerView rv) {
    // An exact 2000x400 measure and layout makes the RecyclerView bind a child for each item that
    // fits; the TreeSet makes the comparison ignore order and drops duplicate names.
    rv.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
    rv.layout(0, 0, 2000, 400);
    TreeSet<String> names = new TreeSet<>();
    for (int i = 0; i < rv.getChildCount(); i++)
      names.add(((TextView) rv.getChildAt(i).findViewById(R.id.txt_splash_app_name)).getText().toString());
    return names;
  }

  private Intent next() {
    // Each call removes and returns the next recorded started activity, or null when there is
    // none, so every click's intent is consumed once.
    return shadowOf(app).getNextStartedActivity();
  }

  @Test
  public void serverListFillsGridAndIsKeptForOffline() throws Exception {
    server = AppListServer.start(Uri.parse(app.getString(R.string.app_list_server)).getPort(), new File("stubs/applistserver"));
    SecondSplashActivity a = launch();
    // Waits for one exit app and two splash apps, the counts the stub data yields.
    RecyclerView rv = connect(a, r -> Globals.exitAppList.size() == 1 && Globals.splashAppList.size() == 2);
    TreeSet<String> two = new TreeSet<>(Arrays.asList("Sample Recorder", "Sample Tuner"));
    assertEquals(two, names(rv));
    assertEquals("https://example.com/apps/developer", Globals.accountLink);
    assertEquals("https://example.com/privacy", Globals.privacyPolicy);
    // Opening the first cell sends a store URI whose package begins with com.example.sample.
    rv.getChildAt(0).performClick();
    assertTrue(next().getData().toString().startsWith(MARKET + "com.example.sample"));

    // Second half: server stopped, network off and accountLink cleared, yet a new screen shows the
    // same two apps and the link again, so both were kept from the first fetch somewhere other
    // than Globals.accountLink.
    server.stop();
    server = null;
    online(false);
    Globals.accountLink = null;
    launched.pause();
    // With the index at 2, the two cells take applist_bg_3 and applist_bg_4, as asserted below.
    Globals.secondSplashIndex = 2;
    SecondSplashActivity offline = launch();
    rv = connect(offline, r -> true);
    assertEquals(two, names(rv));
    assertEquals("https://example.com/apps/developer", Globals.accountLink);
    // backgrounds continue the cycle, one per cell in its position
    assertEquals(Arrays.asList(R.mipmap.applist_bg_3, R.mipmap.applist_bg_4), Globals.secondsplashbglist);
    // Each child's background must be the resource at its adapter position in secondsplashbglist,
    // so the match follows position, not child order.
    for (int i = 0; i < 2; i++)
      assertEquals((int) Globals.secondsplashbglist.get(rv.getChildAdapterPosition(rv.getChildAt(i))),
          shadowOf(rv.getChildAt(i).getBackground()).getCreatedFromResId());
  }

  @Test
  public void serverDownLeavesGridEmptyAndLinkButtonsToast() throws Exception {
    SecondSplashActivity a = launch();
    // With no server the test waits only for an adapter; it then holds zero items and no exit apps
    // were stored.
    RecyclerView rv = connect(a, r -> r.getAdapter() != null);
    assertEquals(0, rv.getAdapter().getItemCount());
    assertTrue(Globals.exitAppList.isEmpty());
    for (int id : new int[] {R.id.iv_more, R.id.iv_privacy}) {
      // Reset so getLatestToast sees only this click's toast; with no link loaded, the more and
      // privacy buttons start nothing and show a toast instead.
      ShadowToast.reset();
      a.findViewById(id).performClick();
      assertNull(next());
      assertNotNull(ShadowToast.getLatestToast());
    }
  }

  @Test
  public void buttonsSendTheirIntents() {
    // Links are set before launch so the more and privacy buttons have targets.
    Globals.accountLink = "https://example.com/more";
    Globals.privacyPolicy = "https://example.com/policy";
    SecondSplashActivity a = launch();
    a.findViewById(R.id.iv_start).performClick();
    assertEquals(MicActivity.class.getName(), next().getComponent().getClassName());

    a.findViewById(R.id.iv_share).performClick();
    Intent chooser = next();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    // The chooser wraps an intent whose stream is a content URI of the app's provider; the shared
    // image is written to image.png in the external cache, checked below as non-empty.
    Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
    assertEquals("content", stream.getScheme());
    assertEquals("com.raltania.livemicrophone.provider", stream.getAuthority());
    assertTrue(new File(a.getExternalCacheDir(), "image.png").length() > 0);

    a.findViewById(R.id.iv_rate).performClick();
    assertEquals(MARKET + "com.raltania.livemicrophone", next().getDataString());
    a.findViewById(R.id.iv_more).performClick();
    assertEquals(Globals.accountLink, next().getDataString());

    a.findViewById(R.id.iv_privacy).performClick();
    Intent web = next();
    assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
    // The privacy intent is handed to a real WebActivity to check that its WebView loads
    // Globals.privacyPolicy.
    WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
    assertEquals(Globals.privacyPolicy, shadowOf((WebView) page.findViewById(R.id.web_privacy)).getLastLoadedUrl());

    // Offline, privacy starts nothing even with a link set.
    online(false);
    a.findViewById(R.id.iv_privacy).performClick();
    assertNull(next());
  }

  @Test
  public void backAsksThroughExitActivityAndOnlyYesFinishes() {
    AppList app1 = new AppList();
    app1.setAppName("Exit One");
    Globals.exitAppList.add(app1);
    SecondSplashActivity a = launch();
    // First pass answers no, second yes; the same activity is reused, so the first pass also shows
    // that a cancelled answer leaves it running.
    for (boolean yes : new boolean[] {false, true}) {
      a.onBackPressed();
      ShadowActivity.IntentForResult ask = shadowOf(a).getNextStartedActivityForResult();
      assertEquals(ExitActivity.class.getName(), ask.intent.getComponent().getClassName());
      // ExitActivity lists the one app put in exitAppList before launch.
      ExitActivity exit = Robolectric.buildActivity(ExitActivity.class, ask.intent).setup().get();
      assertEquals(1, ((RecyclerView) exit.findViewById(R.id.rv_exit_apps)).getAdapter().getItemCount());
      exit.findViewById(yes ? R.id.btn_yes : R.id.btn_no).performClick();
      assertTrue(exit.isFinishing());
      int code = shadowOf(exit).getResultCode();
      assertEquals(yes ? Activity.RESULT_OK : Activity.RESULT_CANCELED, code);
      // Hands ExitActivity's result code back as the activity result; only RESULT_OK finishes the
      // splash screen.
      shadowOf(a).receiveResult(ask.intent, code, null);
      assertEquals(yes, a.isFinishing());
    }
  }

  @Test
  public void adOverlayClearsTwoSecondsAfterNoFill() {
    SecondSplashActivity a = launch();
    View overlay = a.findViewById(R.id.ll_Ad_Progress);
    assertEquals(View.VISIBLE, overlay.getVisibility());
    // The overlay is still visible at 1.5 s and gone at 2 s, so it is hidden by a delayed step
    // between those times.
    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1500));
    assertEquals(View.VISIBLE, overlay.getVisibility());
    shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
    assertEquals(View.GONE, overlay.getVisibility());
  }
}
