/*
 * Builds FragmentSpecs that open this page with a url and display flags. On every return to the
 * page after the first, it reloads its WebView.
 */
package com.pelmebex.core.view.webview;

import mango.common.navigation.FragmentSpec;

/**
 * A web page that reloads whenever the user comes back to it (after login or a page it opened).
 */
public class WebviewFragmentWithRefreshOnResume extends WebviewFragment {

    /**
     * False until the first onResume, so the page's initial load is not followed at once by a
     * reload.
     */
    private boolean resumedOnce;

    public static FragmentSpec createSpec(String url, String title, boolean showTitleBar, boolean showHeader,
            boolean showBackButton, boolean handleDownloads) {
        return new FragmentSpec(WebviewFragmentWithRefreshOnResume.class.getName()).setTitle(title)
                .setShowTitleBar(showTitleBar).showHeader(showHeader).putString("url", url)
                .putBoolean("khwhb_c0033_", showBackButton).putBoolean("khds_c0033_", handleDownloads);
    }

    /** The same as createSpec. */
    public static FragmentSpec newInstance(String url, String title, boolean showTitleBar, boolean showHeader,
            boolean showBackButton, boolean handleDownloads) {
        return createSpec(url, title, showTitleBar, showHeader, showBackButton, handleDownloads);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every later resume reloads, except while webView is still null.
        if (resumedOnce && webView != null) {
            webView.reload();
        }
        resumedOnce = true;
    }
}
