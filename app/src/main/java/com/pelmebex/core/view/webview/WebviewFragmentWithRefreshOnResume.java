package com.pelmebex.core.view.webview;

import mango.common.navigation.FragmentSpec;

/**
 * A web page that reloads whenever the user comes back to it (after login or a page it opened).
 */
public class WebviewFragmentWithRefreshOnResume extends WebviewFragment {

    private boolean resumedOnce;

    public static FragmentSpec createSpec(String url, String title, boolean keyHwhb, boolean keyHeader,
            boolean keyHwhbr, boolean keyHds) {
        return new FragmentSpec(WebviewFragmentWithRefreshOnResume.class.getName()).setTitle(title)
                .setShowTitleBar(keyHwhb).showHeader(keyHeader).putString("url", url)
                .putBoolean("khwhb_c0033_", keyHwhbr).putBoolean("khds_c0033_", keyHds);
    }

    /** The same as createSpec. */
    public static FragmentSpec newInstance(String url, String title, boolean keyHwhb, boolean keyHeader,
            boolean keyHwhbr, boolean keyHds) {
        return createSpec(url, title, keyHwhb, keyHeader, keyHwhbr, keyHds);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (resumedOnce && webView != null) {
            webView.reload();
        }
        resumedOnce = true;
    }
}
