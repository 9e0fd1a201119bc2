/*
 * Shows a web page inside the app. onCreate reads the "title" and "url" extras, sets up the
 * WebView, keeps http and https links inside it and hands other links to outside apps, then loads
 * the page with the headers from getExtraHeaders. Subclasses change only those headers, as
 * CommonFeedBackWebViewActivity does. Back steps through the page history before the activity
 * closes.
 */
package com.pelmebex.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.pelmebex.common.util.JsBridge;
import com.pelmebex.core.R;
import com.pelmebex.core.base.ActivityBase;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.util.SysInfo;

import java.util.Collections;
import java.util.Map;

/**
 * In-app web page for extra "url" (title from extra "title", else the page's own). With
 * NEED_SSID / NEED_APPFLAG the session id (sid) and the app flag (n) go along as parameters.
 */
public class WebViewActivity extends ActivityBase {
    protected WebView webView;
    protected ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        setTitleVisible();
        if (!TextUtils.isEmpty(title))
            setTitleText(title);
        webView = (WebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Page scripts reach the JsBridge object under the global name "WangcaiJsBridgeV1".
        webView.addJavascriptInterface(new JsBridge(this, webView), "WangcaiJsBridgeV1");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps http and https pages in this WebView. Any other scheme
                // goes to an outside app through ACTION_VIEW; if no app takes it, the exception is
                // printed and the current page stays.
                if (url.startsWith("http://") || url.startsWith("https://"))
                    return false;
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        // Decided once: a title extra keeps its title, otherwise each title the page reports
        // replaces it.
        final boolean titleFromPage = TextUtils.isEmpty(title);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                if (titleFromPage)
                    setTitleText(pageTitle);
            }
        });
        String url = intent.getStringExtra("url");
        // Only a null url closes the page. An empty string gets past this check and is loaded.
        if (url == null) {
            finish();
            return;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        User user = User.getCurrent();
        if (intent.getBooleanExtra("NEED_SSID", false) && user != null)
            builder.appendQueryParameter("sid", user.sessionId);
        if (intent.getBooleanExtra("NEED_APPFLAG", false))
            builder.appendQueryParameter("n", SysInfo.appFlag);
        // The overridden getExtraHeaders runs here, and its headers go with this first load only.
        webView.loadUrl(builder.build().toString(), getExtraHeaders());
    }

    /** HTTP headers sent with the first page; none here. */
    protected Map<String, String> getExtraHeaders() {
        return Collections.emptyMap();
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack())
            webView.goBack();
        else
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView before the activity is torn down.
        if (webView != null)
            webView.destroy();
        super.onDestroy();
    }
}
