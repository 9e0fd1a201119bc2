/*
 * Lets a user pick one reason from a list and report a message or a comment, then closes the
 * hosting activity with a result. The arguments give the targets and report_type, which selects
 * submitReport for 1001 or submitCommentReport for 1002. Tapping a row stores its index and shows
 * only that row's check image, and submit sends the index through ReportRequest with this fragment
 * as the callback. onSuccess shows the returned text as a toast and hands has_report and the
 * message id back to the caller.
 */
package com.pelmebex.common.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelmebex.common.util.DialogHelper;
import com.pelmebex.core.R;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.util.SysInfo;
import com.pelmebex.login.LoginManager;
import com.pelmebex.login.api.ReportRequest;

public class ReportFragment extends FragmentBase implements View.OnClickListener,ResultCallback {
    /**
     * -1 means no reason has been chosen yet; submit refuses to send until a row is tapped.
     */
    private int selectedIndex = -1;
    private ReportRequest reportRequest;
    private LoginManager loginManager;
    private String reporterId, reportedUserId, messageId,deviceId,commentId;
    private int reportType;
    @Override
    @TargetApi(12)
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View rootView = inflater.inflate(R.layout.fragment_report, container, false);
        loginManager = LoginManager.getInstance();
        reportRequest=new ReportRequest(loginManager);
        deviceId = SysInfo.deviceId;
        reportedUserId=getArguments().getString("userId","");
        messageId =getArguments().getString("msgId","");
        // A missing comment id defaults to "0" and a missing report_type to 1001; the reporter id
        // comes from the logged-in user, so a current user is expected here.
        commentId = getArguments().getString("cId","0");
        reporterId = loginManager.getCurrentUser().id;
        reportType = getArguments().getInt("report_type", 1001);
        setTitle(rootView,"举报");
        bindReasonOptions(rootView);
        CommonUtils.setClickListenerAll(rootView,this,new int[]{R.id.submit});
        return rootView;
    }

    /**
     * Each direct child of the reason list must be a ViewGroup whose second child is an ImageView;
     * the child's position is the reason index sent with the report.
     */
    private void bindReasonOptions(final View rootView) {
        final LinearLayout reasonLayout = (LinearLayout)rootView.findViewById(R.id.whole);
        final int childCount = reasonLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final int index = i;
            reasonLayout.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedIndex = index;
                    ((ImageView) ((ViewGroup) v).getChildAt(1)).setVisibility(View.VISIBLE);
                    for (int j = 0; j < reasonLayout.getChildCount(); j++) {
                        if (j == index) {
                            continue;
                        }
                        ((ImageView) ((ViewGroup) reasonLayout.getChildAt(j)).getChildAt(1)).setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    public String getDefaultPageName() {
        return "report";
    }

    @Override
    public void onSuccess(int method, Object data, Object flag) throws InterruptedException {
        // Only the two report method codes are handled; data is cast to String and shown as the
        // toast text.
        if (method == 1001||method==1002){
            hideProgress();
            Thread.sleep(100);
            CommonUtils.showToast((String) data, getContext());
            final Intent intent = new Intent();
            intent.putExtra("has_report", true);
            intent.putExtra("mid", messageId);
            // The caller receives RESULT_OK with has_report=true and mid set to messageId, for
            // both report types.
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.submit){
            // A reason must be chosen and the type must be 1001 or 1002; any other type falls
            // through to the choose-a-reason toast.
            if (this.selectedIndex != -1&&reportType==1001){
                reportRequest.submitReport(1001,reporterId,messageId,reportedUserId,deviceId,selectedIndex,commentId,this);
                showProgress();
            }else if (this.selectedIndex != -1&&reportType==1002){
                reportRequest.submitCommentReport(1002,reportedUserId,deviceId,selectedIndex,commentId,this);
                showProgress();
            }else{
                CommonUtils.showToast("请选择您的举报原因~",ReportFragment.this.getContext());
            }
        }
    }

    /**
     * Hides the progress indicator, then shows the banned-user dialog when it applies; otherwise
     * the base class handles the error.
     */
    @Override
    public boolean onError(int methodCode, Object error, Object flag) {
        hideProgress();
        return DialogHelper.showUserBannedDialog(getContext(), error) || super.onError(methodCode, error, flag);
    }


}
