/*
 * Full-window WebView that loads ApiUrls.privacyPolicyUrl, with the action bar hidden, JavaScript
 * off and built-in zoom on.
 */
package com.fenralin;

import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import app.dashboard.ApiUrls;

public class sbCollectActivity extends AppCompatActivity {
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();//hide toolbar

        setContentView(R.layout.activity_sb_collect);
        webView = (WebView) findViewById(R.id.webview);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setJavaScriptEnabled(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // Replaces the whole user-agent header with the single word Chrome.
        webView.getSettings().setUserAgentString("Chrome");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // This switch is static and process-wide, so it also applies to WebViews on other
            // screens until it is set again.
            WebView.setWebContentsDebuggingEnabled(false);
        }
        String url  = ApiUrls.privacyPolicyUrl;
        webView.loadUrl(url);
    }
}
