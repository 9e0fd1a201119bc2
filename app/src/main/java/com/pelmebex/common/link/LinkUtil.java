/*
 * Builds page addresses for web views and opens the DNA page. The URLs come from the shared API
 * host and the app configuration. openDnaPage also checks the signed-in user, then either starts
 * login or launches the web fragment with the built URL and page arguments.
 */
package com.pelmebex.common.link;

import android.content.Context;
import android.text.TextUtils;

import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.core.datahandler.AppConfig;
import com.pelmebex.core.datahandler.ApiUrlBuilder;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.view.webview.WebviewFragment;
import com.pelmebex.login.LoginActivity;
import com.pelmebex.lotteryinfo.LotteryBase;

import mango.common.navigation.FragmentLauncher;
import mango.common.navigation.FragmentSpec;

public class LinkUtil {

    public static final String[] htmlPages = {
            "ssq.html",
            "dlt.html",
            "d11.html",
            "bjdc.html",
            "jczq.html",
            "sfc.html",
            "f9.html",
            "jxssc.html",
            "x3d.html",
            "qlc.html",
            "qxc.html",
            "pl3.html",
            "pl5.html",
            "ssc.html",
            "kl8.html",
            "jclq.html",
            "k3.html",
            "gd_d11.html",
            "jx_d11.html",
            "gxk3.html",
            "oldk3.html",
            "hlj_d11.html",
            "k2.html",
    };

    //实况页面
    public static final String getLiveUrl(String liveHtml) {
        // For liveHtml "ssq" the path ends in /static/live/ssq.html, followed by a date query from
        // CommonUtils.
        return "http://" + ApiUrlBuilder.getInstance().getBaseHost() + "/static/live/" + liveHtml + ".html?date=" + CommonUtils.getDateString();
    }

    //投注热点
    public static final String getHeatUrl(String key) {
        // The key is appended as given, with no encoding.
        return AppConfig.getInstance().lotteryUrl + "/heat/betheat.html?key=" + key;
    }

    public static final void openDna(String ssqCode, String anlysCode, Context fragment) {
        // Always requires login.
        openDnaPage(ssqCode, anlysCode, true, fragment);
    }

    public static final void openDnaPage(String ssqCode, String anlysCode, boolean requireLogin, Context fragment) {

        // An empty or null code falls back to the code TrendUtil gives for the SHUANGSEQIU type.
        if (TextUtils.isEmpty(ssqCode)) {
            ssqCode = TrendUtil.getCodeByType(LotteryBase.LotteryType.SHUANGSEQIU);
        }

        User user = User.getCurrent();
        // With no current user the login screen opens instead, and the page is not launched.
        if (requireLogin && user == null) {
            LoginActivity.start(fragment, null);
        } else {

            // The session id is left empty when there is no user, which can only happen when login
            // is not required. anlysCode goes into both the URL path and the number argument.
            FragmentLauncher.launch(fragment, (new FragmentSpec(WebviewFragment.class.getName()))
                    .setTitle("\u53f7\u7801DNA")
                    .putString("url", ApiUrlBuilder.getInstance().secureApiUrl("v6/dna/lotterykind/" + ssqCode + "/" + anlysCode + "?sid=" + (user != null ? user.sessionId : "")))
                    .putBoolean("ksenfp_c0032_", true)
                    .putBoolean("key_from_ad", true)
                    .putString("type", "dna")
                    .putString("number", anlysCode));
        }
    }

    public static String getBonusCalculateUrl(String lotteryCode) {
        String bonusCalculationUrl;
        // Codes in the lotto set use the API calculator with a lottery parameter, and all other
        // codes use a fixed static page with a lotteryKey parameter. An empty code leaves either
        // URL without a query.
        if (TrendUtil.isInLottoCodes(lotteryCode)) {
            bonusCalculationUrl = ApiUrlBuilder.getInstance().secureApiUrl("v6/bonus_calculate/bonuscalculate");
            if (!TextUtils.isEmpty(lotteryCode)) {
                bonusCalculationUrl = bonusCalculationUrl + "?lottery=" + lotteryCode;
            }
        } else {
            bonusCalculationUrl = "http://calc-site.example/static/lottery/bonuscalculation/newbonuscalculation.html";
            if (!TextUtils.isEmpty(lotteryCode)) {
                bonusCalculationUrl = "http://calc-site.example/static/lottery/bonuscalculation/newbonuscalculation.html?lotteryKey=" + lotteryCode;
            }
        }

        return bonusCalculationUrl;
    }

}
