/*
 * Same WebView setup and layout as sbCollectActivity, also loading ApiUrls.privacyPolicyUrl. The
 * only difference is that remote debugging follows the build's debuggable flag.
 */
package com.fenralin;

import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import app.dashboard.ApiUrls;

public class termsContiditionActivity extends AppCompatActivity {
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar is hidden before the layout is set, so the WebView fills the window.
        getSupportActionBar().hide();

        setContentView(R.layout.activity_sb_collect);
        webView = (WebView) findViewById(R.id.webview);
        // Without this client, clicked links would leave the app for an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setJavaScriptEnabled(false);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // The user-agent header becomes just Chrome, and pages run with JavaScript disabled.
        webView.getSettings().setUserAgentString("Chrome");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote content debugging, for all WebViews in the app process, only in a debuggable build.
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

        // The URL is read once at creation; nothing else here reloads or changes it.
        String url  = ApiUrls.privacyPolicyUrl;
        webView.loadUrl(url);
    }
}
