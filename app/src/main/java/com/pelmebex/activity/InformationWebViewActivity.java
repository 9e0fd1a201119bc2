package com.pelmebex.activity;

/**
 * Web page of an information article (CommonUtils.openInformationPage: extras "url" and "bundle").
 */
public class InformationWebViewActivity extends WebViewActivity {
}
