/*
 * The prize-table tab: a TabSwicher and a ViewPager over two OpenChildFragment pages, 七星彩 at index
 * 0 and 排列五 at index 1. Tab taps go through TabPageSwitcher.switchPage to the pager, and swipes
 * update the tab in onPageSelected. While resumed, it listens on RxBus for "start" and "end"
 * strings to show or hide progress. The sketch button opens SketchpadFragment at the current
 * index. The share button captures the current page with a pattern strip below it, saves the image
 * and opens a share dialog.
 */
package com.pelmebex.kaijiangqixingcai;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.util.DialogHelper;
import com.pelmebex.core.base.EventLogger;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.util.SysInfo;
import com.pelmebex.core.view.TabSwicher;
import com.pelmebex.doubleball.RxBus;
import com.pelmebex.lotteryinfo.LotteryBase;
import com.pelmebex.appinfo.ShareInfo;

import java.util.ArrayList;

import mango.common.navigation.FragmentLauncher;
import mango.common.navigation.FragmentSpec;

public class OpenFragment extends FragmentBase implements View.OnClickListener, TabSwicher.TabSwitchListener, OpenPageCallback {

    private RelativeLayout rootLayout;
    private ViewPager viewPager;
    private TabSwicher tabSwitcher;
    /**
     * Kept so it can be disposed; subscribeEvents disposes any earlier one first, so at most one
     * subscription is active.
     */
    private io.reactivex.disposables.Disposable rxSubscription;
    private TabPageSwitcher tabController;
    private String lotteryKey = "";
    private int currentIndex;
    private ArrayList<Fragment> pages = new ArrayList<>();
    /**
     * shareBitmap is recycled before each rebuild and in onDestroy; paint and patternBitmap are
     * created once on first share and reused.
     */
    Bitmap shareBitmap = null;
    Paint paint = null;
    Bitmap patternBitmap = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootLayout = (RelativeLayout) inflater.inflate(R.layout.open, container, false);
        // Needs arguments to be set; getInt gives 0, the 七星彩 page, when showIndex is absent.
        currentIndex = getArguments().getInt("showIndex");
        initViews();
        subscribeEvents();
        return rootLayout;
    }

    private void subscribeEvents() {
        // onCreateView and onResume both subscribe; disposing first keeps only one subscription
        // active.
        this.unsubscribeEvents();
        this.rxSubscription = RxBus.getInstance().toObservable(String.class)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<String>() {
                    @Override
                    public void accept(String s) {
                        if ("start".equals(s)) {
                            onStartEvent();
                        } else if ("end".equals(s)) {
                            onEndEvent();
                        }
                    }
                });
    }

    private void unsubscribeEvents() {
        if (this.rxSubscription != null && !this.rxSubscription.isDisposed()) {
            this.rxSubscription.dispose();
            this.rxSubscription = null;
        }
    }

    private void initViews() {
        tabController = new TabPageSwitcher();
        tabController.setCallback(this);
        tabSwitcher = (TabSwicher) rootLayout.findViewById(R.id.tab_switcher);
        viewPager = (ViewPager) rootLayout.findViewById(R.id.view_pager);
        lotteryKey = TrendUtil.getCodeByType(LotteryBase.LotteryType.QIXINGCAI);
        rootLayout.findViewById(R.id.sketch).setOnClickListener(this);
        rootLayout.findViewById(R.id.share).setOnClickListener(this);
        tabSwitcher = (TabSwicher) rootLayout.findViewById(R.id.tab_switcher);
        tabSwitcher.setTitles(" 七星彩 ", " 排列五 ");
        tabSwitcher.setSelectedTabIndex(0);
        tabSwitcher.setTabSelectedListener(this);
        Bundle bundle1 = new Bundle();
        bundle1.putBoolean("isQXC", true);
        OpenChildFragment fragment1 = new OpenChildFragment();
        fragment1.setArguments(bundle1);
        Bundle bundle2 = new Bundle();
        bundle2.putBoolean("isQXC", false);
        OpenChildFragment fragment2 = new OpenChildFragment();
        fragment2.setArguments(bundle2);
        fragment2.isQixingcai = false;
        // Page order must match the tab titles 七星彩, 排列五, and the currentIndex checks used for
        // logging and sharing. A recreated view keeps the pages the pager already holds.
        if (pages.isEmpty()) {
            pages.add(fragment1);
            pages.add(fragment2);
        }
        // The adapter reads pages, so pages must be filled before this line.
        viewPager.setAdapter(new OpenPagerAdapter(getChildFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab highlight in step with swipes; tab taps travel the other way
                // through onTabSelected.
                if (tabSwitcher != null) {
                    tabSwitcher.setSelectedTabIndex(position);
                    Fragment fragment = pages.get(position);
                }
                currentIndex = position;
                if (currentIndex == 0) {
                    EventLogger.logEventWithValues("JIANGBIAO_LOTTERY", getActivity(), new String[]{"type", "七星彩"});
                } else {
                    EventLogger.logEventWithValues("JIANGBIAO_LOTTERY", getActivity(), new String[]{"type", "排列五"});
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // When showIndex equals the pager's current item, setCurrentItem fires no selection
        // callback, so the else branches below log that page instead.
        int previousIndex = viewPager.getCurrentItem();
        viewPager.setCurrentItem(currentIndex, false);

        if (currentIndex != previousIndex) {
            // onPageSelected has already logged this page.
        } else if (currentIndex == 0) {
            EventLogger.logEventWithValues("JIANGBIAO_LOTTERY", getActivity(), new String[]{"type", "七星彩"});
        } else {
            EventLogger.logEventWithValues("JIANGBIAO_LOTTERY", getActivity(), new String[]{"type", "排列五"});
        }
    }

    @Override
    public void onResume() {
        super.onResume();
            // Paired with onPause, so RxBus progress events are handled only while this fragment
            // is resumed.
            subscribeEvents();
    }

    @Override
    public void onPause() {
        super.onPause();
            unsubscribeEvents();
    }

    @Override
    public void onTabSelected(int index) {
        tabController.switchPage(index, viewPager, pages);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.onPageStart();
        this.unsubscribeEvents();
        // Both bitmaps are checked for an earlier recycle before being freed here.
        if(shareBitmap != null && !shareBitmap.isRecycled()){
            shareBitmap.recycle();
        }
        if(patternBitmap != null && !patternBitmap.isRecycled()){
            patternBitmap.recycle();
        }
    }

    @Override
    public Context getHostContext() {
        return getActivity();
    }

    public void onStartEvent() {
        showProgress();
    }

    public void onEndEvent() {
        hideProgress();
    }

    @Override
    public void onResultReceived(int taskCode, Object httpResult, Object dataTag) {

    }

    @Override
    public void onResultFailed(int taskCode, Object httpResult, Object dataTag) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.sketch) {
            FragmentLauncher.launch(getActivity(), new FragmentSpec(
                    SketchpadFragment.class.getName()).put("showIndex", currentIndex));
            EventLogger.logEvent("JIANGBIAO_HUAGUI", getActivity());
        } else if (v.getId() == R.id.share) {
            // Progress is shown first. The Handler created here posts to the current (main)
            // thread's looper, so the capture runs on the next pass of the main loop.
            showProgress();
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    final ShareInfo shareInfo = new ShareInfo(
                            "", "七星彩", "奖表",
                            "http://a.app.qq.com/o/simple.jsp?pkgname=" + SysInfo.packageName);

                    String shareImagePath;
                    try {
                        shareImagePath =
                                BitmapSaver.saveBitmap(getActivity(), buildShareBitmap(), "wangcai");
                    } catch (OutOfMemoryError error) {
                        hideProgress();
                        CommonUtils.showToast("内存不足", getActivity());
                        error.printStackTrace();
                        return;
                    }
                    shareInfo.localImagePath = shareImagePath;
                    shareInfo.extra = "奖表";
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideProgress();
                                        DialogHelper.showShareDialog(getActivity(), shareInfo);
                                    }
                                });
                            } catch (Exception e) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideProgress();
                                        CommonUtils.showToast("分享失败", getActivity());
                                    }
                                });
                                e.printStackTrace();
                            } catch (OutOfMemoryError error) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideProgress();
                                        CommonUtils.showToast("内存不足", getActivity());
                                    }
                                });
                                error.printStackTrace();
                            }
                        }
                    });
                    t.start();
                }
            });
            // Logged when the button is tapped, before the image is saved or the dialog opens.
            EventLogger.logEvent("JIANGBIAO_SHARE", getContext());
            EventLogger.logEventWithValues("SHARE_QIXINGCAI", getActivity(), new String[]{"type", "奖表"});
        }
    }

    private Bitmap buildShareBitmap() {
        // Captures the page at currentIndex, so its fragment must already have a view.
        Fragment fragment = pages.get(currentIndex);
        View rootView = fragment.getView();
        rootView.buildDrawingCache(false);
        // createBitmap copies the drawing cache, so later changes to the cache do not affect the
        // capture.
        Bitmap nativeShareBitmap = Bitmap.createBitmap(rootView.getDrawingCache());
        if(nativeShareBitmap != null){
            if(paint == null){
                paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setStyle(Paint.Style.FILL);
            }
            if(patternBitmap == null){
                patternBitmap = BitmapFactory
                        .decodeResource(getResources(), R.drawable.changtiao_bottom);
                paint.setShader(new BitmapShader(patternBitmap,
                        Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            }
            if(shareBitmap != null && !shareBitmap.isRecycled()){
                shareBitmap.recycle();
            }
            // The output is the page height plus the pattern height. Example: a 1080×1600 capture
            // with a 200 px pattern gives 1080×1800. The CLAMP shader stretches the pattern's edge
            // pixels where the strip is wider than the pattern.
            int appendHeight = patternBitmap.getHeight();
            shareBitmap = Bitmap.createBitmap(nativeShareBitmap.getWidth(),
                    nativeShareBitmap.getHeight() + appendHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(shareBitmap);
            canvas.drawBitmap(nativeShareBitmap, 0, 0, new Paint());
            // Translating down by the page height lets the strip be drawn from y = 0 in its own
            // coordinates; restore then undoes the shift.
            canvas.save();
            canvas.translate(0, nativeShareBitmap.getHeight());
            canvas.drawRect(0, 0, nativeShareBitmap.getWidth(), appendHeight, paint);
            canvas.restore();
        }
        return shareBitmap;
    }

    /**
     * Serves the fragments in pages. FragmentPagerAdapter asks getItem only when the child
     * fragment manager does not already hold the fragment for that position.
     */
    class OpenPagerAdapter extends FragmentPagerAdapter {

        public OpenPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int i) {
            return pages.get(i);
        }

        @Override
        public int getCount() {
            return pages.size();
        }
    }

}
