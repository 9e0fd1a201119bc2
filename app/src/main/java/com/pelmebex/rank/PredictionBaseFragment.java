/*
 * Base detail screen for one prediction. startDetail stores the predictor's and the prediction's
 * data in fragment arguments under fixed keys, and onCreateView reads them back into protected
 * fields for subclasses. bindMasterHeader and bindIssue fill the shared header from those fields,
 * so they work only after onCreateView has set rootView. statusText is never set here and is left
 * to subclasses. The click and success callbacks do nothing, and any error shows a toast and then
 * leaves the screen.
 */
package com.pelmebex.rank;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmebex.core.R;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.datahandler.VolleyErrorUserWithUserVisibleMessage;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.view.HeadPortraitView;
import com.pelmebex.rank.dom.PredictionDetail;
import com.pelmebex.rank.dom.PredictionHeader;

import mango.common.navigation.FragmentLauncher;
import mango.common.navigation.FragmentSpec;

public class PredictionBaseFragment extends FragmentBase implements View.OnClickListener, ResultCallback {

    protected String predictionId;
    protected String masterUserId;
    protected String userSiId;
    protected String userName;
    protected String viewCount;
    protected String iconUrl;
    protected String tags;

    protected TextView statusText;
    protected View rootView;
    protected PredictionDetail detailData = null;
    protected PredictionHeader headerData = null;
    protected String issue = "";
    protected boolean isFree = true;
    protected boolean isReady = false;

    /**
     * clazz is the fragment that gets launched; each key written here must match the key
     * onCreateView reads.
     */
    public static final void startDetail(Class<? extends FragmentBase> clazz, Context context,
                                         String predictionId, String issue,
                                         String masterId, boolean isFree, boolean isReady, String userName, String viewCount,
                                         String iconUrl, String userSiId, String tags) {
        FragmentSpec spec = new FragmentSpec(clazz)
                .putString("__k_pdf_0112__", predictionId)
                .putString("__k_pdf_issue__", issue)
                .putString("__k_mui_0112__", masterId)
                .putString("__k_user_name__", userName)
                .putBoolean("__k_user_free__", isFree)
                .putBoolean("__k_user_ready__", isReady)
                .putString("__k_user_icon_url__", iconUrl)
                .putString("__k_user_views__", viewCount)
                .putString("__k_usi_id__", userSiId)
                .putString("TAGS", tags);
        FragmentLauncher.launch(context, spec);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment_prediction_detail, container, false);
        rootView = result;

        Bundle args = getArguments();
        // Without a prediction id, the host activity is finished and no view is returned.
        if (args == null || args.getString("__k_pdf_0112__") == null) {
            getActivity().finish();
            return null;
        }

        predictionId = args.getString("__k_pdf_0112__");
        // Defaults for missing keys: issue "", views "0", icon "", name "", free true and ready
        // false. The master id, userSiId and tags may be null.
        issue = CommonUtils.getStringSafe(args, "__k_pdf_issue__", "");
        masterUserId = args.getString("__k_mui_0112__");
        viewCount = CommonUtils.getStringSafe(args, "__k_user_views__", "0");
        iconUrl = CommonUtils.getStringSafe(args, "__k_user_icon_url__", "");
        userName = CommonUtils.getStringSafe(args, "__k_user_name__", "");
        isFree = CommonUtils.getBooleanOr(args, "__k_user_free__", true);
        isReady = CommonUtils.getBooleanOr(args, "__k_user_ready__", false);
        userSiId = args.getString("__k_usi_id__");
        tags = args.getString("TAGS");

        return result;
    }

    protected void bindMasterHeader() {
        HeadPortraitView iconView = (HeadPortraitView) rootView.findViewById(R.id.icon);
        iconView.loadImage(iconUrl, false);
        ((ImageView) rootView.findViewById(R.id.icon_paid)).setVisibility(
                isFree ? View.GONE : View.VISIBLE);

        CommonUtils.setTextIfNotEmpty(rootView.findViewById(R.id.username),
                TextUtils.isEmpty(userName) ? "(无名大神)" : userName);

        // The views label hides only when the count is null or empty; the "0" default keeps it
        // visible.
        if (!TextUtils.isEmpty(viewCount)) {
            CommonUtils.setVisibilityAll(View.VISIBLE, rootView.findViewById(R.id.views));
            CommonUtils.setTextIfNotEmpty(rootView.findViewById(R.id.views),
                    viewCount + "次查看");
        } else {
            CommonUtils.setVisibilityAll(View.GONE, rootView.findViewById(R.id.views));
        }
    }

    protected void bindIssue() {
        // Both issue labels get the same text: the issue number marked as awaiting the draw.
        CommonUtils.setTextIfNotEmpty(rootView.findViewById(R.id.issue),
                "第" + issue + "期 (待开奖)");

        CommonUtils.setTextIfNotEmpty(rootView.findViewById(R.id.issue_for_other),
                "第" + issue + "期 (待开奖)");

        // statusText is null unless a subclass sets it, and its text depends only on isReady.
        if (statusText != null) {
            if (!isReady) {
                statusText.setText("未上传预测号码");
            } else {
                statusText.setText("查看预测号码");
            }
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onSuccess(int message, Object data, Object extra) {
    }

    @Override
    public boolean handleError(Object error) {
        hideProgress();
        if (error instanceof VolleyErrorUserWithUserVisibleMessage) {
            CommonUtils.showToast(((VolleyErrorUserWithUserVisibleMessage) error).getMessage(), getActivity());
        } else {
            CommonUtils.showToast("未成功获取预测数据, 请稍后重试", getActivity());
        }
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
        return true;
    }
}
