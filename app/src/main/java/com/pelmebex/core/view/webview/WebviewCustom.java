/*
 * Adds only WebView's two standard constructors, so it behaves as a plain WebView that layouts can
 * name.
 */
package com.pelmebex.core.view.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The in-app web page's WebView.
 */
public class WebviewCustom extends WebView {

    public WebviewCustom(Context context) {
        super(context);
    }

    public WebviewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
