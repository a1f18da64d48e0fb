/*
 * Fetches a promoted-apps reply over HTTP on a new thread, then parses it and calls the listener
 * on the main thread. The listener gets a list, or null when either the fetch or the parse failed.
 * Parsing also copies non-empty account and privacy links into Globals and saves splash replies in
 * preferences. The listener must itself be a Context, because the server address and the
 * preferences come from it.
 */
package com.raltania.livemicrophone.SplashExit.parser;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.raltania.livemicrophone.R;
import com.raltania.livemicrophone.SplashExit.Global.Globals;
import com.raltania.livemicrophone.SplashExit.modal.AppList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Fetches the promoted-apps lists from the app-list server (the string resource app_list_server).
 */
public class AppListJSONParser {

  private static final String TAG = "AppListJSONParser";

  /**
   * A null list means the request or the parse failed. isExit is the flag passed to SelectAllApps,
   * so one listener can tell splash replies from exit replies.
   */
  public interface AppListListener {
    void OnAppListReceived(ArrayList<AppList> objAppList, boolean isExit);
  }

  /**
   * GETs server address + path on a background thread; the list, or null on any failure, reaches
   * the listener on the main thread. The listener is the calling activity, whose context gives
   * the server address and the preferences.
   */
  public void SelectAllApps(final AppListListener listener, String path, final boolean isExit) {
    // The cast throws ClassCastException if the listener is not a Context. The application context
    // is used for the resource string and the preferences.
    final Context context = ((Context) listener).getApplicationContext();
    final String address = context.getString(R.string.app_list_server) + path;
    // Bound to the main looper, so the callback and the Globals writes made while parsing happen
    // on the UI thread.
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    new Thread(new Runnable() {
      @Override
      public void run() {
        String body = null;
        try {
          body = get(address);
        } catch (IOException e) {
          Log.w(TAG, "GET " + address + " failed: " + e);
        }
        // A final copy is needed because the anonymous Runnable can capture only final locals.
        final String reply = body;
        mainHandler.post(new Runnable() {
          @Override
          public void run() {
            // Parsing runs here on the main thread, not on the download thread.
            listener.OnAppListReceived(parseReply(context, reply, isExit), isExit);
          }
        });
      }
    }).start();
  }

  /**
   * Takes the links when not empty, and keeps a splash reply under "splash_json" for offline use.
   */
  private ArrayList<AppList> parseReply(Context context, String reply, boolean isExit) {
    // A null reply means get() threw, so the listener receives null.
    if (reply == null) {
      return null;
    }
    try {
      JSONObject config = new JSONObject(reply);
      // optString returns an empty string for an absent key, so a reply without links leaves the
      // earlier values in place.
      if (!TextUtils.isEmpty(config.optString("ac_link")))
        Globals.accountLink = config.optString("ac_link");
      if (!TextUtils.isEmpty(config.optString("privacy_link")))
        Globals.privacyPolicy = config.optString("privacy_link");
      // getJSONArray throws when "data" is missing or is not an array. The catch then returns
      // null, and the splash reply is not stored because storing comes after this line.
      ArrayList<AppList> list = SetAppListPropertiesFromJSONArray(config.getJSONArray("data"));
      if (!isExit) {
        // The raw reply text is saved only once its list has parsed, so "splash_json" never holds
        // a reply whose "data" failed to parse.
        Globals.getInstance(context).setPrefString(context, "splash_json", reply);
      }
      return list;
    } catch (JSONException e) {
      Log.w(TAG, "bad app list: " + e);
      return null;
    }
  }

  /**
   * A field missing in an item becomes an empty string. A non-object entry throws JSONException,
   * which fails the whole list rather than skipping that entry.
   */
  public ArrayList<AppList> SetAppListPropertiesFromJSONArray(JSONArray jsonArray) throws JSONException {
    ArrayList<AppList> list = new ArrayList<>();
    for (int i = 0; i < jsonArray.length(); i++) {
      JSONObject item = jsonArray.getJSONObject(i);
      AppList app = new AppList();
      app.setAppName(item.optString("app_name"));
      app.setPackageName(item.optString("package_name"));
      app.setAppIcon(item.optString("app_icon"));
      list.add(app);
    }
    return list;
  }

  private static String get(String address) throws IOException {
    HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
    // Each limit is 10 000 ms, so a dead server fails the connect or the read after about 10
    // seconds instead of blocking the thread.
    connection.setConnectTimeout(10000);
    connection.setReadTimeout(10000);
    try {
      // Any status but 200 (for example 404 or 204) becomes an IOException, and the listener then
      // gets null.
      if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
        throw new IOException("HTTP " + connection.getResponseCode());
      }
      StringBuilder body = new StringBuilder();
      try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
        String line;
        while ((line = reader.readLine()) != null) {
          // readLine strips line endings, so each line gets '\n' back. JSON parsing treats it as
          // whitespace.
          body.append(line).append('\n');
        }
      }
      return body.toString();
    } finally {
      // Runs on success and on every exception, so the connection is released either way.
      connection.disconnect();
    }
  }
}
