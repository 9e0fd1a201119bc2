/*
 * Shows an expert's prediction detail page. It reads the master id, lottery key, reason and
 * predict id from the arguments, creates a BetPresenter, and asks it for the expert detail and,
 * when a lottery key is set, for the current forecast. Presenter callbacks drive the UI:
 * onDetailLoaded stores the MineInfo and its medals and binds the header, counts, price icon and
 * up to four medal badges, while onCurrentForecastLoaded builds one tab page per issue through
 * PredictionPagerAdapter. Collect clicks send code 1001 or 1002, and onCollectResult updates the
 * button and the count on screen. The presenter is attached in onCreateView and detached in
 * onDestroy.
 */
package com.pelmebex.rank;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelmebex.common.fragment.forecast.view.BetView;
import com.pelmebex.common.presenter.contract.record.RecordView;
import com.pelmebex.common.model.CurrentForecastBean;
import com.pelmebex.common.model.MineInfo;
import com.pelmebex.common.presenter.impl.bet.BetPresenter;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.util.DialogHelper;
import com.pelmebex.common.util.ForecastStore;
import com.pelmebex.core.R;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.view.HeadPortraitView;
import com.pelmebex.experimentalprediction.PredictionNavigator;

import java.util.ArrayList;
import java.util.List;

import mango.common.navigation.FragmentLauncher;

/**
 * 专家预测详情Fragment
 */
public class ExpertsPredictionDetailsFragment extends FragmentBase implements View.OnClickListener, BetView {
    private LinearLayout badgeLayout;
    private BetPresenter presenter;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private Fragment[] pageFragments;
    private final int requestCode = 1005;
    private TextView readNumberText;
    private TextView readCollectText;
    private TextView nameView;
    private HeadPortraitView headView;
    private TextView reasonView;

    private LinearLayout collectLayout;
    private ImageView collectIcon;
    /**
     * Set from mineInfo.isFav in bindDetail and by onCollectResult; onClick reads it to choose
     * between code 1001 and code 1002.
     */
    private boolean collected = false;

    private boolean ready = false;
    private TextView collectText;
    private RelativeLayout reasonLayout;
    private MineInfo detailInfo;
    private TextView moreText;
    private TextView winNumberView;
    private TextView noWinText;
    private ImageView nameIcon;
    /**
     * These defaults are replaced in readArguments, and Bundle.getString returns null for a
     * missing key, so the fields can become null.
     */
    private String masterId = "";
    private String lotteryKey = "";
    private String predictId = "";

    private String subtitle = "";
    private String reason = "";

    private String note = "";


    /**
     * Holds the honor count from the last onDetailLoaded as text for the "more" dialog; bindDetail
     * uses its own local int of the same name.
     */
    private String honorCount = "";
    /**
     * Filled in onDetailLoaded and passed whole to the "more" dialog; each load replaces what is
     * already here.
     */
    private List<MineInfo.Medal> medals = new ArrayList<>();

    /**
     * initViews must run first because it calls readArguments, which fills masterId and lotteryKey
     * for the load calls below. The view is attached before loading so that the presenter's
     * callbacks reach this fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_experts_prediction_details, container, false);
        this.initViews(view);

        presenter = new BetPresenter();
        presenter.attachView(this);

        loadPredictionDetail(masterId,lotteryKey);
        // Without a lottery key the current forecast is never requested, so no tab pages are
        // built.
        if (!TextUtils.isEmpty(lotteryKey)) {
            presenter.loadCurrentForecast(masterId,lotteryKey,predictId);
        }
        return view;
    }

    private void initViews(View view) {
        this.readArguments();
        // The header title, subtitle and back button are set up only when the host activity is a
        // FragmentLauncher; the subtitle falls back to "双色球" when there is no lottery key.
        if (this.getActivity() instanceof FragmentLauncher){
            CommonUtils.setTextById(view, R.id.page_header_title, "预测详情页");
            CommonUtils.setTextById(view, R.id.page_header_title_dou_sub, !TextUtils.isEmpty(lotteryKey) ? TrendUtil.getNameByCode(lotteryKey) : "双色球");
            CommonUtils.setTextById(view, R.id.introduction, "");
            CommonUtils.setClickListenerAll(view, this, new int[]{R.id.back_btn});
        }
        this.tabLayout = (TabLayout) view.findViewById(R.id.tl_previous_forecast_head);
        this.viewPager = (ViewPager) view.findViewById(R.id.vp_previous_forecast);

        // setupPages later replaces this limit with the page count minus one.
        this.viewPager.setOffscreenPageLimit(5);

        this.collectText = (TextView) view.findViewById(R.id.tv_prediction_detail_collect);
        this.moreText = (TextView) view.findViewById(R.id.tv_prediction_detail_more);
        this.readNumberText = (TextView) view.findViewById(R.id.tv_prediction_detail_read_number);
        this.readCollectText = (TextView) view.findViewById(R.id.tv_prediction_detail_read_collect);
        this.nameView = (TextView) view.findViewById(R.id.tv_prediction_detail_name);
        this.reasonView = (TextView) view.findViewById(R.id.tv_prediction_detail_reason);
        this.noWinText = (TextView) view.findViewById(R.id.tv_prediction_detail_no_win);
        this.winNumberView = (TextView) view.findViewById(R.id.tv_experts_prediction_win_number);

        this.headView = (HeadPortraitView) view.findViewById(R.id.hpv_prediction_detail_head);
        this.reasonLayout = (RelativeLayout) view.findViewById(R.id.rl_prediction_detail_reason);
        this.collectLayout = (LinearLayout) view.findViewById(R.id.ll_prediction_detail_collect);
        this.badgeLayout = (LinearLayout) view.findViewById(R.id.ll_prediction_detail_badge);
        this.collectIcon = (ImageView) view.findViewById(R.id.iv_prediction_detail_collect);
        this.nameIcon = (ImageView) view.findViewById(R.id.iv_prediction_detail_name);
    }

    /**
     * 绑定数据
     *
     * @param mineInfo 专家信息
     */
    private void bindDetail(MineInfo mineInfo) {
        // Click listeners are attached only once the detail has arrived, so the head click, which
        // reads detailInfo, cannot run before detailInfo is set.
        this.collectText.setOnClickListener(this);
        this.moreText.setOnClickListener(this);
        this.winNumberView.setOnClickListener(this);
        this.headView.setOnClickListener(this);

        // Only the collected state restyles the button here; the uncollected branch keeps the
        // layout's own colour, background and icon.
        this.collected = mineInfo.isFav;
        if (this.collected) {
            this.collectText.setTextColor(Color.rgb(136, 136, 136));
            this.collectText.setText("已收藏");
            this.collectLayout.setBackgroundResource(R.drawable.bg_current_forecast_tv_fav_off);

            this.collectIcon.setVisibility(View.GONE);
        } else {
            this.collectText.setText("收藏");
        }

        // The second argument is true only when vipStatus is 1.
        this.headView.loadImage(mineInfo.user.icon, mineInfo.user.vipStatus == 1);

        this.bindPrices(mineInfo.user);
        String name = mineInfo.user.name;
        int honorCount = mineInfo.honorCount;

        this.readNumberText.setText(mineInfo.reviewCount + "");
        this.readCollectText.setText(mineInfo.favCount + "");

        if (!TextUtils.isEmpty(name)) {
            this.nameView.setText(name);
        }

        // For example, an honorCount of 3 shows "   (3个)".
        this.winNumberView.setText("   (" + honorCount + "个)");

        // The reason comes from the fragment arguments, not from mineInfo; when it is empty the
        // reason layout keeps its visibility from the layout file.
        if (!TextUtils.isEmpty(reason)) {

            this.reasonLayout.setVisibility(View.VISIBLE);

            this.reasonView.setText(reason);
        }

        // With no medals only the "no win" text is shown and no badges are added.
        if (mineInfo.medals.size() <= 0) {
            this.noWinText.setVisibility(View.VISIBLE);
        } else {
            int size = mineInfo.medals.size();
            if (size > 4) {
                this.moreText.setVisibility(View.VISIBLE);
            }
            // At most four badges are shown, and "more" appears only above four. With 6 medals,
            // moreText becomes visible and 4 rows are added; with 2 medals, 2 rows are added and
            // moreText is left alone.
            int n = size > 4 ? 4 : size;
            for (int i = 0; i < n; i++) {
                LinearLayout badgeRow = newBadgeRow();
                badgeLayout.addView(badgeRow);
                // Each item gets width screen/4, and each badge is placed in its own new
                // horizontal row.
                badgeRow.addView(createExpertItem(4, mineInfo.medals.get(i).iconUrl, mineInfo.medals.get(i).name, mineInfo.medals.get(i).num, mineInfo.medals.get(i).records, mineInfo.medals.get(i).total));
            }
        }
    }

    /**
     * 绑定价格信息
     *
     * @param model 专家信息中的价格信息
     */
    private void bindPrices(MineInfo.UserProfile2 model) {
        if (model != null) {
            // The lottery key plus "_price" selects which price field controls the name icon. A
            // null key gives "null_price", which, like any unknown key, matches no case and leaves
            // the icon as it is.
            switch (this.lotteryKey + "_price") {
                case "shuangseqiu_price": {
                    showNameIcon(model.shuangseqiuPrice);
                    break;
                }
                case "daletou_price": {
                    showNameIcon(model.daletouPrice);
                    break;
                }
                case "fucai3d_price": {
                    showNameIcon(model.fucai3dPrice);
                    break;
                }
                case "pailie3_price": {
                    showNameIcon(model.pailie3Price);
                    break;
                }
                case "qilecai_price": {
                    showNameIcon(model.qilecaiPrice);
                    break;
                }
            }
        }
    }

    void showNameIcon(int price) {
        // The icon is only ever shown here, never hidden, so a price of 0 or less keeps the
        // visibility set by the layout.
        if (price > 0) {
            this.nameIcon.setVisibility(View.VISIBLE);
        }
    }

    public LinearLayout newBadgeRow() {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.HORIZONTAL);
        return layout;
    }

    /**
     * The width is the screen width divided by size; for example, 1080 px / 4 gives 270 px per
     * item. A click opens the honor dialog with this medal's image, name, count text, issue
     * records and total.
     */
    public View createExpertItem(final int size, final String img, final String title, final String subtitle, final List<MineInfo.MedalIssue> content, final int medalCount) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels / size, LinearLayout.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(layoutParams);
        layout.setPadding(5, 5, 5, 5);
        layout.setGravity(Gravity.CENTER);

        ImageView imageView = (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.item_live_prediction_img, layout, false);
        // Glide.with(this) ties the image load to this fragment's lifecycle.
        Glide.with(this).load(img).into(imageView);
        TextView titleView = new TextView(getContext());
        TextView subtitleView = new TextView(getContext());
        titleView.setText(title);
        titleView.setTextColor(getResources().getColor(R.color.color_444444));
        titleView.setTextSize(11.0f);
        titleView.setGravity(Gravity.CENTER);

        subtitleView.setText(subtitle);
        subtitleView.setTextColor(getResources().getColor(R.color.color_222222));
        subtitleView.setTextSize(13.0f);
        subtitleView.setGravity(Gravity.CENTER);
        layout.addView(imageView);
        layout.addView(titleView);
        layout.addView(subtitleView);

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.showAddHonorDialog(getContext(), img, title, subtitle, content, medalCount);
            }
        });
        return layout;
    }

    private void readArguments() {
        // Assumes arguments were set when the fragment was created.
        this.masterId = getArguments().getString("master_id");
        this.lotteryKey = getArguments().getString("lottery_key");
        this.reason = getArguments().getString("reason");
        this.predictId = getArguments().getString("predict_id");
    }

    private void loadPredictionDetail(String masterId,String lotteryKey) {
        // Without a network only a toast is shown; nothing retries the load later.
        if (CommonUtils.isNetworkAvailable(getContext())) {
            presenter.loadExpertDetail(masterId,lotteryKey);
        } else {
            CommonUtils.showToast(getActivity().getString(R.string.no_network), getContext());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_prediction_detail_collect) {
            if (!collected) {
                // 1001 asks to collect and 1002 to uncollect; the same code comes back in
                // onCollectResult or onCollectError and selects their branch.
                presenter.toggleCollect(1001,masterId,lotteryKey);
            } else {
                presenter.toggleCollect(1002,masterId,lotteryKey);
            }

        } else if (id == R.id.tv_prediction_detail_more) {

            // Uses the medal list and honor count saved by the last onDetailLoaded.
            DialogHelper.showHonorMoreDialog(getContext(), medals, honorCount);

        } else if (id == R.id.tv_experts_prediction_win_number) {
            CommonUtils.openWebView(getActivity(), "/html/rank_honor");
        } else if (id == R.id.hpv_prediction_detail_head) {
            // Marks ForecastStore for refresh before opening the expert's own page with the user
            // from the loaded detail.
            ForecastStore.getInstance().setNeedRefresh(true);
            PredictionNavigator.openSpecialistForUser(getActivity(), detailInfo.user);
        } else if (id == R.id.back_btn) {
            getActivity().finish();
        }
    }

    /**
     * 生成FragmentAdapter,绑定当期预测
     *
     * @param titles 期号
     * @param ids    期号id
     */
    private void setupPages(String[] titles, String[] ids) {
        // The adapter's constructor fills the outer pageFragments array, which getItem and
        // getCount then read.
        PredictionPagerAdapter adapter = new PredictionPagerAdapter(getChildFragmentManager(), titles, ids);
        if (titles.length >= 1) {
            // A limit of the page count minus one keeps every issue page alive; 3 issues give 2.
            // For a single issue the 0 is raised to ViewPager's minimum of 1.
            this.viewPager.setOffscreenPageLimit(titles.length - 1);
        }
        this.viewPager.setAdapter(adapter);
        this.tabLayout.setupWithViewPager(this.viewPager);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }


    /**
     * Inner class reading the outer masterId, lotteryKey and predictId when it creates each page.
     */
    class PredictionPagerAdapter extends FragmentPagerAdapter {

        private String[] titles;



        public PredictionPagerAdapter(FragmentManager fm, String[] titles, String[] ids) {
            super(fm);
            this.titles = titles;
            pageFragments = new Fragment[titles.length];
            for (int i = 0; i < titles.length; i++) {
                // ids must be at least as long as titles; ids[i] is the issue id paired with
                // titles[i].
                String idToLoad = ids[i];
                pageFragments[i] = ItemCurrentForecastFragment.newInstance(masterId, lotteryKey, idToLoad, titles[i], predictId);
            }
        }

        @Override
        public Fragment getItem(int position) {
            return pageFragments[position];
        }

        @Override
        public int getCount() {
            return pageFragments.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }


        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes ViewPager treat every page as removed when notifyDataSetChanged
            // is called, so pages are recreated.
            return PagerAdapter.POSITION_NONE;
        }
    }

    @Override
    public void dispatchActivityResult(int reqCode, int resultCode, Intent data) {
        // Only request code 2011 with RESULT_OK broadcasts the "pay_success" action; every other
        // result is ignored.
        if (reqCode == 2011 && resultCode == Activity.RESULT_OK){

            Intent intent = new Intent();
            intent.setAction("pay_success");
            getContext().sendBroadcast(intent);
        }
    }

    @Override
    public void onCurrentForecastLoaded(CurrentForecastBean model) {
        hideProgress();
        // ForecastStore is updated even with a null model, but tab pages are built only for a
        // non-null one.
        ForecastStore.getInstance().setCurrent(model);

        if (model != null) {

            List<CurrentForecastBean.Issue> predictionList = model.issues;
            String[] titles = new String[predictionList.size()];
            String[] ids = new String[predictionList.size()];

            for (int i = 0; i < predictionList.size(); i++) {
                CurrentForecastBean.Issue prediction = predictionList.get(i);
                titles[i] = prediction.title;
                // The numeric issue id is turned into text for
                // ItemCurrentForecastFragment.newInstance.
                ids[i] = String.valueOf(prediction.id);
            }

            setupPages(titles, ids);
        }
    }

    @Override
    public void onCurrentForecastError(int status, Object msg, Object actionId) {
        hideProgress();
        super.onError(status, msg, actionId);
        CommonUtils.showToast("获取当期数据失败", this.getContext());
    }

    @Override
    public void onDetailLoaded(MineInfo mineInfo) {
        this.detailInfo= mineInfo;
        // The preview is saved before binding, using the lottery key and predict id from the
        // arguments.
        presenter.saveRecentPreview(mineInfo,lotteryKey,predictId);

        this.honorCount = String.valueOf(mineInfo.honorCount);

        // Clear before addAll so that each load replaces the list used by the "more" dialog
        // instead of adding to it.
        this.medals.clear();
        this.medals.addAll(mineInfo.medals);

        this.bindDetail(mineInfo);
    }

    @Override
    public void onDetailError(int status, Object msg, Object actionId) {
        super.onError(status, msg, actionId);
        CommonUtils.showToast("获取预测详情数据失败", this.getContext());
    }

    @Override
    public void onCollectResult(int type) {
        // Any type other than 1001 is treated as an uncollect result.
        if (type == 1001) {
            this.collectText.setText("已收藏");
            this.collectText.setTextColor(Color.rgb(136, 136, 136));
            this.collectLayout.setBackgroundResource(R.drawable.bg_current_forecast_tv_fav_off);

            this.collectIcon.setVisibility(View.GONE);

            // The count is parsed from the text shown on screen, which bindDetail set from
            // favCount; for example, "12" becomes "13" on collect and "11" on uncollect.
            this.readCollectText.setText((Integer.valueOf(this.readCollectText.getText().toString()).intValue() + 1) + "");
            this.collected = true;
            CommonUtils.showToast("已收藏", this.getContext());
        } else {
            this.collectText.setText("收藏");
            this.collectText.setTextColor(Color.rgb(218, 84, 84));
            this.collectLayout.setBackgroundResource(R.drawable.bg_current_forecast_tv_fav);

            this.collectIcon.setVisibility(View.VISIBLE);

            this.readCollectText.setText((Integer.valueOf(this.readCollectText.getText().toString()).intValue() - 1) + "");
            this.collected = false;
            CommonUtils.showToast("取消收藏", this.getContext());
        }
    }

    @Override
    public void onCollectError(int type, Object obt, Object obt1) {
        super.onError(type, obt, obt1);
        // As in onCollectResult, only 1001 counts as a collect request; any other type gets the
        // uncollect failure message.
        if (type == 1001) {
            CommonUtils.showToast("收藏失败", this.getContext());
        } else {
            CommonUtils.showToast("取消收藏失败", this.getContext());
        }
    }
}
