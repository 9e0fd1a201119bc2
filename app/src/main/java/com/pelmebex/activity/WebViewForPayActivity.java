/*
 * Shows the URL passed in the launching intent in a WebView, with the intent's title, a loading
 * progress bar and back navigation through the page history. onCreate reads the extras, configures
 * the WebView, installs PayWebViewClient, a JsBridge object and a chrome client, loads the URL and
 * then subscribes to RxBus. A String from the bus sets clearHistoryPending, which PayWebViewClient
 * consumes on the next history update, while the two success strings open FilterPredictionActivity
 * and finish instead. RESULT_OK is set by the finish listener and when an intercepted URL contains
 * "yeepayfeedback". onDestroy disposes the subscription and destroys the WebView.
 */
package com.pelmebex.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.pelmebex.common.util.JsBridge;
import com.pelmebex.core.R;
import com.pelmebex.core.base.ActivityBase;
import com.pelmebex.core.datahandler.ApiUrlBuilder;
import com.pelmebex.doubleball.RxBus;
import com.pelmebex.experimentalprediction.screen.FilterPredictionActivity;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import mango.common.action.campaign.DownloadTaskWithModalDialog;

public class WebViewForPayActivity extends ActivityBase {
    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Kept so onDestroy can dispose it; left live, the bus would keep calling a consumer that
     * refers to this finished activity.
     */
    private Disposable busSubscription;
    /**
     * Written by the bus consumer and read and reset by PayWebViewClient.doUpdateVisitedHistory,
     * so one bus event clears history at most once.
     */
    private boolean clearHistoryPending;
    /**
     * May be null; it decides whether the right title action is added and whether page titles
     * replace the intent title, and it is the key handed to FilterPredictionActivity.
     */
    private String lotteryKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        Intent intent = getIntent();
        // Returning here leaves webView null, which is why onBackPressed and onDestroy check it
        // before use.
        if (intent == null) {
            return;
        }
        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");
        lotteryKey = getIntent().getStringExtra("lottery_key");
        setTitleVisible();
        setTitleText(title);
        // The instruction page is loaded into this same WebView with the key appended to its
        // query, so back from it returns to the previous page.
        if (!TextUtils.isEmpty(lotteryKey)) {
            setRightTitle("说明");
            setRightIconClickListener(new RightIconClickListener() {
                @Override
                public void onRightIconClick() {
                    if (webView != null) {
                        webView.loadUrl(ApiUrlBuilder.getInstance().secureApiUrl("v7/predict/predictcountinstruction?lottery_key=" + lotteryKey));
                    }
                }
            });
        }
        // Sets RESULT_OK each time the base class consults the listener, then returns false so the
        // finish is not intercepted.
        setmFinishListener(new FinishListener() {
                               @Override
                               public boolean shouldInterceptFinish() {
                                   setResult(RESULT_OK);
                                   return false;
                               }
                           }
        );
        webView = (WebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and above, HTTP subresources requested by an HTTPS page are blocked.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setDatabaseEnabled(true);

        // getDir creates the private "database" directory if needed; it is used only as the
        // geolocation database path.
        String path = getDir("database", Context.MODE_PRIVATE).getPath();
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setGeolocationDatabasePath(path);
        webView.getSettings().setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.getSettings().setDisplayZoomControls(false);
        }
        // Downloads go to DownloadStarter rather than being handled by the WebView.
        webView.setDownloadListener(new DownloadStarter());
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        webView.setWebViewClient(new PayWebViewClient());
        webView.addJavascriptInterface(new JsBridge(this, webView), "WangcaiJsBridgeV1");
        setupWebChromeClient();
        // The URL extra may be null; the page loads before the bus subscription exists, so bus
        // events sent earlier are not seen.
        webView.loadUrl(url);
        subscribeEvents();
    }

    private void subscribeEvents() {
        // Receives every bus object; non-String values are ignored, and a stream error finishes
        // the activity.
        busSubscription = RxBus.getInstance().toObservable(Object.class).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) {
                if (o instanceof String) {
                    // Set for any String, not only the two success values, so an unrelated bus
                    // message also clears history on the next navigation.
                    clearHistoryPending = true;
                    String s = (String) o;
                    if ("login_success".equals(s) || "_by_plan_success_".equals(s)) {
                        // Falls back to the key "shuangseqiu" when none was passed; finish removes
                        // this page so back does not return to it.
                        Intent intent = FilterPredictionActivity.Companion.newIntent(WebViewForPayActivity.this,
                                lotteryKey == null ? "shuangseqiu" : lotteryKey);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView history first and finishes only when there is nothing left to go
        // back to.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (busSubscription != null && !busSubscription.isDisposed()) {
            busSubscription.dispose();
        }
        if (webView != null) {
            webView.destroy();
        }
    }

    /**
     * Ignores the user agent, MIME type and length and gives only the URL to a new modal download
     * task for each download.
     */
    class DownloadStarter implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType,
                                    long contentLength) {
            DownloadTaskWithModalDialog downloadTask = new DownloadTaskWithModalDialog(WebViewForPayActivity.this);
            downloadTask.download(url);
        }
    }

    private class PayWebViewClient extends WebViewClient {
        @Override
        public void doUpdateVisitedHistory(WebView webView, String s, boolean b) {
            super.doUpdateVisitedHistory(webView, s, b);
            // After a bus event, drop the history so back does not return to the payment pages
            if (clearHistoryPending) {
                clearHistoryPending = false;
                webView.clearHistory();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, String url) {
            // http and https URLs load into this view, tel: opens the dialer and any other scheme
            // goes to ACTION_VIEW; if startActivity throws, for example because no app handles the
            // scheme, the exception is printed and false lets the WebView try the URL itself.
            try {
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    // Substring match anywhere in the URL, query included; the page is not loaded,
                    // the activity reports RESULT_OK and closes.
                    if (url.indexOf("yeepayfeedback") != -1) {
                        setResult(RESULT_OK);
                        finish();
                        return true;
                    }
                    view.loadUrl(url);
                    return true;
                } else if (url.startsWith("tel:")) {
                    Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(i);
                    return true;
                } else {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The failing URL is replaced by the bundled error page, so it is not kept in view.
            view.loadUrl("file:///android_asset/web404.html");
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling stops any load with a certificate error, with no prompt to the user.
            handler.cancel();
        }
    }

    private void setupWebChromeClient() {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Page titles replace the intent title only when a lottery key was passed; empty
                // titles are ignored.
                if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(lotteryKey)) {
                    setTitleText(title);
                }
                super.onReceivedTitle(view, title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Shown as secondary progress; at 100 the bar hides and a later value below 100,
                // such as 30 on a new load, shows it again.
                progressBar.setSecondaryProgress(newProgress);
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            }


        });
    }
}
