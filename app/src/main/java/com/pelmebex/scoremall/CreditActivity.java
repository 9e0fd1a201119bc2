/*
 * Sets up the bar first, applying the two color extras when present, then configures the WebView
 * and loads the page. The title bar follows the title of each page loaded, and back presses walk
 * the web history before closing the activity.
 */
package com.pelmebex.scoremall;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.pelmebex.core.R;

/**
 * Points mall (积分商城): the mall page at the "url" the server's login reply gave, under a bar in
 * "navColor" with its title in "titleColor". Links stay inside; back goes back in the page first.
 */
public class CreditActivity extends Activity {
    private WebView webView;

    /**
     * Converts dp to pixels and rounds half up for positive values: 10dp at density 1.5 gives 15.5
     * and becomes 15, and 3dp at 1.5 gives 5.0 and becomes 5.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit);
        View navBar = findViewById(R.id.credit_nav_bar);
        final TextView titleText = (TextView) findViewById(R.id.credit_title);
        String navColor = getIntent().getStringExtra("navColor");
        String titleColor = getIntent().getStringExtra("titleColor");
        // Color.parseColor takes strings such as "#RRGGBB"; an empty or missing extra keeps the
        // layout's color.
        if (!TextUtils.isEmpty(navColor)) {
            navBar.setBackgroundColor(Color.parseColor(navColor));
        }
        if (!TextUtils.isEmpty(titleColor)) {
            titleText.setTextColor(Color.parseColor(titleColor));
        }
        findViewById(R.id.credit_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        webView = (WebView) findViewById(R.id.credit_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // Returning true after loadUrl keeps every clicked link in this WebView instead of handing
        // it to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                titleText.setText(title);
            }
        });
        // Without a "url" extra, the page stays blank under the bar.
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Falls back to closing the activity only when the WebView has no earlier page; the bar's
        // back button uses the same path.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
