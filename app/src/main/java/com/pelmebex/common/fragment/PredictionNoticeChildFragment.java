/*
 * Shows one weekly or monthly ranking of prediction experts for a lottery as a paged list, with a
 * period picker in the header. The arguments give the ranking type, lottery key and prediction id,
 * and each MangoApi request sends them with the chosen period, the page cursor and the page size.
 * While selectedPeriod is "0", each successful reply also supplies the period list that builds the
 * picker, and choosing a period resets paging and reloads behind a loading dialog. onSuccess and
 * onError share the items list, page cursor and refreshing flag with the pull-to-refresh and
 * load-more listener, and request code 0 is used for every call.
 */
package com.pelmebex.common.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bigkoo.pickerview.OptionsPickerView;
import com.pelmebex.core.R;
import com.pelmebex.common.adapter.recycler.ClickListenerAdapter;
import com.pelmebex.common.adapter.recycler.ItemViewHolder;
import com.pelmebex.common.enumeration.ErrorPageEnum;
import com.pelmebex.common.widget.CommonViewStatusLayout;
import com.pelmebex.common.widget.NewCommonLoadingDialog;
import com.pelmebex.common.widget.XRecyclerViewWithTips;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.domain.Master2;
import com.pelmebex.core.domain.UserInfo;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.view.CirclePercentView;
import com.pelmebex.core.view.ErrorPageView;
import com.pelmebex.core.view.HeadPortraitView;
import com.pelmebex.experimentalprediction.PredictionNavigator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PredictionNoticeChildFragment extends Fragment implements View.OnClickListener, ResultCallback {

    private CommonViewStatusLayout statusLayout;
    private XRecyclerViewWithTips recyclerWithTips;
    private XRecyclerView recyclerView;
    private PredictionNoticeChildAdapter adapter;
    private ArrayList<Master2> items = new ArrayList<>();

    private View rootView;
    /**
     * 1 gives the weekly header prefix, any other value the monthly one; also sent with every
     * request.
     */
    private int type;
    /**
     * Sent with every request and passed on, as text, to the expert detail screen.
     */
    private int preId;
    private String lotteryKey;
    private NewCommonLoadingDialog loadingDialog;

    /**
     * Null until the first successful reply parsed while selectedPeriod is still "0".
     */
    private ArrayList<String> periods;
    private OptionsPickerView<String> pickerView;
    /**
     * Index into periods of the shown period; starts at 0, so the header first names the first
     * period in the list.
     */
    private int periodIndex;


    /**
     * Cursor for the next request: 0 means first page, and after each non-empty reply it holds the
     * rank of the last row.
     */
    private int page = 0;
    private int pageSize = 20;
    /**
     * Initial period value; while it stays "0", replies are also parsed for the period list.
     */
    private String selectedPeriod = "0";
    private boolean refreshing = false;

    public static PredictionNoticeChildFragment newInstance(int type, String lotteyKey, int preId) {
        PredictionNoticeChildFragment f = new PredictionNoticeChildFragment();

        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putInt("preId", preId);
        args.putString("lotterykey", lotteyKey);

        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.prediction_notice_child_layout, container, false);

        recyclerWithTips = (XRecyclerViewWithTips) rootView.findViewById(R.id.xrecycle_list);
        statusLayout = (CommonViewStatusLayout) rootView.findViewById(R.id.empty_view);
        recyclerView = recyclerWithTips.getRecyclerView();

        readArguments();
        setupRecycler(recyclerView);
        // The dialog is created before the first load; only loadPageWithDialog shows it.
        loadingDialog = NewCommonLoadingDialog.create(getActivity());
        loadPage();

        return rootView;
    }

    private void readArguments() {
        lotteryKey = getArguments().getString("lotterykey");
        type = getArguments().getInt("type");
        preId = getArguments().getInt("preId");
    }

    private void loadPage() {
        // The full-screen loading view appears only for a first page not started by
        // pull-to-refresh.
        if (page == 0 && !refreshing) {
            statusLayout.showLoading("", true);
        }

        MangoApi.getInstance().getPeriodRankList(0, this, lotteryKey, preId, type, selectedPeriod, page, pageSize);
    }

    /**
     * Sends the same request as loadPage but signals a first-page load with a modal dialog instead
     * of the status layout. The dialog is shown only while resumed and not already showing.
     */
    private void loadPageWithDialog() {
        if (page == 0 && !refreshing) {
            // Without an activity, no request is sent at all.
            if (getActivity() == null) {
                return;
            }
            if (isResumed()) {
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            }
        }

        MangoApi.getInstance().getPeriodRankList(0, this, lotteryKey, preId, type, selectedPeriod, page, pageSize);
    }

    private void setupPeriodPicker() {
        // With an empty period list the header is not made clickable and pickerView stays null.
        if (periods.size() > 0) {
            CommonUtils.setClickListenerAll(rootView, this, new int[]{
                    R.id.ll_notice_head_group});
            // Example: type 2 with period "15" gives the header "月榜 15期".
            CommonUtils.setTextById(rootView, R.id.tv_notice_header_name,
                    (type == 1 ? "周榜 " : "月榜 ") + periods.get(periodIndex) + "期");

            // A new picker is built each time the period list is parsed, preselected on
            // periodIndex.
            pickerView = new OptionsPickerView<>(getActivity());
            pickerView.setPicker(periods);
            pickerView.setCyclic(false);
            pickerView.setSelectOptions(periodIndex);

            pickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3) {
                    // Choosing a period resets the cursor and clears refreshing, so the reply
                    // replaces the list and counts as a first page. A selected period other than
                    // "0" stops later replies from rebuilding the picker.
                    page = 0;
                    refreshing = false;
                    selectedPeriod = periods.get(options1);
                    periodIndex = options1;
                    recyclerView.reset();

                    CommonUtils.setTextById(rootView, R.id.tv_notice_header_name,
                            (type == 1 ? "周榜 " : "月榜 ") + periods.get(periodIndex) + "期");

                    loadPageWithDialog();

                }
            });
        }

    }

    private void setupRecycler(XRecyclerView recyclerView) {
        adapter = new PredictionNoticeChildAdapter(getActivity(), items);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            // pull to refresh
            @Override
            public void onRefresh() {
                refreshing = true;
                page = 0;
                PredictionNoticeChildFragment.this.recyclerView.reset();
                loadPage();
            }

            // load more
            @Override
            public void onLoadMore() {
                refreshing = false;
                loadPage();
            }
        });
    }

    @Override
    public void onSuccess(int requestCode, Object data, Object expand) {

        // A finished pull-to-refresh ends with the NONE tip.
        if (refreshing) {
            recyclerView.refreshComplete();
            recyclerWithTips.showTip(ErrorPageEnum.NONE, "");
        }

        // The dialog is hidden only while the activity is still present and not finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            loadingDialog.hide();
        }

        if (selectedPeriod.equals("0")) {
            periods = Master2.parseIssueList((JSONObject) data);
            setupPeriodPicker();
        }

        // A first page replaces the list; later pages append.
        if (page == 0) {
            items.clear();
        }

        ArrayList<Master2> list = Master2.parseList((JSONObject) data);
        items.addAll(list);
        // Example: a reply whose last row has rank 20 sets page to 20, and the next load-more
        // sends 20. An empty reply leaves page unchanged and switches the footer to no-more state.
        if (list.size() > 0) {
            Master2 item = list.get(list.size() - 1);
            page = item.rank;
            recyclerView.loadMoreComplete();
        } else {
            recyclerView.noMoreLoading();
        }

        // A non-empty list shows the recycler; an empty one shows the empty page.
        if (items.size() > 0) {
            recyclerWithTips.setVisibility(View.VISIBLE);
            statusLayout.setVisibility(View.GONE);
        } else {
            recyclerWithTips.setVisibility(View.GONE);
            statusLayout.setVisibility(View.VISIBLE);
            statusLayout.showEmpty("");
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onError(int requestCode, Object error, Object expand) {
        // A failed pull-to-refresh shows SERVER_ERROR when the network is up, WIFI_ERROR when it
        // is down.
        if (refreshing) {
            recyclerView.refreshComplete();
            if (CommonUtils.isNetworkAvailable(getContext())) {
                recyclerWithTips.showTip(ErrorPageEnum.SERVER_ERROR, "");
            } else {
                recyclerWithTips.showTip(ErrorPageEnum.WIFI_ERROR, "");
            }
        }

        if (items.size() <= 0) {
            recyclerWithTips.setVisibility(View.GONE);
            statusLayout.setVisibility(View.VISIBLE);

            // Retry restarts from the first page: cursor reset, recycler reset and loading view
            // shown before the request.
            statusLayout.setOnClickToRetry(new ErrorPageView.RetryListener() {
                @Override
                public void onRetry() {
                    refreshing = false;
                    page = 0;
                    recyclerView.reset();
                    statusLayout.showLoading("", true);
                    loadPage();
                }
            });
            if (CommonUtils.isNetworkAvailable(getContext())) {
                statusLayout.showError("", true);
            } else {
                statusLayout.showNoNetwork();
            }
        } else {
            recyclerWithTips.setVisibility(View.VISIBLE);
            statusLayout.setVisibility(View.GONE);
        }

        if (getActivity() != null && !getActivity().isFinishing()) {
            loadingDialog.hide();
        }

        // Ends load-more state on every failure, so the footer can trigger again.
        recyclerView.loadMoreComplete();
        return false;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ll_notice_head_group) {
            // The click listener is set only where pickerView is created, so pickerView is set
            // when this runs; it reopens on the current period.
            pickerView.setSelectOptions(periodIndex);
            pickerView.show();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog is dismissed with the view so it does not outlive the fragment's layout.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }


    class PredictionNoticeChildAdapter extends ClickListenerAdapter<Master2> {

        PredictionNoticeChildAdapter(Context context, List<Master2> data) {
            super(context, data);
        }

        @Override
        public int getLayoutId(int viewType) {
            return R.layout.prediction_notice_child_item;
        }

        @Override
        public void convert(ItemViewHolder holder, final int position, final Master2 item) {

            // Example: rank 3 gives "第3名".
            holder.setText2(R.id.tv_prediction_notice_rank, "第" + item.rank + "名");
            CirclePercentView view = (CirclePercentView) holder.getView(R.id.ll_top);

            view.setPercent(item.hitRate);

            // The first row gets a 5 dp top margin and every other row 0, set on each bind because
            // rows are recycled.
            if (position == 0) {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.getRootView().getLayoutParams();
                params.topMargin = CommonUtils.dpToPx(getActivity(), 5);
                holder.getRootView().setLayoutParams(params);
            } else {
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.getRootView().getLayoutParams();
                params.topMargin = 0;
                holder.getRootView().setLayoutParams(params);
            }

            final UserInfo user = item.user;
            if (user != null) {
                ((HeadPortraitView)holder.getView(R.id.hiv_prechild_header)).loadImage(user.getIcon(), false);

                // The second line joins nInM and evenIn with a space.
                holder.setText2(R.id.tv_prechild_title, user.getName())
                        .setText2(R.id.tv_prechild_look, item.nInM + " " + item.evenIn);


                showPriceFlag(item,(ImageView) holder.getView(R.id.iv_prechild_paidfalg));

                holder.setOnClickListener2(R.id.group, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the expert detail with the lottery key, the user id and preId as
                        // text, and two empty arguments.
                        PredictionNavigator.startMasterdetail(getActivity(), lotteryKey, "" + item.user.getId(),
                                "", "", "" + preId);
                    }
                });
            }
        }

        /**
         * Builds lotteryKey plus "_price" and picks the matching per-lottery price of the row's
         * user, e.g. "daletou" gives "daletou_price" and uses getDaletouPrice. Keys other than the
         * five listed leave the flag's visibility unchanged.
         */
        private void showPriceFlag(Master2 item, ImageView imageView){
            String key = lotteryKey + "_price";
            if(item != null){
                switch (key)
                {
                    case "daletou_price":
                        setPriceFlagVisible(item.user.getDaletouPrice(), imageView);
                        break;
                    case "shuangseqiu_price":
                        setPriceFlagVisible(item.user.getShuangseqiuPrice(), imageView);
                        break;
                    case "fucai3d_price":
                        setPriceFlagVisible(item.user.getFucai3dPrice(), imageView);
                        break;
                    case "pailie3_price":
                        setPriceFlagVisible(item.user.getPailie3Price(), imageView);
                        break;
                    case "qilecai_price":
                        setPriceFlagVisible(item.user.getQilecaiPrice(), imageView);
                        break;
                }
            }
        }

        /**
         * Any price above 0 shows the flag; 0 or a negative price hides it.
         */
        void setPriceFlagVisible(int price, ImageView imageView){
            if(price > 0) {
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }
        }
    }

}
