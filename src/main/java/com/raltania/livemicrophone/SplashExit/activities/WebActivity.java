package com.raltania.livemicrophone.SplashExit.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.raltania.livemicrophone.R;
import com.raltania.livemicrophone.SplashExit.Global.Globals;

/**
 * Shows the privacy policy page from the app-list server's privacy link.
 */
public class WebActivity extends AppCompatActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_web);
    WebView webView = findViewById(R.id.web_privacy);
    // Links open in this view rather than in a browser.
    webView.setWebViewClient(new WebViewClient());
    webView.loadUrl(Globals.privacyPolicy);
  }
}
