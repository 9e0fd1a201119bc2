/*
 * Lists the experts offered under "不中退款" for the lottery passed in the "lottery_key" extra.
 * onCreate builds the views, shows the loading state and calls loadData, which requests data
 * through PredictClient. The response either switches to a refund notice, when extra.isLottery is
 * 1, or fills the list. The refreshing field is shared between the first load and pull-to-refresh.
 * It decides whether new results replace the list and whether an error only stops the refresh
 * spinner or shows the full error page. statusLayout serves as the loading, error and empty view.
 */
package com.pelmebex.experimentalprediction;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.pelmebex.common.adapter.recycler.ClickListenerAdapter;
import com.pelmebex.common.adapter.recycler.ItemViewHolder;
import com.pelmebex.common.enumeration.ErrorPageEnum;
import com.pelmebex.common.fragment.BuyRecordsFragment;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.widget.CommonViewStatusLayout;
import com.pelmebex.common.widget.XRecyclerViewWithTips;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.R;
import com.pelmebex.core.base.ActivityBase;
import com.pelmebex.core.datahandler.ApiUrlBuilder;
import com.pelmebex.core.view.ErrorPageView;
import com.pelmebex.core.view.HeadPortraitView;
import com.pelmebex.core.view.webview.WebviewFragment;
import com.pelmebex.experimentalprediction.module.Master;
import com.pelmebex.experimentalprediction.module.MasterDetail2;
import com.pelmebex.experimentalprediction.net.PredictClient;
import com.pelmebex.login.LoginManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import mango.common.navigation.FragmentLauncher;
import mango.common.navigation.FragmentSpec;

public class UnwinRefundActivity extends ActivityBase implements View.OnClickListener {
    private XRecyclerViewWithTips tipsList;
    private XRecyclerView recyclerView;
    /**
     * Container for the refund notice; it is shown in place of the list when showNotice runs.
     */
    private View selectingView;
    private ArrayList<Master> masters;
    private TextView descView;
    private TextView descClickView;
    private CommonViewStatusLayout statusLayout;
    private ClickListenerAdapter<Master> adapter;
    /**
     * Set to true by pull-to-refresh and to false by loadData. showMasters and the error handler
     * branch on it.
     */
    private boolean refreshing;
    private int page = 0;
    private String lotteryKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_prediction_refund);
        // lotteryKey may be null. The header title is then left as the layout sets it, and the
        // request is sent with a null key.
        lotteryKey = getIntent().getStringExtra("lottery_key");
        // initViews must run before showProgressDialog, because it assigns statusLayout, which
        // showProgressDialog uses.
        initViews(LayoutInflater.from(this));
        initTitleBar();
        showProgressDialog();
        loadData();

    }

    /**
     * Replaces the base class's progress dialog with the inline loading state of statusLayout.
     */
    @Override
    public void showProgressDialog() {
        statusLayout.setVisibility(View.VISIBLE);
        statusLayout.showLoading("", true);
    }

    private void initTitleBar() {
        ((TextView) findViewById(R.id.page_header_title)).setText("不中退款");
        ((TextView) findViewById(R.id.page_header_setting)).setText("说明");
        findViewById(R.id.page_header_back_btn).setOnClickListener(this);
        findViewById(R.id.page_header_setting).setOnClickListener(this);
    }

    private void initViews(LayoutInflater inflater) {
        selectingView = findViewById(R.id.selecting);
        descView = (TextView) findViewById(R.id.text_desc);
        descClickView = (TextView) findViewById(R.id.text_desc_click);
        masters = new ArrayList<>();
        tipsList = (XRecyclerViewWithTips) findViewById(R.id.xrecycle_list);
        recyclerView = tipsList.getRecyclerView();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setLoadingMoreProgressStyle(-1);
        recyclerView.setHomeStyle(true);
        View headView = inflater.inflate(R.layout.header_refund, recyclerView, false);
        // Builds the header title from the lottery name that TrendUtil returns for the key,
        // followed by fixed text.
        if (lotteryKey != null) {
            TextView titleLottery = (TextView) headView.findViewById(R.id.title_lottery);
            titleLottery.setText(TrendUtil.getNameByCode(lotteryKey) + "本期精心推荐10名专家");
        }
        recyclerView.addHeaderView(headView);
        recyclerView.setAdapter(adapter = new ClickListenerAdapter<Master>(this, masters) {
            @Override
            public int getLayoutId(int viewType) {
                return R.layout.fragment_refund;
            }

            // Binds one Master per row: reason, icon, name, a paid flag shown when isMaster is 1,
            // view and buy counts, and the previous-issue prediction name and rank.
            @Override
            public void convert(ItemViewHolder holder, int position, final Master master) {
                final String reason = master.recommendReason;
                holder.setText2(R.id.tv_prechild_dedc, reason);
                HeadPortraitView headPortraitView = (HeadPortraitView) holder.getView(R.id.hiv_prechild_header);
                headPortraitView.loadImage(master.masterIcon, false);
                holder.setText2(R.id.tv_prechild_title, master.masterName);
                holder.setVisible(R.id.iv_prechild_paidfalg, master.isMaster == 1);
                holder.setOnClickListener2(R.id.group, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the master detail screen with the id as a string, the recommend
                        // reason, defPreIds (or "" when extra is null) and the source label.
                        PredictionNavigator.startMasterdetail((Context) UnwinRefundActivity.this, lotteryKey, master.masterId + "", reason, master.extra == null ? "" : master.extra.defPreIds, "不中退款");
                    }
                });
                //显示查看和购买
                boolean isViewBuySelled = !(master.extra == null || (TextUtils.isEmpty(master.extra.adminRevNum) && TextUtils.isEmpty(master.extra.adminOrdNum)));
                // The counts row is visible only when extra exists and at least one count is
                // non-empty. A missing count is printed as empty; for example, adminRevNum "12"
                // with a null adminOrdNum gives "查看：12 购买：".
                holder.setVisible(R.id.master_info, isViewBuySelled);
                if (isViewBuySelled)
                    holder.setText2(R.id.master_info, "查看：" + (master.extra.adminRevNum == null ? "" : master.extra.adminRevNum) + " 购买：" + (master.extra.adminOrdNum == null ? "" : master.extra.adminOrdNum));

                // recAchievement is read without a null check, so every item is expected to carry it.
                holder.setText2(R.id.tv_refund_item_righttop, master.recAchievement.predictName);
                holder.setText2(R.id.tv_refund_item_rightbottom, "上期第" + master.recAchievement.rank + "名");
            }
        });

        // Pull-to-refresh marks refreshing and reloads. Load-more is disabled, so onLoadMore never
        // has work to do.
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                refreshing = true;
                page = 0;
                requestMasters();
            }

            @Override
            public void onLoadMore() {
                //不用管
            }
        });

        statusLayout = (CommonViewStatusLayout) findViewById(R.id.tv_empty);
    }

    /**
     * Used for the first load and for retry after an error. refreshing is false here, so results
     * are added to the list without clearing it first.
     */
    private void loadData() {
        refreshing = false;
        page = 0;
        requestMasters();
    }

    private void requestMasters() {
        // The request runs on the io scheduler and its results are handled on the main thread.
        PredictClient.INSTANCE.getPredictService().getUnwinRefund(lotteryKey)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<MasterDetail2>() {
            @Override
            public void accept(MasterDetail2 detail) {
                MasterDetail2.DetailExtra extra = detail.extra;
                // When extra is null, neither branch runs, so the current loading or refresh state
                // stays on screen.
                if (extra != null) {
                    if (extra.isLottery == 1) {
                        //说明
                        showNotice(extra);
                    } else {
                        //显示数据
                        showMasters(detail.user);
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                // A failed refresh only stops the spinner and keeps the current list. A failed
                // first load shows the full error page, whose retry shows the loading state again
                // and calls loadData.
                if (refreshing) {
                    recyclerView.refreshComplete();
                } else {
                    statusLayout.setOnClickToRetry(new ErrorPageView.RetryListener() {
                        @Override
                        public void onRetry() {
                            showProgressDialog();
                            loadData();
                        }
                    });
                    statusLayout.showError("", true);
                }
            }
        });
    }

    /**
     * Hides statusLayout completely, so the same call also removes any error or empty state it was
     * showing.
     */
    @Override
    public void hideProgressDialog() {
        statusLayout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.page_header_back_btn) {
            finish();
        } else if (id == R.id.page_header_setting) {
            // The "说明" button opens a web page for the secure URL of the refund description path,
            // passing the boolean extra key exactly as written.
            FragmentLauncher.launch(this, new FragmentSpec(WebviewFragment.class.getName())
                    .putString("url", ApiUrlBuilder.getInstance().secureApiUrl("/v7/rank/unwindesc"))
                    .putBoolean("ksenfp_c0032_", false)
                    .setTitle("不中退款说明").showHeader(false));
        }
    }

    /**
     * During a refresh, this first clears the old list, ends the spinner and clears the tips, then
     * appends the new results. An empty or null result hides the list and shows the empty state in
     * statusLayout instead.
     */
    public void showMasters(List<Master> result) {
        selectingView.setVisibility(View.GONE);
        tipsList.setVisibility(View.VISIBLE);
        hideProgressDialog();
        if (refreshing) {
            masters.clear();
            recyclerView.refreshComplete();
            tipsList.showTip(ErrorPageEnum.NONE, "");
        }
        if (result != null && result.size() > 0) {
            masters.addAll(result);
            adapter.notifyDataSetChanged();
        } else {
            tipsList.setVisibility(View.GONE);
            statusLayout.setVisibility(View.VISIBLE);
            statusLayout.showEmpty("");
        }
    }

    /**
     * Shows the notice content and a sentence in which the " 订单 " link can be tapped. str_1 is 23
     * characters long, so both spans cover offsets 23 to 27: the four characters of str_2, drawn
     * at 1.1 times the normal size.
     */
    public void showNotice(MasterDetail2.DetailExtra detailInfo) {
        selectingView.setVisibility(View.VISIBLE);
        tipsList.setVisibility(View.GONE);
        hideProgressDialog();
        if (detailInfo != null) {
            descView.setText(detailInfo.content);
            String str_1 = "上期购买“不中退款”专家预测的用户,\n可以点击";
            String str_2 = " 订单 ";
            final int orderPos = str_1.length();
            SpannableString st = new SpannableString(str_1 + str_2 + "查看命中情况，未命中的预测订单，我们将在开奖日当天24点前进行退还工作。");
            st.setSpan(new RelativeSizeSpan(1.1f), orderPos, orderPos + str_2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // Opens the purchase records screen through LoginManager.openIfLoggedIn rather
                    // than starting BuyRecordsFragment directly.
                    LoginManager.getInstance().openIfLoggedIn(UnwinRefundActivity.this,
                            new FragmentSpec(BuyRecordsFragment.class, null));
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Draws the link in a fixed blue with no underline, overriding the default
                    // link style.
                    ds.setColor(Color.rgb(0x2a, 0x94, 0xed));
                    ds.setUnderlineText(false);
                }
            };
            st.setSpan(clickableSpan, orderPos, orderPos + str_2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            descClickView.setText(st);
            // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
            descClickView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
