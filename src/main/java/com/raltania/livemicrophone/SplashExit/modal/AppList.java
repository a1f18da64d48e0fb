/*
 * Holds one promoted app's name, store package name and icon string. The parser fills these with
 * optString, so a field missing in the reply holds an empty string rather than null.
 */
package com.raltania.livemicrophone.SplashExit.modal;

/**
 * One promoted app, an entry of the server's "data" array.
 */
public class AppList {

  private String appName;
  private String packageName;
  private String appIcon;

  public String getAppName() {
    return appName;
  }

  public void setAppName(String appName) {
    this.appName = appName;
  }

  public String getPackageName() {
    return packageName;
  }

  public void setPackageName(String packageName) {
    this.packageName = packageName;
  }

  public String getAppIcon() {
    return appIcon;
  }

  public void setAppIcon(String appIcon) {
    this.appIcon = appIcon;
  }
}
