/*
 * A tab page that lists either account history (type 101) or withdrawal records (type 102),
 * fetched from MangoApi in requests of 50. newInstance stores the type in the arguments, and
 * onCreateView reads it, inflates a frame container and builds a load-more recycler whose adapter
 * sends the first request. The adapter is also the request callback. On the first non-empty page
 * it swaps the recycler into the container; on an empty first page, or an error with no rows, it
 * shows a type-specific empty view. Paging uses the id of the last record received as its cursor,
 * and refresh resets it to 0.
 */
package com.pelmebex.common.fragment.more;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelmebex.common.adapter.recycler.ClickableListAdapter;
import com.pelmebex.common.adapter.recycler.ItemViewHolder;
import com.pelmebex.common.fragment.WithdrawParticularFragment;
import com.pelmebex.common.model.WithdrawRecord;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.R;
import com.pelmebex.core.analytics.AnalyticsTracker;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.util.SysInfo;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.util.TimeUtil;
import com.pelmebex.core.view.webview.WebviewFragmentWithRefreshOnResume;
import com.pelmebex.login.LoginManager;

import java.util.ArrayList;
import java.util.List;

import mango.common.navigation.FragmentLauncher;
import mango.common.navigation.FragmentSpec;

import org.json.JSONObject;

public class WithDrawChildFragment extends Fragment implements View.OnClickListener{
    // 101: account records, 102: withdraw records
    private  int withdrawType;
    /**
     * showState clears this frame and then adds either the recycler or an empty-state view.
     */
    private FrameLayout container;
    private WithdrawAdapter adapter;
    private XRecyclerView recyclerView;
    private LayoutInflater inflater;
    private List<WithdrawRecord> items;
    /**
     * Stores the type under type_key, which onCreateView reads back, so fragments should be
     * created through this factory.
     */
    public static WithDrawChildFragment newInstance(int withdrawType) {
        WithDrawChildFragment fragment = new WithDrawChildFragment();
        Bundle args = new Bundle();
        args.putInt("type_key", withdrawType);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The type defaults to 101 when the key is absent.
        withdrawType = getArguments().getInt("type_key", 101);
        this.inflater = inflater;
        this.container = (FrameLayout) inflater.inflate(R.layout.withdraw_child_layout,container,false);
        setupRecycler();
        return this.container;
    }

    private void setupRecycler(){
        // The recycler is inflated without a parent and not attached yet. It enters the container
        // only when the first non-empty page arrives.
        recyclerView = (XRecyclerView) inflater.inflate(R.layout.xrecycle_list,null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Pull-to-refresh is off. Only scrolling to load more, or refresh(), triggers further
        // requests.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setHomeStyle(true);
        recyclerView.setRefreshProgressStyle(-1);
        recyclerView.setLoadingMoreProgressStyle(-1);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            }
            @Override
            public void onLoadMore() {
                adapter.loadPage();
            }
        });

        // The adapter's records field and this list are the same object. So items.clear() in
        // reload and items.addAll in onSuccess change what the adapter shows.
        items = new ArrayList<>();
        adapter = new WithdrawAdapter(getActivity(),items);
        recyclerView.setAdapter(adapter);
        // Sends the first page request with lastId still 0.
        adapter.loadPage();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // These buttons come from the account empty view. The forecast button opens a web page
        // spec only if the user is logged in. The community button starts the redirect action in
        // this package with withdraw_flag set, then finishes the host activity.
        if (id == R.id.goto_forecast){
            AnalyticsTracker.getInstance().trackEvent("my","click","master_home");
            FragmentSpec spec = WebviewFragmentWithRefreshOnResume.createSpec(MangoApi.getInstance().getMasterLoginUrl("master_home_page_v1"), "加载中...", true, true, true, false).putBoolean("ksenfp_c0032_", true).putBoolean("KUWTAST_c0032_", true).setShowTitleBar(false);
            LoginManager.getInstance().openIfLoggedIn(getActivity(), spec);
        }else if (id == R.id.goto_community){
            Intent intent2 = new Intent();
            intent2.setAction("com.pelmebex.push.redirect");
            intent2.setPackage(SysInfo.packageName);
            intent2.putExtra("withdraw_flag",true);
            startActivity(intent2);
            getActivity().finish();
        }
    }

    /**
     * Clears the rows and requests the first page again. The adapter only exists after
     * onCreateView has run.
     */
    public void refresh(){
        adapter.reload();
    }

    class WithdrawAdapter extends ClickableListAdapter implements ResultCallback {
        List<WithdrawRecord> records;
        /**
         * The paging cursor: the id of the last record from the previous page. A value of 0 marks
         * a first-page load in onSuccess.
         */
        private int lastId = 0;
        public WithdrawAdapter(Context context, List<WithdrawRecord> items) {
            super(context, items);
            records = items;
        }

        @Override
        public void convert(final ItemViewHolder vh, final int position, Object t) {
            // Both types fill amount, time and name. Type 102 also shows a coloured state and
            // opens the detail page on tap.
            int viewType = getItemViewType(position);
            final WithdrawRecord item = records.get(position);

            if (viewType == 101){
                // Account records get a "+ " prefix on the amount; withdrawal records show it
                // unchanged.
                vh.setText2(R.id.amount_withdraw_child, "+ ".concat(item.amount));
                vh.setText2(R.id.time_withdraw_child,      TimeUtil.formatTime(item.time));
                vh.setText2(R.id.name_withdraw_child,       item.name);
            }else if (viewType == 102){
                vh.setText2(R.id.amount_withdraw_child, item.amount);
                vh.setText2(R.id.time_withdraw_child,      TimeUtil.formatTime(item.time));
                vh.setText2(R.id.name_withdraw_child,      item.name);
                //adjust state color
                if (item.state < 0){
                    vh.getTextView(R.id.state_withdraw_child).setTextColor(Color.rgb(224,0,0));//red
                }else{
                    vh.getTextView(R.id.state_withdraw_child).setTextColor(Color.BLACK);
                }
                vh.getTextView(R.id.state_withdraw_child).setText(item.state<0 ? "提现失败" :  item.state>0 ? "提现成功" : "提现中");
                vh.getRootView().setOnClickListener( new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        // A record id of 0 shows an error toast. Any other id opens
                        // WithdrawParticularFragment with the id passed as a string.
                        if (item.id == 0){
                            CommonUtils.showToast("数据请求失败",getActivity());
                        }else{
                            FragmentLauncher.launch(getActivity(),new FragmentSpec(WithdrawParticularFragment.class).putString("id",String.valueOf(item.id)));
                        }
                    }
                });
            }
        }

        @Override
        public int getItemViewType(int position) {
            Object item = records.get(position);
            // Every WithdrawRecord row takes the fragment's type, so all rows share one layout.
            return item instanceof WithdrawRecord
                    ? withdrawType
                    : super.getItemViewType(position);
        }

        @Override
        public int getLayoutId(int viewType) {
            // Maps the two types to their layouts; any other type yields 0.
            if (viewType == 101){
                return R.layout.withdraw_child_account_layout;
            }else if(viewType == 102){
                return R.layout.withdraw_child_list_layout;
            }
            return 0;
        }

        @Override
        public int getViewType(int position, Object item) {
            return records.get(position) instanceof WithdrawRecord
                    ? withdrawType
                    : super.getItemViewType(position);
        }

        /**
         * Resets the cursor and clears the rows before requesting, so onSuccess treats the reply
         * as a first page. finishLoadMore(true) completes any pending load-more.
         */
        public void reload(){
            lastId = 0;
            items.clear();
            notifyDataSetChanged();
            finishLoadMore(true);
            loadPage();
        }

        public void loadPage(){
            // Passes lastId and 50 to MangoApi. A type other than 101 or 102 sends no request.
            if (withdrawType == 101){
                MangoApi.getInstance().getAccountHistory(0,this,lastId,50);
            }else if (withdrawType == 102){
                MangoApi.getInstance().getWithdrawList(0,this,lastId,50);
            }
        }

        @Override
        public void onSuccess(int requestId, Object result, Object attachment) {
            JSONObject json = (JSONObject)result;
            ArrayList<WithdrawRecord>list = WithdrawRecord.parseList(json);
            // When the cursor is still 0, a non-empty page first swaps the recycler into the
            // container, replacing any empty view.
            if (list.size() > 0){
                if (lastId == 0) showState(0);
                items.addAll(list);

                finishLoadMore(true);
                finishLoadMore(true);
                notifyDataSetChanged();
            }else if (lastId == 0){
                showState(1);
            }else{
                finishLoadMore(false);
            }
            // The cursor advances only after a non-empty page, to the last record's id. Example: a
            // page ending with id 812 makes the next request pass 812.
            if (list.size() > 0){
                lastId = list.get(list.size()-1).id;
            }
        }

        private void finishLoadMore(boolean hasMore){
            if (hasMore){
                recyclerView.loadMoreComplete();
            }else{
                recyclerView.noMoreLoading();
            }
        }
        @Override
        public boolean onError(int requestId, Object error, Object attachment) {
            // With no rows yet, an error shows the empty view. Load-more is marked complete in
            // either case, and false is returned.
            if (items.size() <= 0){
                showState(1);
            }
            finishLoadMore(true);
            return false;
        }

        /**
         * State 0 shows the recycler and state 1 the type-specific empty view. Only the account
         * empty view wires its two buttons to the fragment's onClick.
         */
        private void showState(int state){
            container.removeAllViews();
            if (state == 0){
                container.addView(recyclerView);
            }else if (state == 1){
                if (withdrawType == 101){
                    View view = inflater.inflate(R.layout.withdraw_account,container,false);
                    view.findViewById(R.id.goto_forecast).setOnClickListener(WithDrawChildFragment.this);
                    view.findViewById(R.id.goto_community).setOnClickListener(WithDrawChildFragment.this);
                    container.addView(view);
                }else if (withdrawType == 102){
                    View view = inflater.inflate(R.layout.withdraw_withdrawlist,container,false);
                    container.addView(view);
                }
            }
        }
    }
}
