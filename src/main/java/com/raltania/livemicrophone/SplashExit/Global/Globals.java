/*
 * Holds process-wide state for the splash and exit screens as plain static fields that any code
 * may assign and read. It also offers a lazily created instance whose methods read and write
 * strings in one private preferences file, and a static check for an active connection.
 */
package com.raltania.livemicrophone.SplashExit.Global;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.raltania.livemicrophone.SplashExit.modal.AppList;

import java.util.ArrayList;

/**
 * Shared state of the splash and exit screens: the links and app lists from the app-list server,
 * the grid backgrounds, and the stored server reply.
 */
public class Globals {

  /**
   * Both preference methods open this same file, so a value stored by setPrefString is the one
   * getPrefString returns.
   */
  private static final String PREFS_NAME = "com.raltania.livemicrophone";
  private static Globals instance;

  /**
   * Stays null until a server reply carries a non-empty link, since the parser only assigns it
   * then.
   */
  public static String accountLink;
  public static String privacyPolicy;
  /**
   * Drawable resource ids; the adapter picks one by position modulo this list's size and sets no
   * background while it is empty.
   */
  public static ArrayList<Integer> secondsplashbglist = new ArrayList<>();
  public static int secondSplashIndex = 0;
  public static ArrayList<AppList> exitAppList = new ArrayList<>();
  public static ArrayList<AppList> splashAppList = new ArrayList<>();

  /**
   * Synchronized so that two threads calling first cannot each create and return a different
   * instance.
   */
  public static synchronized Globals getInstance(Context context) {
    if (instance == null) {
      instance = new Globals();
    }
    return instance;
  }

  public static Typeface setFont(Context context) {
    return Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
  }

  public String getPrefString(Context context, String key) {
    // A key never written reads as an empty string rather than null.
    return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, "");
  }

  public void setPrefString(Context context, String key, String value) {
    SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
    editor.putString(key, value);
    // apply() updates the in-memory preferences at once and writes to disk in the background, so a
    // following read already sees the value.
    editor.apply();
  }

  /**
   * True when the active network is connected.
   */
  public static boolean CheckNet(Context context) {
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = cm.getActiveNetworkInfo();
    // getActiveNetworkInfo() returns null when no network is active, which this check turns into
    // false.
    return info != null && info.isConnected();
  }
}
