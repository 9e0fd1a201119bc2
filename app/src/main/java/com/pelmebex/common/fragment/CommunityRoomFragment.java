/*
 * Hosts a community room for one lottery: a header with the room title, a tab strip over a
 * two-page pager of CommunityChildFragment feeds, and a publish button that opens a PublishDialog
 * menu. RxBus live messages whose lotteryKey matches the room's key switch the pager to
 * selectedPage and are handed to that page. String events "start" and "end" show and hide progress
 * while the fragment is between onResume and onStop. The publish menu leads to a post editor, a
 * prediction type list, or a flaunt flow that may first show ShowLotteryAttentionFragment, then
 * opens the camera and hands the photo path, matched SendAwardBean, key and isLotteryFlaunt to
 * CompileBitmapFragment. photoPath is kept in the saved state so the camera result can still find
 * its file after recreation.
 */
package com.pelmebex.common.fragment;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.pelmebex.common.live.LiveMsg;
import com.pelmebex.common.model.SendAwardBean;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.util.DialogHelper;
import com.pelmebex.common.widget.PublishDialog;
import com.pelmebex.core.datahandler.AppConfig;
import com.pelmebex.core.R;
import com.pelmebex.core.analytics.AnalyticsTracker;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.domain.UserProfile;
import com.pelmebex.core.util.ApiPathMap;
import com.pelmebex.core.util.CacheUtils;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.doubleball.RxBus;
import com.pelmebex.login.LoginActivity;
import com.pelmebex.login.LoginManager;
import com.pelmebex.publish.PostPublisher;
import com.pelmebex.publish.PublishActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.io.File;
import java.util.ArrayList;

import mango.common.navigation.FragmentLauncher;
import mango.common.navigation.FragmentSpec;

public class CommunityRoomFragment extends FragmentBase implements View.OnClickListener {
    /**
     * Flaunt photos are written under this external-storage directory; openCamera creates it on
     * demand and appends a timestamped file name.
     */
    public static String photoDir = Environment.getExternalStorageDirectory().getPath() + "/wangcaissq/camera/";
    /**
     * Request codes for ShowLotteryAttentionFragment; dispatchActivityResult pairs each with that
     * fragment's matching result code to decide which flaunt kind to continue.
     */
    private static int flauntLotteryRequestCode = 22;
    private static int flauntAwardRequestCode = 23;
    private ViewPager viewPager;
    private CommunityPagerAdapter pagerAdapter;
    /**
     * Filled by the adapter's addPage; list index equals pager position, so paired pageTitles
     * entries must be added in the same order.
     */
    private ArrayList<CommunityChildFragment> fragments = new ArrayList<>();
    private ArrayList<String> pageTitles = new ArrayList<>();
    /**
     * Page index that live messages jump to; with the order set in setupPager, 1 is the second
     * feed. Nothing in this class changes it.
     */
    private int selectedPage = 1;
    private String title;
    private Disposable eventSubscription;
    private Disposable liveSubscription;
    /**
     * Set by findSendAward when an entry's name equals title; stays null otherwise and is still
     * passed to CompileBitmapFragment.
     */
    private SendAwardBean sendAward;
    private String lotteryKey;
    /**
     * Full path the camera was asked to write; onActivityResult checks this file exists before
     * opening the editor.
     */
    private String photoPath;
    /**
     * Picks the analytics label in openCamera and is forwarded as "iscompile" to
     * CompileBitmapFragment.
     */
    private boolean isLotteryFlaunt;//true彩票,false中奖
    /**
     * Created on the first publish click and reused afterwards; dismissed in onDestroy if still
     * showing.
     */
    private PublishDialog publishDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments must be present; title builds pageName and is matched against send-award
        // names.
        title = getArguments().getString("title");
        pageName = String.format("社区%s页面", title);
        // Restoring photoPath lets onActivityResult find the photo if the fragment was recreated
        // while the camera app was in front.
        if (savedInstanceState != null) {
            photoPath = savedInstanceState.getString("photoPath");
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.community_room_layout, container, false);
        // The live filter reads the lotteryKey field each time a message arrives, so the key
        // assigned two lines later is the one it matches.
        subscribeEvents();
        subscribeLiveMsg();
        lotteryKey = getArguments().getString("key");
        // A missing or empty key becomes "", so the filter's equals check and the extras never see
        // null.
        lotteryKey = TextUtils.isEmpty(lotteryKey) ? "" : lotteryKey;
        initViews(view);
        findSendAward();
        return view;
    }

    private void subscribeLiveMsg() {
        // Disposing the previous subscription keeps a rebuilt view from delivering each live
        // message twice.
        if (liveSubscription != null && !liveSubscription.isDisposed()) {
            liveSubscription.dispose();
        }
        liveSubscription = RxBus.getInstance().toObservable(LiveMsg.class).filter(new Predicate<LiveMsg>() {
            @Override
            public boolean test(LiveMsg liveMsg) {
                // Drops null messages and messages with no key; only this room's lottery passes.
                return liveMsg != null && liveMsg.lotteryKey != null && liveMsg.lotteryKey.equals(lotteryKey);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<LiveMsg>() {
            @Override
            public void accept(LiveMsg liveMsg) {
                // The size check skips delivery if the pager has fewer pages than selectedPage;
                // the switch is made without smooth scrolling.
                if (liveMsg != null && selectedPage < fragments.size()) {
                    viewPager.setCurrentItem(selectedPage, false);
                    fragments.get(selectedPage).onNewMessage(liveMsg);
                }
            }
        });
    }

    /**
     * Linear scan over ApiPathMap.sendAwards; the first bean whose name equals title wins, and an
     * empty or null list leaves sendAward unchanged.
     */
    private void findSendAward() {
        ArrayList<SendAwardBean> sendAwards = ApiPathMap.sendAwards;
        if (sendAwards != null && sendAwards.size() > 0) {
            for (SendAwardBean bean : sendAwards) {
                if (bean.name.equals(title)) {
                    sendAward = bean;
                    return;
                }
            }
        }

    }

    private void subscribeEvents() {
        // Called from both onCreateView and onResume, so the earlier handler is dropped first to
        // avoid stacking two.
        unsubscribeEvents();
        // Every String posted on the bus arrives here; only "start" and "end" act, all other
        // strings are ignored.
        eventSubscription = RxBus.getInstance().toObservable(String.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String event) {
                        if ("start".equals(event)) {
                            showProgress();
                        } else if ("end".equals(event)) {
                            hideProgress();
                        }
                    }
                });
    }

    private void unsubscribeEvents() {
        if (eventSubscription != null && !eventSubscription.isDisposed()) {
            eventSubscription.dispose();
            eventSubscription = null;
        }
    }

    private void initViews(View view) {
        // A null or empty title shows an empty header.
        CommonUtils.setTextById(view, R.id.page_header_title, TextUtils.isEmpty(title) ? "" : title);

        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        setupPager(viewPager);

        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        // Tab labels come from getPageTitle, so they follow the pageTitles order.
        tabLayout.setupWithViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Passes the position to selectPage, which tells that child to show its data.
                selectPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


        view.findViewById(R.id.btn_publish).setOnClickListener(this);


        // The settings button stays hidden, with no click listener, unless the config flag allows
        // it.
        if (!AppConfig.hideSetButton) {
            view.findViewById(R.id.set_btn).setOnClickListener(this);
            view.findViewById(R.id.set_btn).setVisibility(View.VISIBLE);
        }

    }

    private void setupPager(ViewPager pager) {
        // A limit of 3 exceeds the two pages, so neither page is torn down while the other is
        // shown.
        pager.setOffscreenPageLimit(3);
        pagerAdapter = new CommunityPagerAdapter(getChildFragmentManager());
        // Pages must be added before setAdapter, because getCount reads the fragments list. Adding
        // order fixes the indexes: 108 is page 0, 109 is page 1. A rebuilt view keeps the pages
        // that the child fragment manager still holds.
        if (fragments.isEmpty()) {
            pagerAdapter.addPage(new CommunityChildFragment(), "最新热帖", 108, lotteryKey);
            pagerAdapter.addPage(new CommunityChildFragment(), "最新发表", 109, lotteryKey);
        }
        pager.setAdapter(pagerAdapter);
    }

    public void selectPage(int position) {
        // Does nothing until the pager exists and position is below the page count.
        if (isPageReady(position)) {
            CommunityChildFragment fragment = fragments.get(position);
            fragment.onDataLoaded();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the dispose in onStop.
        subscribeEvents();


    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate on recreation.
        outState.putString("photoPath", photoPath);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Progress events are subscribed again in onResume. After onStop they stay
        // unhandled until the fragment resumes.
        unsubscribeEvents();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (publishDialog != null && publishDialog.isShowing()) {
            publishDialog.dismiss();
        }
        unsubscribeEvents();
        // The live subscription is dropped only here, so live messages keep arriving while the
        // fragment is stopped.
        if (liveSubscription != null && !liveSubscription.isDisposed()) {
            liveSubscription.dispose();
        }
    }

    /**
     * Passes the id and flag to every page, not only the visible one; fed by the report result in
     * dispatchActivityResult.
     */
    public void markMessageReported(String messageId, boolean reported) {
        for (int i = 0; i < fragments.size(); i++) {
            CommunityChildFragment fragment = fragments.get(i);
            fragment.markMessageReported(messageId, reported);
        }
    }

    public boolean isPageReady(int index) {
        return viewPager != null && fragments != null && fragments.size() > index;
    }

    @Override
    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        super.dispatchActivityResult(requestCode, resultCode, data);
        // The flaunt continues only when the attention screen returns its matching result code;
        // any other result ends the flow. isLotteryFlaunt is set before openCamera because it
        // picks labels and is forwarded later.
        if (requestCode==flauntLotteryRequestCode&&resultCode==ShowLotteryAttentionFragment.ticketResultCode){
            isLotteryFlaunt=true;
            openCamera();
        }else if (requestCode==flauntAwardRequestCode&&resultCode==ShowLotteryAttentionFragment.awardResultCode){

            isLotteryFlaunt=false;
            openCamera();
        } else if (requestCode == 200 && resultCode == android.app.Activity.RESULT_OK) {
            markMessageReported(data.getStringExtra("mid"), data.getBooleanExtra("has_report", false));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Two separate checks, but a view id matches at most one of them.
        if (id == R.id.btn_publish) {
            onPublishClick();
        }
        if (id == R.id.set_btn) {
            FragmentLauncher.launch(getActivity(), new FragmentSpec(CommunityFragment.class).put("SHOW_BACK", true));
        }
    }

    private void onPublishClick() {
        // Checks run in order: network, login, pending upload; the first failure shows its dialog
        // or the login screen and the menu is not opened.
        if (!CommonUtils.isNetworkAvailable(getActivity())) {
            CommonUtils.showNetworkErrorDialog((Context) getActivity());
            return;
        } else if (!User.isLoggedIn()) {
            LoginActivity.start((Context) getActivity(), (FragmentSpec) null);
            return;
        } else if (PostPublisher.getInstance().hasPendingMsg()) {
            CommonUtils.showCommonDialog(getActivity(), "提示", "您还有帖子未发布成功", "知道了");
            return;
        }
        showPublishDialog();
    }

    private void showPublishDialog() {

        // The dialog keeps the lotteryKey it was built with.
        if (null == publishDialog) {
            publishDialog = new PublishDialog(getContext(), lotteryKey);
        }

        // The listener is replaced on every show; each action closes the dialog itself, except
        // that a flaunt blocked by the profile check leaves it open.
        publishDialog.setListener(new PublishDialog.OnPublishMenuListener() {
            @Override
            public void onPublishPost() {
                startPublishPost();
            }

            @Override
            public void onPublishPrediction() {
                startPredictionPublish();

            }

            @Override
            public void onFlauntTicket() {
                startLotteryFlaunt();
            }

            @Override
            public void onFlauntAward() {
                startAwardFlaunt();
            }
        });
        publishDialog.show();


    }


    private void startPublishPost() {
        // Event labels differ per menu action so each publish path is counted separately.
        AnalyticsTracker.getInstance().trackEvent("publish_dongtai", "process_graph", "publish");
        Intent publishIntent = new Intent(getActivity(), PublishActivity.class);
        publishIntent.putExtra("type", 0);
        publishIntent.putExtra("lottery_key", lotteryKey);
        getActivity().startActivity(publishIntent);
        publishDialog.dismiss();
    }

    private void startPredictionPublish() {
        AnalyticsTracker.getInstance().trackEvent("publish_prediction", "process_graph", "publish");
        Bundle bundle = new Bundle();
        bundle.putString("lotteryKey", lotteryKey);
        FragmentLauncher.launch(getActivity(), CommunityTypeFragment.class, bundle);
        publishDialog.dismiss();

    }

    private void startLotteryFlaunt() {
        //如果个人信息不完全，显示向导
        if (!isProfileComplete()) {
            showBindPhoneDialog();
            return;
        }

        AnalyticsTracker.getInstance().trackEvent("publish_flaunt_lottery", "process_graph", "publish");
        publishDialog.dismiss();
        // The cached flag is keyed by attentionKeyPrefix plus the ticket type. While it is false
        // the attention screen is shown, and the camera opens only after it returns
        // ticketResultCode.
        boolean hadCloseNotification = CacheUtils.getCacheBoolean(getActivity(), ShowLotteryAttentionFragment.attentionKeyPrefix + ShowLotteryAttentionFragment.ticketTypeValue);
        if (!hadCloseNotification) {//未关闭
            Bundle bundle = new Bundle();
            bundle.putString("type", ShowLotteryAttentionFragment.ticketTypeValue);
            FragmentLauncher.launchForResult(getActivity(), flauntLotteryRequestCode, new FragmentSpec(ShowLotteryAttentionFragment.class).withArguments(bundle));
        } else {
            isLotteryFlaunt = true;
            openCamera();
        }
    }



    private void startAwardFlaunt() {
        //如果个人信息不完全，显示向导
        if (!isProfileComplete()) {
            showBindPhoneDialog();
            return;
        }
        AnalyticsTracker.getInstance().trackEvent("publish_flaunt_award", "process_graph", "publish");

        // Set before branching so both paths are in award mode; dispatchActivityResult sets it
        // again on the attention path.
        isLotteryFlaunt = false;
        boolean hadCloseNotification = CacheUtils.getCacheBoolean(getActivity(), ShowLotteryAttentionFragment.attentionKeyPrefix + ShowLotteryAttentionFragment.awardTypeValue);
        publishDialog.dismiss();
        if (!hadCloseNotification) {
            Bundle bundle = new Bundle();
            bundle.putString("type", ShowLotteryAttentionFragment.awardTypeValue);
            // The room title is passed as the lottery name for the attention screen.
            bundle.putString(ShowLotteryAttentionFragment.lotteryNameKey, title);

            FragmentLauncher.launchForResult(getActivity(), flauntAwardRequestCode, new FragmentSpec(ShowLotteryAttentionFragment.class).withArguments(bundle));
        } else {
            // When the room title is among the main lottery names the camera opens directly;
            // otherwise SelectedLotteryFragment opens with "is_remove_special_lottery" set to 1
            // and no camera.
            if (TrendUtil.contains(title, TrendUtil.getMainLotteryNames())) {
                openCamera();
            } else {
                Bundle bundle = new Bundle();
                bundle.putInt("is_remove_special_lottery", 1);
                FragmentLauncher.launch(getActivity(), SelectedLotteryFragment.class, bundle);
            }

        }
    }

    //调用相机
    public void openCamera() {
        try {
            // Three outcomes: camera launched, a storage toast when external storage is not
            // mounted, or a permission toast.
            if (CommonUtils.checkCameraPermission(getActivity())) {
                if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
                    // Named by the current milliseconds, so each shot gets a new file in photoDir.
                    photoPath = photoDir + System.currentTimeMillis() + ".jpg";
                    Intent intent = new Intent();
                    intent.setAction("android.media.action.IMAGE_CAPTURE");
                    File dir = new File(photoDir);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    File tempFile = new File(photoPath);
                    Uri imageUri = Uri.fromFile(tempFile);
                    // Below Android N a file Uri is passed directly; from N on, file Uris in
                    // intents raise FileUriExposedException, so the path is inserted into
                    // MediaStore and its content Uri is passed instead.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, imageUri);
                    } else {
                        ContentValues contentValues = new ContentValues(1);
                        contentValues.put(MediaStore.Images.Media.DATA, tempFile.getAbsolutePath());
                        Uri uri = getContext().getContentResolver().insert(MediaStore.Images.Media
                                .EXTERNAL_CONTENT_URI, contentValues);
                        intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, uri);
                    }
                    // onActivityResult matches this request code.
                    startActivityForResult(intent, 2001);
                    if (isLotteryFlaunt) {
                        AnalyticsTracker.getInstance().trackEvent("publish_flaunt_lottery", "process_graph", "publish_take_photo");
                    } else {
                        AnalyticsTracker.getInstance().trackEvent("publish_flaunt_award", "process_graph", "publish_take_photo");
                    }

                } else {
                    Toast.makeText(getActivity(), "请确认已经插入SD卡", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getActivity(), "请您打开相机权限", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), "请您打开相机权限", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }

    }

    /**
     * 点击拍照 返回
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 2001 is handled; the result code is not checked, since an existing photo
        // file decides whether a shot was taken.
        switch (requestCode) {

            case 2001:
                File photoFile = new File(photoPath);
                if (photoFile.exists()) {

                    // Without storage permission the photo stays on disk and the editor is not
                    // opened.
                    if (CommonUtils.checkStoragePermission(getActivity())) {
                        openCompileBitmap(photoPath);
                    }
                }
                break;
        }

    }

    /**
     * 点击拍照 返回
     */
    private void openCompileBitmap(String bitmapPath) {
        // sendAward may be null here when no send-award entry matched the title.
        FragmentLauncher.launch(getActivity(), new FragmentSpec(CompileBitmapFragment.class).put("bitmap", bitmapPath).put("data", sendAward).
                put("lottery_key", lotteryKey).put("iscompile", isLotteryFlaunt));
    }


    /**
     * The adapter writes into the outer fragment's fragments and pageTitles lists. The live
     * message handler and markMessageReported read those same lists.
     */
    class CommunityPagerAdapter extends FragmentPagerAdapter {


        public CommunityPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Appends to both outer lists at the same index, then gives the child its "type" and "key"
         * arguments and a link back to this room.
         */
        public void addPage(CommunityChildFragment fragment, String title, int type, String lotteryKey) {
            fragments.add(fragment);
            pageTitles.add(title);
            Bundle args = new Bundle();
            args.putInt("type", type);
            args.putString("key", lotteryKey);

            fragment.setArguments(args);
            fragment.setParentFragment(CommunityRoomFragment.this);
        }

        public CommunityChildFragment getFragment(int index) {
            return fragments.get(index);
        }

        @Override
        public Fragment getItem(int position) {
            return getFragment(position);
        }


        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles.get(position);
        }
    }

    /**
     * True only when a user is logged in, has a profile, and that profile's phone is non-empty.
     */
    private boolean isProfileComplete() {
        boolean is  = false;
        User user = LoginManager.getInstance().getCurrentUser();
        if (user != null) {
            UserProfile profile = user.getUserProfile();
            if (profile != null && !TextUtils.isEmpty(profile.getPhone())) {
                is = true;
            }
        }
        return is;
    }

    public void showBindPhoneDialog() {
        // Tapping the dialog's action opens UserInfoFragment with the current user under "user",
        // read when the tap happens.
        DialogHelper.showBindPhoneDialog(getActivity(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                User user = LoginManager.getInstance().getCurrentUser();
                args.putParcelable("user", user);
                FragmentLauncher.launch(getActivity(), UserInfoFragment.class, args);
            }
        });
    }
}
