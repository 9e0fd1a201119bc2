/*
 * The more/settings screen: it builds a list of MoreItem rows, shows them through
 * MoreEntryAdapter, and offers a logout button. onCreate reads the isFeedBack extra before calling
 * buildItems, so the feedback row depends on that order. The cache and flow rows keep a reference
 * to this activity and call refreshList after changing their right-hand text. On confirmation,
 * logout sends a server request with this activity as its callback, clears local login state and
 * some cached user strings, then finishes.
 */
package com.pelmebex.common.fragment.more;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmebex.common.DoubleBallApplication;
import com.pelmebex.common.fragment.SysInfoFragment;
import com.pelmebex.core.R;
import com.pelmebex.core.base.ActivityBase;
import com.pelmebex.core.datahandler.AppConfig;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.util.CacheUtils;
import com.pelmebex.core.util.FileUtils;
import com.pelmebex.core.util.Logger;
import com.pelmebex.core.util.SysInfo;
import com.pelmebex.core.view.Dialog1;
import com.pelmebex.doubleball.RxBus;
import com.pelmebex.login.LoginManager;

import java.util.ArrayList;

import mango.common.navigation.FragmentSpec;

public class MoreFragmentActivityBase extends ActivityBase implements ResultCallback {

    protected ListView listView;

    /**
     * Assigned from the intent in onCreate and read by buildItems, so it must be set before the
     * adapter is built.
     */
    private boolean isFeedBack = false;

    protected MoreEntryAdapter adapter;

    /**
     * Builds the rows in display order and returns a new list on each call. Several rows appear
     * only when config flags, cache flags, the package name or the install channel allow them.
     */
    public ArrayList<MoreItem> buildItems() {

        AppConfig appConfig = AppConfig.getInstance();

        ArrayList<MoreItem> items = new ArrayList<MoreItem>();
        try {
            // If reading the cache size throws, the cache row is left out and the rest of the list
            // still builds. The size is shown with an MB suffix appended.
            String sizeItem = "" + FileUtils.getDirSize(FileUtils.getGlideCacheDir(this));
            items.add(new CacheClearItem("清除缓存", null, -1, this, sizeItem + "MB"));
        }catch (Exception e){
            e.printStackTrace();
        }

        // flow_flag true labels the row as original images and false as data saving. FlowModeItem
        // writes the same two labels when the user changes the setting.
        boolean cacheFlowMode = CacheUtils.getCacheBoolean(this, "flow_flag");
        String flowRightText;
        if (cacheFlowMode) {
            flowRightText = "最佳效果(下载原图)";
        } else {
            flowRightText = "较省流量(智能下图)";
        }
        items.add(new FlowModeItem("非Wi-Fi网络流量", null, -1, this, flowRightText));

        // The test page entry appears only when the OPEN_TEST_KEY cache flag is set.
        if (CacheUtils.getCacheBoolean(DoubleBallApplication.getInstance().getApplicationContext(), "OPEN_TEST_KEY")){
            items.add(new FragmentItem("测试管理页面", null, -1,
                    new FragmentSpec(SysInfoFragment.class.getName())));
        }


        // The market row is hidden for one specific package and for two specific install channels.
        if (!"com.wangcaiyuce".equals(SysInfo.packageName)&&!SysInfo.installChannelDefault.equals("huawei")&&!SysInfo.installChannelDefault.equals("xiaomi")){
            items.add(new MarketItem(appConfig.supportLabel, appConfig.rateMessage, -1));
        }


        // The three-argument FeedbackItem constructor only builds the entry; a tap opens customer service.
        if (isFeedBack) {
            items.add(new FeedbackItem(getApplicationContext(), "意见反馈，问题投诉", -1));
        }

        items.add(new WeixinCopyEntry(appConfig.weixinPublicName,
                appConfig.recommendSlogan + "(" + appConfig.shareTitle + ")",
                appConfig.shareTitle, appConfig.weixinAccount, -1));
        if (appConfig.showQqGroupEntry) {
            items.add(new GroupJoinItem(appConfig.chatGroupName, appConfig.shareContent + appConfig.qqGroupId, appConfig.qqGroupId, appConfig.qqGroupKey, -1));
        }

        // The main package gets a plain share line with false passed. Every other package gets a
        // store link built from its own package name, with true passed.
        if("com.pelmebex.doubleball".equals(SysInfo.packageName)){
            items.add(new ShareMoreEntry("分享给好友", -1, "推荐一款双色球软件，中千万大奖就靠他了，来试试吧", false, this));
        }else {
            items.add(new ShareMoreEntry("分享给好友", -1, "推荐一款软件，中千万大奖就得靠他，你看看: http://a.app.qq.com/o/simple.jsp?pkgname=" + SysInfo.packageName, true, this));
        }

        return items;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.list_page_1);

        // The button is shown only while logged in. The click handler checks again and shows a
        // toast if the user is no longer logged in.
        if (!User.isLoggedIn()){
            findViewById(R.id.logout).setVisibility(View.GONE);
        }else {
            findViewById(R.id.logout).setVisibility(View.VISIBLE);
        }

        findViewById(R.id.logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!User.isLoggedIn()){
                    Toast.makeText(MoreFragmentActivityBase.this,"您尚未登录",Toast.LENGTH_SHORT).show();
                }else {
                    showLogoutConfirm(MoreFragmentActivityBase.this);
                }
            }
        });

        Intent intent = this.getIntent();
        // A missing extra defaults to false, which leaves the feedback row out.
        isFeedBack = intent.getBooleanExtra("isFeedBack", false);
        this.listView = (ListView) findViewById(R.id.list);

        if(SysInfo.packageName.equals("com.pelmebex.kaijiangqixingcai")){
            TextView header_title = (TextView) findViewById(R.id.page_header_title);
            header_title.setText("设置");
        }else{
            TextView header_title = (TextView) findViewById(R.id.page_header_title);
            header_title.setText("更多");
        }

        findViewById(R.id.page_header_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MoreFragmentActivityBase.this.finish();
            }
        });

        // The adapter serves as both the list adapter and the item-click listener.
        adapter = new MoreEntryAdapter(buildItems());
        this.listView.setAdapter(adapter);
        this.listView.setOnItemClickListener(adapter);
    }

    /**
     * Only the positive button logs out; pressing any button dismisses the dialog.
     */
    private void showLogoutConfirm(final Context context){
        new Dialog1(context).init().setMessage("确定要退出登录？")  //设置显示的内容
                .setButtons("是的", "取消").setOnButtonClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {//点击确定按钮后执行的逻辑

                    showProgressDialog();
                    // Local logout, the login_out bus event, clearing data and finish all run
                    // without checking this request's result. onSuccess only logs, and onError
                    // absorbs a logout failure.
                    LoginManager.getInstance().requestLogout(REQUEST_LOG_OUT, MoreFragmentActivityBase.this, context);

                    LoginManager.getInstance().logout(context);

                    RxBus.getInstance().post("login_out");

                    hideProgressDialog();

                    clearUserData();
                    finish();
                }
                dialog.dismiss();

            }
        }).show();

    }

    /**
     * Resets the cached comment, thumb_up and notice strings to empty after logout.
     */
    private void clearUserData(){
        CacheUtils.putCacheString(getApplicationContext(), "comment", "");
        CacheUtils.putCacheString(getApplicationContext().getApplicationContext(), "thumb_up", "");
        CacheUtils.putCacheString(getApplicationContext().getApplicationContext(), "notice", "");

    }
    private static final int REQUEST_LOG_OUT = 1001;
    @Override
    public void onSuccess(int requestId, Object result, Object attatch) {
        switch (requestId){
            case REQUEST_LOG_OUT:
                Logger.debug("request_log_out:", "server success!");
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onError(int requestId, Object result, Object attatch) {

        if(requestId == REQUEST_LOG_OUT){
            return true;
        }else {
            return super.onError(requestId, result, attatch);
        }
    }

    /**
     * Rows call this after changing their own text. It does nothing until onCreate has created the
     * adapter.
     */
    public void refreshList() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

}
