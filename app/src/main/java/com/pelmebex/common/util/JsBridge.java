/*
 * Receives string commands from page scripts through one JavaScript-callable method and turns each
 * into a native action: opening fragments or activities, showing share or logout dialogs, logging
 * analytics events, handling ad clicks, or finishing the host screen. Most commands carry their
 * arguments as a JSON object string that is read with opt getters, so a missing key yields an
 * empty string, zero or false rather than an error. A parameter that is not valid JSON throws
 * JSONException back out of invoke. Every branch works through the context given to the
 * constructor, and closeActivity requires that context to be an Activity.
 */
package com.pelmebex.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.pelmebex.advertisement.self.AdItem;
import com.pelmebex.appinfo.ShareInfo;
import com.pelmebex.common.fragment.ImageBrowseFragment;
import com.pelmebex.common.fragment.MasterPredictionHistoryFragment;
import com.pelmebex.common.fragment.MasterSelectSubmitFragment;
import com.pelmebex.common.fragment.MasterSubmit3DFragment;
import com.pelmebex.common.fragment.MasterSubmitDaletouFragment;
import com.pelmebex.common.fragment.MasterSubmitQLCFragment;
import com.pelmebex.experimentalprediction.PayFragment;
import com.pelmebex.common.fragment.RanklandingSocialTransferFragment;
import com.pelmebex.common.fragment.more.FeedbackItem;
import com.pelmebex.core.base.EventLogger;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.core.datahandler.AdJsonParser;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.util.Logger;
import com.pelmebex.core.util.SysInfo;
import com.pelmebex.doubleball.RxBus;
import com.pelmebex.experimentalprediction.PredictionAnalytics;
import com.pelmebex.experimentalprediction.PredictionNavigator;
import com.pelmebex.experimentalprediction.screen.GameDetailActivity;
import com.pelmebex.experimentalprediction.screen.GameListActivity;
import com.pelmebex.login.LoginActivity;
import com.pelmebex.lotteryinfo.LotteryBase;

import java.util.ArrayList;
import java.util.HashMap;

import mango.common.navigation.FragmentLauncher;
import mango.common.navigation.FragmentSpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles commands invoked from JavaScript in a WebView.
 */
public class JsBridge {

    /**
     * Target of every launch, dialog, toast and log call; closeActivity casts it to Activity, so
     * with any other kind of context the finishing commands print a stack trace and leave the
     * screen open.
     */
    private Context context;
    private WebView webView;
    /**
     * cmd value that selects the page-opening branch, where the parameter must equal one of the
     * two prefixes below joined directly to a lottery name with no separator, e.g.
     * "master-submit-prediction" + "daletou" gives "master-submit-predictiondaletou".
     */
    private String pageAction = "open-page-v1";
    private String masterSubmitPrefix = "master-submit-prediction";
    private String predictionHistoryPrefix = "master-prediction-history";
    /**
     * Lottery name suffixes, each appended to both masterSubmitPrefix and predictionHistoryPrefix.
     */
    private String lotteryShuangseqiu = "shuangseqiu";
    private String lotteryDaletou = "daletou";
    private String lotteryFucai3d = "fucai3d";
    private String lotteryPailie3 = "pailie3";
    private String lotteryQilecai = "qilecai";

    public JsBridge(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;
    }


    /**
     * Annotated so page scripts can call it by name; cmd is matched exactly and case-sensitively
     * against each literal in turn, and an unmatched cmd does nothing.
     */
    @JavascriptInterface
    public void invoke(String cmd, String parameter) throws JSONException {
        Logger.debug("webview", "cmd " + cmd + ", parameter " + parameter);
        if ("download".equals(cmd)) {
            // A null or empty parameter is ignored; otherwise the JSON fields are copied into an
            // AdItem and handed to the shared ad click handler.
            if (!TextUtils.isEmpty(parameter)) {
                JSONObject jb = new JSONObject(parameter);
                String title = jb.optString("title");
                String launchType = jb.optString("type");
                String downloadUrl = jb.optString("target");
                String packageName = jb.optString("package-name");
                String appName = jb.optString("app-name");
                String downloadConfirm = jb.optString("download-confirm");
                String shareDes = jb.optString("shareDes");
                AdItem adItem = new AdItem();
                adItem.title = title;
                adItem.url = downloadUrl;
                adItem.appName = appName;
                adItem.type = launchType;
                adItem.confirmMode = downloadConfirm;
                adItem.packageName = packageName;
                CommonUtils.handleAdClick(context,adItem);
            }

        } else if ("pic_detail".equals(cmd)) {
            // This branch has no emptiness check, so a null or empty parameter makes the JSON
            // parse fail with an exception.
            JSONObject jb = new JSONObject(parameter);
            // Index of the tapped picture within srcs; it becomes the browser's starting position
            // and defaults to 0 when absent.
            int clickIndex = jb.optInt("now_count");
            JSONArray arr = jb.optJSONArray("srcs");
            if (arr != null) {
                // Copies every entry of srcs in order, so the browser receives the whole gallery
                // and not only the tapped image.
                ArrayList<String> pics = new ArrayList<String>(arr.length());
                for (int i = 0; i < arr.length(); i++) {
                    pics.add(arr.optString(i));
                }
                FragmentLauncher.launch(context, new FragmentSpec(ImageBrowseFragment.class).putInt("item_type", 201)
                        .putInt("item_position", clickIndex).put("item_list", pics));
            }
        } else if ("share".equals(cmd)) {
            if (TextUtils.isEmpty(parameter)) {
                return;
            }
            JSONObject jobject = new JSONObject(parameter);
            String title = jobject.optString("title");
            String content = jobject.optString("description");
            String target = jobject.optString("url");
            String pageKey = jobject.optString("pageId");
            String author = jobject.optString("author");
            String shareDes = jobject.optString("shareDes");
            int article_id = jobject.optInt("article_id");
            // The suffix always starts with "&", so target is expected to carry a query string
            // already; e.g. "a?id=5" becomes "a?id=5&share=1&packageName=" followed by the app's
            // package name.
            String url = target + "&share="+1+"&packageName="+SysInfo.packageName;
            // A failure while showing the dialog is logged and returns early, so the SHARE event
            // below is recorded only for dialogs that actually opened.
            try {
                DialogHelper.showShareDialog(context, new ShareInfo(pageKey, title, content, url,article_id,author,shareDes));
            } catch (Exception ex) {
                Logger.debug("webview", "share dialog error " + ex);
                return;
            }
            EventLogger.logEventPair("SHARE", "showed-page-id", pageKey, context);
        } else if ("umeng_statistics_click".equals(cmd)) {
            // Records one analytics event named by the JSON "key"; the _with_value variant below
            // adds one key/value pair to it.
            if (!TextUtils.isEmpty(parameter)) {
                JSONObject jobject = new JSONObject(parameter);
                String key = jobject.optString("key");
                EventLogger.logEvent(key, context);
            }
        } else if ("umeng_statistics_click_with_value".equals(cmd)) {
            if (!TextUtils.isEmpty(parameter)) {
                JSONObject jobject = new JSONObject(parameter);
                String key = jobject.optString("key");
                String value_key = jobject.optString("value_key");
                String value = jobject.optString("value");
                EventLogger.logEventPair(key, value_key, value, context);
            }
        } else if ("close".equals(cmd)) {
            closeActivity();
        } else if ("follow_wangcai".equals(cmd)) {
            // The parameter is used as raw text, not JSON; nothing happens unless the clipboard
            // copy succeeds, and the same toast appears whether or not the checked package can be
            // launched.
            if (CommonUtils.copyToClipboard(parameter, context)) {
                if (CommonUtils.isPackageInstalled("com.tencent.mm", context)) {
                    // 直接打开微信
                    Intent it = context.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
                    context.startActivity(it);
                    CommonUtils.showToast("已复制微信号 " + parameter + " 到剪贴板。", context);
                } else {
                    CommonUtils.showToast("已复制微信号 " + parameter + " 到剪贴板。", context);
                }
            }
        } else if ("userlogout".equals(cmd)) {
            // Toasts and closes the page only for success code 1, ignores any other success code,
            // and on error shows a retry toast and returns true.
            ResultCallback logoutCallback = new ResultCallback() {
                @Override
                public void onSuccess(int code, Object data, Object extra) {
                    if (code == 1) {
                        CommonUtils.showToast("已成功退出当前账户", context);
                        closeActivity();
                    }

                }

                @Override
                public boolean onError(int code, Object data, Object extra) {
                    CommonUtils.showToast("未退出,请稍后重试", context);
                    return true;
                }
            };
            DialogHelper.showLogoutDialog(context, logoutCallback);
        } else if ("userlogin".equals(cmd)) {
            // s stays null unless need_goto_social is true; in that case the login screen receives
            // a spec for RanklandingSocialTransferFragment whose bundle carries the ik_goto value.
            FragmentSpec s = null;
            boolean jumpToRankLadingSocial = false;
            if (!TextUtils.isEmpty(parameter)) {
                JSONObject jobject = new JSONObject(parameter);
                if (jobject != null) {
                    jumpToRankLadingSocial = jobject.optBoolean("need_goto_social", false);
                }
            }
            if (jumpToRankLadingSocial) {
                Bundle bundle = new Bundle();
                bundle.putString("ik_goto", "goto_ranklanding_socail");

                s = new FragmentSpec(RanklandingSocialTransferFragment.class, bundle);
            }
            LoginActivity.start(context, s);
        } else if ("open-page-flaunt".equals(cmd)) {

        } else if ("web_ad".equals(cmd)) {
            // No emptiness check here either; the whole JSON object is turned into an AdItem by
            // AdJsonParser and then handled like the download command.
            JSONObject jobject = new JSONObject(parameter);
            AdItem adItem = AdJsonParser.parseAdItem(jobject);
            CommonUtils.handleAdClick(context, adItem);
        } else if (pageAction.equals(cmd)) {

            // 提交预测
            if ((masterSubmitPrefix + lotteryShuangseqiu).equals(parameter)) {
                // Submit pages: fucai3d and pailie3 share MasterSubmit3DFragment and differ only
                // by the lotterykey code put into the bundle.
                FragmentLauncher.launch(context, MasterSelectSubmitFragment.class, null);
            } else if ((masterSubmitPrefix + lotteryDaletou).equals(parameter)) {
                FragmentLauncher.launch(context, MasterSubmitDaletouFragment.class, null);
            } else if ((masterSubmitPrefix + lotteryFucai3d).equals(parameter)) {
                Bundle b = new Bundle();
                b.putString("lotterykey", TrendUtil.getCodeByType(LotteryBase.LotteryType.FUCAI3D));
                FragmentLauncher.launch(context, MasterSubmit3DFragment.class, b);
            } else if ((masterSubmitPrefix + lotteryPailie3).equals(parameter)) {
                Bundle b = new Bundle();
                b.putString("lotterykey", TrendUtil.getCodeByType(LotteryBase.LotteryType.PAILIE3));
                FragmentLauncher.launch(context, MasterSubmit3DFragment.class, b);
            } else if ((masterSubmitPrefix + lotteryQilecai).equals(parameter)) {
                FragmentLauncher.launch(context, MasterSubmitQLCFragment.class, null);
                //历史预测
            } else if ((predictionHistoryPrefix + lotteryShuangseqiu).equals(parameter)) {
                // History pages all open MasterPredictionHistoryFragment, each with the code for
                // its own lottery type as lotterykey.
                Bundle b = new Bundle();
                b.putString("lotterykey", TrendUtil.getCodeByType(LotteryBase.LotteryType.SHUANGSEQIU));
                FragmentLauncher.launch(context, MasterPredictionHistoryFragment.class, b);
            } else if ((predictionHistoryPrefix + lotteryDaletou).equals(parameter)) {
                Bundle b = new Bundle();
                b.putString("lotterykey", TrendUtil.getCodeByType(LotteryBase.LotteryType.DALETOU));
                FragmentLauncher.launch(context, MasterPredictionHistoryFragment.class, b);
            } else if ((predictionHistoryPrefix + lotteryFucai3d).equals(parameter)) {
                Bundle b = new Bundle();
                b.putString("lotterykey", TrendUtil.getCodeByType(LotteryBase.LotteryType.FUCAI3D));
                FragmentLauncher.launch(context, MasterPredictionHistoryFragment.class, b);
            } else if ((predictionHistoryPrefix + lotteryPailie3).equals(parameter)) {
                Bundle b = new Bundle();
                b.putString("lotterykey", TrendUtil.getCodeByType(LotteryBase.LotteryType.PAILIE3));
                FragmentLauncher.launch(context, MasterPredictionHistoryFragment.class, b);
            } else if ((predictionHistoryPrefix + lotteryQilecai).equals(parameter)) {
                Bundle b = new Bundle();
                b.putString("lotterykey", TrendUtil.getCodeByType(LotteryBase.LotteryType.QILECAI));
                FragmentLauncher.launch(context, MasterPredictionHistoryFragment.class, b);
            } else if ("feed-back".equals(parameter)) {
                // A parameter matching none of these strings opens nothing.
                FeedbackItem.openFeedback(context);
            }

        } else if ("pay_all".equals(cmd)) {
            // cmd:pay_all, parameter:{product_id:"",business:""}
            if (!TextUtils.isEmpty(parameter)) {
                // product_id is added only when non-empty, while business is always added, even
                // when empty; e.g. {"business":"vip"} produces a map holding just business=vip.
                JSONObject obj = new JSONObject(parameter);
                String product_id = obj.optString("product_id");
                String business = obj.optString("business");


                Bundle b = new Bundle();
                HashMap<String, String> data = new HashMap<>();
                if (!product_id.isEmpty()) {
                    data.put("product_id", product_id);
                }
                data.put("business", business);
                b.putString("title", "支付订单");
                b.putBoolean("isOpen", true);
                b.putSerializable("data", data);
                FragmentLauncher.launch(context, PayFragment.class, b);
            }
        } else if ("show_login".equals(cmd)) {
            // cmd:show_login
            LoginActivity.start(context, (FragmentSpec) null);
        } else if ("title".equals(cmd)) {
            if (!TextUtils.isEmpty(parameter)) {
                // Posts the raw parameter string to the RxBus instance, so its subscribers receive
                // a plain String.
                RxBus.getInstance().post(parameter);
            }
        } else if ("user_detail".equals(cmd)) {
            if (!TextUtils.isEmpty(parameter)) {
                // A logged-in user gets the specialist page for user_id with two empty strings and
                // type 2; otherwise a plain login screen opens with no destination passed on,
                // unlike the PK commands below.
                if (User.isLoggedIn()) {
                    JSONObject obj = new JSONObject(parameter);
                    String userId = obj.optString("user_id");
                    PredictionNavigator.openSpecialistOfType(context, userId, "", "", 2);
                } else {
                    Intent i = new Intent(context, LoginActivity.class);
                    context.startActivity(i);
                }

            }
        } else if ("pk_detail".equals(cmd)) {
            JSONObject obj = new JSONObject(parameter);
            String lottery_key = obj.optString("lottery_key");
            // Tracks the PK event with the lottery's display name derived from its code.
            PredictionAnalytics.trackEventWithPairs("预测-PK返多倍", "彩种", TrendUtil.getNameByCode(lottery_key));
            //如果未登陆就去登陆
            String pkPubId = obj.optString("pk_pub_id");
            // When not logged in, the detail intent is handed to the login screen instead of being
            // started directly.
            if (!User.isLoggedIn()) {
                LoginActivity.startWithIntent(context, GameDetailActivity.Companion.newIntent(context, pkPubId));
            } else {
                context.startActivity(GameDetailActivity.Companion.newIntent(context, pkPubId));
            }
            // The hosting screen is finished in both cases, after the next screen has been
            // started.
            closeActivity();

        } else if ("pk_list".equals(cmd)) {
            // Same flow as pk_detail, but the list screen is opened for lottery_key instead of for
            // a single PK id.
            JSONObject obj = new JSONObject(parameter);
            String lottery_key = obj.optString("lottery_key");
            PredictionAnalytics.trackEventWithPairs("预测-PK返多倍", "彩种", TrendUtil.getNameByCode(lottery_key));
            //如果未登陆就去登陆
            if (!User.isLoggedIn()) {
                LoginActivity.startWithIntent(context, GameListActivity.Companion.newIntent(context, lottery_key));
            } else {
                context.startActivity(GameListActivity.Companion.newIntent(context, lottery_key));
            }
            closeActivity();
        }

    }

    /**
     * Finishes the host Activity; if the cast or finish throws, the exception is printed and the
     * caller carries on. Used by close, by logout success, and by both PK commands.
     */
    private void closeActivity() {
        try {
            ((Activity) context).finish();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
