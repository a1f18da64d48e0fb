package com.raltania.livemicrophone.SplashExit.Receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.raltania.livemicrophone.SplashExit.activities.SecondSplashActivity;

/**
 * Lets the splash screen fetch or rebuild its app list whenever connectivity changes.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

  private final SecondSplashActivity activity;

  public NetworkChangeReceiver(SecondSplashActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    activity.setNetworkdetail();
  }
}
