/*
 * Launches the app's launcher activity under Robolectric with a local app-list server serving stub
 * files, the network reported as connected Wi-Fi and a sticky connectivity broadcast already sent.
 * It then pumps the main looper until the splash grid has an adapter and at least one child, dumps
 * every visible text in the window, and checks that the app name appears and that the grid holds
 * two apps. The server is stopped in a finally block, so it is stopped even when an assertion
 * fails.
 */
package com.raltania.livemicrophone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import applistserver.AppListServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Starts the app as Android would: the launcher activity, with the network up and the app-list server running. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

  @Test
  public void launcherShowsTheSplashWithThePromotedApps() throws Exception {
    // Started before the activity exists, so the activity's request to the port from settingPort()
    // finds it already listening.
    AppListServer server = AppListServer.start(AppListServer.settingPort(), new File("stubs/applistserver"));
    try {
      Application app = RuntimeEnvironment.getApplication();
      shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
          ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
      // The system keeps the connectivity broadcast sticky, so a receiver hears it as it registers.
      app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

      // Resolving ACTION_MAIN with CATEGORY_LAUNCHER inside the app's own package finds the
      // manifest's launcher activity by name, so the test starts whatever activity the manifest
      // declares, not a fixed class.
      Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
      ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
      launcher.setClassName(app, info.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      Activity screen = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher).setup().get();

      RecyclerView grid = screen.findViewById(R.id.rv_splash_apps);
      // Polls up to 100 rounds of 50 ms, about 5 s in all; each round delivers what was posted to
      // the main looper, then measures and lays out the grid at 1080x1920 so the RecyclerView
      // creates child views, and the loop ends once an adapter is set and a child exists.
      for (int i = 0; i < 100 && (grid.getAdapter() == null || grid.getChildCount() == 0); i++) {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 1920);
      }

      StringBuilder shown = new StringBuilder();
      // The dump is also the assertion message, so a missing app name shows what the screen held
      // instead.
      print(screen.getWindow().getDecorView(), shown);
      System.out.println("Screen of " + info.activityInfo.name + ":\n" + shown);
      assertTrue(shown.toString(), shown.indexOf(app.getString(R.string.app_name)) >= 0);
      assertEquals(2, grid.getAdapter().getItemCount());
    } finally {
      server.stop();
    }
  }

  /**
   * Depth-first walk that skips a view that is not VISIBLE together with its whole subtree, and
   * appends one indented "ClassName: text" line for each TextView, subclasses such as Button
   * included, whose text is not empty.
   */
  private static void print(View view, StringBuilder out) {
    if (view.getVisibility() != View.VISIBLE) return;
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      out.append("  ").append(view.getClass().getSimpleName()).append(": ").append(((TextView) view).getText()).append('\n');
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), out);
    }
  }
}
