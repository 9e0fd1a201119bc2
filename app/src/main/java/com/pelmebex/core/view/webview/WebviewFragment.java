/*
 * Hosts a web page inside a fragment, configured entirely from its argument bundle. Static
 * builders pack the URL, title and flags into a FragmentSpec, and onCreateView reads them back. It
 * picks a layout, installs the page and chrome clients, optional download handling and an optional
 * JavaScript bridge, then loads the URL. PageClient decides where each navigation goes, opens a
 * bridgeless page when a bridged page leaves its host, and swaps in a bundled error page when a
 * main-frame load fails. ChromeClient drives the progress bar, header title, location prompts and
 * alerts, while the lifecycle callbacks pause, resume and destroy the WebView.
 */
package com.pelmebex.core.view.webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelmebex.advertisement.self.AdItem;
import com.pelmebex.appinfo.ShareInfo;
import com.pelmebex.core.base.EventLogger;
import com.pelmebex.common.util.DialogHelper;
import com.pelmebex.common.util.JsBridge;
import com.pelmebex.core.R;
import com.pelmebex.core.base.ActivityBase;
import com.pelmebex.core.base.EventLogger;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.AppConfig;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.util.Logger;
import com.pelmebex.core.util.SysInfo;
import com.pelmebex.core.view.CommonDialog;

import mango.common.navigation.FragmentLauncher;
import mango.common.navigation.FragmentSpec;

public class WebviewFragment extends FragmentBase {
    /**
     * Created in onCreateView and null before that, so the lifecycle and back handlers check it
     * before use.
     */
    protected WebviewCustom webView;
    /**
     * Start URL from the arguments; it is never updated on navigation, so leavesBridgedHost always
     * compares against the first page's host.
     */
    protected String url = "";

    /**
     * showBackButton is stored under the key that onCreateView reads for back-button visibility
     * and header layout, and handleDownloads under the key that installs DownloadHandler. The
     * bridge flag is not set, so pages built here never get the JavaScript interface.
     */
    public static FragmentSpec newWebSpec(String url, String title, boolean showTitleBar, boolean showHeader, boolean showBackButton, boolean handleDownloads) {
        return new FragmentSpec(WebviewFragment.class.getName()).setTitle(title).setShowTitleBar(showTitleBar).showHeader(showHeader).putString("url", url).putBoolean("khwhb_c0033_", showBackButton).putBoolean("khds_c0033_", handleDownloads);
    }

    /**
     * Same as newWebSpec plus the ad flag and page type. With fromad true, onCreateView uses the
     * standard layout, shows the share button and makes the back button close the activity.
     */
    public static FragmentSpec newWebSpecWithAd(String url, String title, boolean showTitleBar, boolean showHeader, boolean showBackButton,
                                                boolean handleDownloads, boolean fromad, String pageType) {
        return new FragmentSpec(WebviewFragment.class.getName()).setTitle(title).setShowTitleBar(showTitleBar).showHeader(showHeader).putString("url", url).putBoolean("khwhb_c0033_", showBackButton)
                .putBoolean("khds_c0033_", handleDownloads).putBoolean("key_from_ad", fromad).putString("type",pageType);
    }


    /**
     * Turns on every flag, including the one that attaches the JavaScript bridge when SysInfo
     * allows it and lets the header take its title from the loaded page.
     */
    public static FragmentSpec newAutoWebSpec(String url, String title) {
        return new FragmentSpec(WebviewFragment.class.getName()).setTitle(title).setShowTitleBar(true).showHeader(true).putString("url", url).putBoolean("khwhb_c0033_", true).putBoolean("khds_c0033_", true).putBoolean("ksenfp_c0032_", true);
    }

    /**
     * Title bar, header and back button on, downloads off; note the parameter order is title
     * before url, the reverse of newWebSpec.
     */
    public static void launch(String title, String url, Context context) {
        FragmentLauncher.launch(context, newWebSpec(url, title, true, true, true, false));
    }


    private View rootView;
    private ProgressBar progressBar;
    private String pageType;
    /**
     * Used only in the share text for the dna page type.
     */
    private String number;
    /**
     * When null, DownloadHandler ignores every download; openWithoutBridge passes it on to the new
     * page.
     */
    private AdItem adItem;
    /**
     * Script handed to PageClient to run on each loaded resource; null selects the built-in style
     * script.
     */
    private String jsInsert;
    /**
     * True only after onCreateView adds the bridge interface; leavesBridgedHost returns false
     * while it is unset.
     */
    private boolean bridgeAttached;

    /**
     * Host comparison ignores case, and a start URL without a parseable host counts as leaving.
     * For example, start host a and target host A compare equal and give false, while target host
     * b gives true.
     */
    private boolean leavesBridgedHost(String target) {
        if (!bridgeAttached) return false;
        String host = Uri.parse(url).getHost();
        return host == null || !host.equalsIgnoreCase(Uri.parse(target).getHost());
    }

    /** A page of another host opens in its own page without the bridge; an ad's download still works there. */
    private void openWithoutBridge(String target) {
        // The new page gets downloads on but no bridge flag, so its onCreateView skips the
        // interface, and it carries the ad so its DownloadHandler has something to act on.
        FragmentLauncher.launch(getActivity(), newWebSpec(target, "", true, true, true, true).putParcelable("web_key_aditem", adItem));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // arg is dereferenced without a null check, so the fragment must be created with an
        // arguments bundle.
        Bundle arg = getArguments();
        // Defaults to true when absent, unlike the other flags, which default to false.
        boolean keyHwhbr = arg.getBoolean("khwhb_c0033_", true);
        boolean keyHds = arg.getBoolean("khds_c0033_");
        boolean fromAd = arg.getBoolean("key_from_ad", false);
        pageType = arg.getString("type");
        boolean useDefaultHeader = AppConfig.useDefaultHeader;
        number = arg.getString("number");
        adItem = arg.getParcelable("web_key_aditem");
        jsInsert = arg.getString("key_js_insert");
        int layout_id = R.layout.fragment_webview;
        // The default-header layout is chosen only when the back button is off and the config asks
        // for it; an ad page overrides the choice at inflation.
        if (!keyHwhbr && useDefaultHeader)
            layout_id = R.layout.fragment_webview_default_header;

        View view = inflater.inflate(fromAd ? R.layout.fragment_webview : layout_id, container, false);
        webView = (WebviewCustom) view.findViewById(R.id.webview);
        ChromeClient chromeClient = new ChromeClient();
        webView.setWebChromeClient(chromeClient);
        PageClient pageClient = new PageClient();
        // Set before the client is installed, so the first onLoadResource already sees the custom
        // script.
        pageClient.injectedJs = jsInsert;
        webView.setWebViewClient(pageClient);
        webView.getSettings().setDatabaseEnabled(true);
        // The geolocation database path is an app-private directory, which getDir creates if it is
        // missing.
        String dir = getActivity().getDir("database", Context.MODE_PRIVATE).getPath();
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setGeolocationDatabasePath(dir);
        webView.getSettings().setDomStorageEnabled(true);
        // setDisplayZoomControls needs API 11, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        // Together with overview mode, pages lay out at their declared width and are zoomed out to
        // fit the screen.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // Without the flag the WebView has no download listener at all.
        if (keyHds)
            webView.setDownloadListener(new DownloadHandler(getActivity()));
        String pageName = AppConfig.pageTitle;
        // The name falls back from the config title to the fallback title to the literal unknow,
        // so it is never empty when passed to the activity and the analytics events.
        if (TextUtils.isEmpty(pageName)) {
            pageName = AppConfig.fallbackPageTitle;
        }
        if (TextUtils.isEmpty(pageName)) {
            pageName = "unknow";
        }
        ((ActivityBase) getActivity()).setPageName(pageName);
        // Only these four page names also log a tool-show event with the name as its type.
        if (pageName.equals("投注倾向") || pageName.equals("奖金计算") || pageName.equals("奖金计算器") || pageName.equals("身边彩票站")) {
            EventLogger.logEventWithValues("GONGJU_SHOW", getActivity(), new String[]{"type", pageName});
        }
        EventLogger.logEventPair("WEBVIEW_PAGE_BY_TITLE", ("title"), TextUtils.isEmpty(pageName) ? "unknown" : pageName, getActivity());

        url = arg.getString("url");
        // The bridge needs both the argument flag and the global switch in SysInfo; bridgeAttached
        // records the outcome for the navigation checks.
        if (arg.getBoolean("ksenfp_c0032_", false) && SysInfo.jsBridgeEnabled) {
            webView.addJavascriptInterface(new JsBridge(getActivity(), webView), "WangcaiJsBridgeV1");
            bridgeAttached = true;
        }

        // The same flag lets ChromeClient copy page titles into the header, whether or not the
        // bridge was attached.
        showTitle = arg.getBoolean("ksenfp_c0032_", false);

        // The bridge is added before this call, so the first page can already reach it.
        webView.loadUrl(url);

        rootView = view;
        final View shareBtn = view.findViewById(R.id.share_btn);
        // A layout may lack the share button. When it exists, it is visible only on ad pages and
        // acts only when fromAd is true.
        if (shareBtn != null) {
            shareBtn.setVisibility(fromAd ? View.VISIBLE : View.GONE);
            shareBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (fromAd) {
                                String content = url;
                                // A page type selects the typed share text in showPageShareDialog;
                                // without one, a fixed invitation is shared with the start URL as
                                // its link.
                                if (!TextUtils.isEmpty(pageType)) {
                                    showPageShareDialog();
                                } else {
                                    Logger.error("blue", "------------------------");
                                    try {
                                        DialogHelper.showShareDialog(getActivity(), new ShareInfo("wang_cai_qian_bao", "【旺彩钱包】注册立即领500现金", "500现金立即领，手快有，手慢无", content));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            }
                        }
                    });
                }
            });
        }
        // Makes the back button finish the activity instead of stepping back through history.
        final boolean keyClose = arg.getBoolean("key_close", false);
        final View backBtn = view.findViewById(R.id.back_btn);

        if (backBtn != null) {
            // The back button hides when its flag is off, but ad pages always keep it.
            if (!keyHwhbr && !fromAd) {
                backBtn.setVisibility(View.GONE);
            } else {
                backBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ad and close-flagged pages finish the activity. Otherwise the button
                        // walks WebView history first, then falls through to the activity's back
                        // handling when there is none.
                        if (fromAd || keyClose) {
                            FragmentActivity act = getActivity();
                            if (act != null)
                                act.finish();

                        } else if (webView.canGoBack()) {
                            webView.goBack();
                        } else {

                            getActivity().onBackPressed();
                        }
                    }
                });
            }

        }

        Logger.debug("ApiManager", "Webview going to load url " + url);

        return view;
    }

    /**
     * Called only with a non-empty pageType; an unrecognised type leaves content empty. dna uses
     * the six-argument ShareInfo form and every other type uses the four-argument form.
     */
    private void showPageShareDialog() {
        String content = "";
        if (pageType.equals("dna")) {
            content = number + "注号码老神奇了，快来看看他的前世今生吧";
        } else if (pageType.equals("heat_num")) {
            content = "选号的热度这里都有，想中大奖可以试试哦";
        } else if (pageType.equals("jiangjinjisuanqi")) {
            content = "你昨天买的彩票中了多少钱？快来算一算吧";
        }
        // Failures while building or showing the dialog are caught and printed, so they never
        // reach the click handler.
        try {
            if (pageType.equals("dna")) {
                DialogHelper.showShareDialog(getContext(), new ShareInfo("", "", content, "专业彩票资讯、预测、技巧文章大全", "http://a.app.qq.com/o/simple.jsp?pkgname=" + getContext().getPackageName(), "号码DNA分享"));
            } else {
                DialogHelper.showShareDialog(getContext(), new ShareInfo("", content, "专业彩票资讯、预测、技巧文章大全", "http://a.app.qq.com/o/simple.jsp?pkgname=" + getContext().getPackageName()));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes WebView downloads according to the ad's download style; without an adItem, every
     * download is dropped.
     */
    class DownloadHandler implements DownloadListener {
        private Context context;

        DownloadHandler(Context context) {
            this.context = context;
        }

        @Override
        public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            if (adItem != null) {
                // Empty ad texts fall back to generic confirmation wording.
                String title = TextUtils.isEmpty(adItem.title) ? "确认下载" : adItem.title;
                String des = TextUtils.isEmpty(adItem.description) ? "确认下载并安装此应用？" : adItem.description;

                // dialog asks for confirmation first, toast notifies and starts at once, and any
                // other style downloads without notice.
                if (adItem.downloadStyle.equals("dialog")) {
                    DialogHelper.showDownloadConfirmDialog(context, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The click is reported for either button, the download starts only
                            // for OK, and the activity closes in both cases.
                            MangoApi.getInstance().reportAdEntry(0, adItem.id, "click", null);
                            if (v.getId() == R.id.btn_ok) {
                                CommonUtils.downloadAdFromUrl(getActivity(), adItem, url);
                            }
                            getActivity().finish();

                        }
                    }, title, des);
                } else if (adItem.downloadStyle.equals("toast")) {
                    CommonUtils.showToast("已经开始下载此应用", getActivity());
                    CommonUtils.downloadAdFromUrl(getActivity(), adItem, url);

                } else {
                    CommonUtils.downloadAdFromUrl(getActivity(), adItem, url);
                }
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // pauseTimers pauses JavaScript timers for every WebView in the process, not just this
        // one; onResume undoes it.
        if (webView != null) {
            webView.pauseTimers();
            // WebView.onPause needs API 11.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                webView.onPause();
        }

        // Flushes cookies to persistent storage whenever the page goes to the background.
        CookieSyncManager.getInstance().sync();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.resumeTimers();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                webView.onResume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Timers are resumed first, so the process-wide pause from onPause does not outlive
            // this fragment.
            webView.resumeTimers();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                webView.destroy();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Consumes back only while there is history and the current page is not the local error
        // page; from the error page, back goes to the host instead of to the failed URL.
        if (webView != null && webView.canGoBack() && !webView.getUrl()
                .contains("web404.html")) {
            webView.goBack();
            return true;
        }
        return false;
    }


    /**
     * Injects script on each resource, routes navigations by scheme and host, and replaces failed
     * main-frame loads with the bundled error page.
     */
    private class PageClient extends WebViewClient {
        /**
         * Null means the built-in style injection is used.
         */
        public String injectedJs;

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
            // Without a custom script, hide the page's own nav bar and buttons
            String loadUrl = "javascript:" +
                    (injectedJs != null ? injectedJs :
                            "para=document.createElement(\"style\" );para.appendChild(document.createTextNode(\".am-navbar,.am-button{display:none}\" ));document.getElementsByTagName(\"head\" )[0].appendChild(para);");
            // Runs on every resource load, not once per page, so the script must tolerate repeats;
            // the default adds another style element each time.
            view.loadUrl(loadUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            boolean res = true;
            try {
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    // The marker matches anywhere in the URL, including its path and query.
                    if (url.indexOf("yeepayfeedback") != -1) {
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    } else if (leavesBridgedHost(url)) {
                        openWithoutBridge(url);
                    } else {
                        webView.loadUrl(url);
                    }
                } else if (url.startsWith("tel:")) {

                    getActivity().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
                } else {
                    getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            } catch (Exception e) {
                e.printStackTrace();
                res = false;
            }

            return res;


        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            boolean res = true;
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    String url = request.getUrl().toString();
                    if (url.startsWith("http://") || url.startsWith("https://")) {
                        if (url.indexOf("yeepayfeedback") != -1) {
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        } else if (leavesBridgedHost(url)) {
                            openWithoutBridge(url);
                        } else {
                            view.loadUrl(url);
                        }
                    } else if (url.startsWith("tel:")) {

                        getActivity().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
                    } else {
                        getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                } else {
                    res = false;
                }

            } catch (Exception e) {
                e.printStackTrace();
                res = false;
            }

            return res;
        }

        @Override
        public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(webView, request, error);
            try {
                if (request.isForMainFrame())
                    webView.loadUrl("file:///android_asset/web404.html");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            super.onReceivedError(webView, errorCode, description, failingUrl);
            try {
                if (webView != null && webView.getUrl().equals(failingUrl))
                    webView.loadUrl("file:///android_asset/web404.html");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Set in onCreateView from the same flag that enables the bridge; false keeps the title from
     * the spec.
     */
    private boolean showTitle = false;

    private class ChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (showTitle)
                WebviewFragment.this.setTitle(title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar hides, and any lower value shows it again, so each new navigation
            // brings it back.
            progressBar.setSecondaryProgress(newProgress);
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                if (progressBar.getVisibility() == View.GONE)
                    progressBar.setVisibility(View.VISIBLE);
            }
        }

        @TargetApi(Build.VERSION_CODES.FROYO)
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Returning true marks console messages as handled, so the WebView does not log them
            // itself.
            return true;
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            super.onGeolocationPermissionsShowPrompt(origin, callback);
            // The prompt cannot be cancelled, so the callback always gets an answer; retain is
            // false, so the choice is not remembered and the site asks again.
            new AlertDialog.Builder(getActivity())
                    .setMessage("网页 " + origin + " 请求获取您的位置信息，是否允许？")
                    .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, true, false);
                        }
                    })
                    .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.invoke(origin, false, false);
                        }
                    })
                    .setCancelable(false)
                    .show();
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult res) {
            // The script result is confirmed at once, so JavaScript continues without waiting for
            // the user to close the dialog.
            CommonDialog.show(getActivity(), "说明", message, "OK", true);
            res.confirm();
            return true;
        }
    }

    /**
     * Empty titles are ignored so the header keeps its text; the layout must contain a
     * page_header_title view.
     */
    private void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = (TextView) rootView.findViewById(R.id.page_header_title);
            titleView.setText(title);
        }
    }


}
