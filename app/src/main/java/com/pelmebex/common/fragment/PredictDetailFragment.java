package com.pelmebex.common.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.rank.PredictionBaseFragment;

import org.json.JSONObject;

import mango.common.navigation.FragmentLauncher;
import mango.common.navigation.FragmentSpec;

/**
 * One master's prediction for a lottery, opened from the rank lists: the header from the
 * arguments (the base class's keys), then the issue that v3/rank/predictiondetail answers.
 * Whether the master is paid only decides the paid badge here.
 */
public class PredictDetailFragment extends PredictionBaseFragment {

    private String lotteryKey;
    private String category;

    /**
     * The rank lists call this with (lottery key, issue, master id, free, name, views or predict
     * id, avatar, category, summary line, extra); extra is kept as text and not read here.
     */
    public static void launch(Class<? extends FragmentBase> clazz, Context context, String lotteryKey,
                              String issue, String masterId, boolean isFree, String userName,
                              String viewCount, String iconUrl, String category, String tags,
                              Object extra) {
        FragmentSpec spec = new FragmentSpec(clazz)
                .putString("__k_pdf_0112__", category)
                .putString("__k_pdf_issue__", issue)
                .putString("__k_mui_0112__", masterId)
                .putString("__k_user_name__", userName)
                .putBoolean("__k_user_free__", isFree)
                .putBoolean("__k_user_ready__", false)
                .putString("__k_user_icon_url__", iconUrl)
                .putString("__k_user_views__", viewCount)
                .putString("TAGS", tags)
                .putString("lottery_key", lotteryKey)
                .putString("category", category)
                .putString("detail", extra == null ? "" : String.valueOf(extra));
        FragmentLauncher.launch(context, spec);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (view == null) {
            return null;
        }
        lotteryKey = getArguments().getString("lottery_key");
        category = getArguments().getString("category");
        bindMasterHeader();
        bindIssue();
        showProgress();
        MangoApi.getInstance().getPredictionDetail(0, this, masterUserId, lotteryKey, issue, false);
        return view;
    }

    @Override
    public void onSuccess(int message, Object data, Object extra) {
        hideProgress();
        if (data instanceof JSONObject) {
            JSONObject json = (JSONObject) data;
            String answered = json.optString("issue");
            if (!answered.isEmpty()) {
                issue = answered;
            }
            bindIssue();
        }
    }
}
