/*
 * Shows the user's caibi balance and a paged history of balance changes, with buttons for a rule
 * page and a recharge screen. The balance first comes from the "caibi_amount" argument and is then
 * replaced by the reply to an account request. The inner adapter loads history pages by number,
 * starting at 1. It moves to the next page after each non-empty reply and stops paging on an empty
 * one, and after each reply it switches between the list and an empty-state text. History errors
 * go to the fragment's own onError.
 */
package com.pelmebex.common.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmebex.common.adapter.LoadMoreAdapter;
import com.pelmebex.common.model.AccountHistoryModel;
import com.pelmebex.core.R;
import com.pelmebex.core.analytics.AnalyticsTracker;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.util.TimeUtil;
import com.pelmebex.core.view.webview.WebviewFragment;
import com.pelmebex.login.LoginManager;

import java.util.ArrayList;

import mango.common.navigation.FragmentLauncher;
import mango.common.navigation.FragmentSpec;

import org.json.JSONObject;

public class AccountCaibiFragment extends FragmentBase implements android.view.View.OnClickListener {
	
    private ListView historyList;
    private CaibiHistoryAdapter historyAdapter;
	private View emptyView;
	private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        pageName = "我的旺彩币页面";
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_account_caibi, container, false);
        setTitle(rootView, "我的旺彩币");
        AnalyticsTracker.getInstance().trackEvent("coin_recharge", "process_graph", "coin_main_page");

        // show rule textview
        CommonUtils.setVisibilityAll(View.VISIBLE, rootView.findViewById(R.id.introduction));
        CommonUtils.setClickListenerAll(rootView, this, R.id.introduction);
        // add coin button
        CommonUtils.setClickListenerAll(rootView, this, R.id.opt_btn);

        // getArguments() is used without a null check, so the fragment has to be launched with an
        // arguments Bundle. A missing "caibi_amount" key only leaves the layout's default text.
        String caibiAmount = getArguments().getString("caibi_amount");

        if(caibiAmount != null) {
            ((TextView) rootView.findViewById(R.id.opt_text)).setText(caibiAmount);
        }

		historyList = (ListView) rootView.findViewById(R.id.list);
		emptyView = rootView.findViewById(R.id.list_empty_des);
        historyAdapter = new CaibiHistoryAdapter();
        historyList.setAdapter(historyAdapter);
        // Requests the first history page as soon as the list has its adapter.
        historyAdapter.loadData();

		// Request 1002 uses its own anonymous callback. Its reply's data.caibi overwrites the
		// value from the arguments, with "0" used when the field is absent.
		LoginManager.getInstance().fetchAccountV7(1002, new ResultCallback() {

			@Override
			public void onSuccess(int requestId, Object data, Object extra) {
				String caibi = ((JSONObject) data).optJSONObject("data").optString("caibi", "0");
				((TextView) rootView.findViewById(R.id.opt_text)).setText(caibi);
			}

			@Override
			public boolean onError(int requestId, Object error, Object extra) {
				// An error changes nothing on screen, so the value from the arguments stays
				// visible.
				return false;
			}
			
		});
        return rootView;
    }

    @Override
    public String getDefaultPageName() {
        return "coins";
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.introduction) {
            // coin rule webfragment
            FragmentSpec fragmentSpec = new FragmentSpec(WebviewFragment.class.getName())
                    .putString("url", "http://blog.lottery-app.example/?p=1516")
                    .putBoolean("ksenfp_c0032_" , false)
                    .setTitle("旺彩币说明")
                    .setFlag(false);
            FragmentLauncher.launch(getActivity(), fragmentSpec);
        } else if(v.getId() == R.id.opt_btn) {
            // recharge coin fragment
            FragmentLauncher.launch(getContext(), CoinRecharge2Fragment.class, null);
        }
    }

    class CaibiHistoryAdapter extends LoadMoreAdapter implements ResultCallback {
        /**
         * Next page to request. It starts at 1 and only moves forward after a reply that contains
         * items.
         */
        private int pageNumber = 1;
        @Override
        public void loadData() {
            LoginManager.getInstance().fetchAccountHistory(0, this, "caibi", pageNumber);
        }

        @Override
        public View getItemView(int position, View convertView, final ViewGroup parent) {
            ItemHolder itemHolder = null;
            if(convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.account_history_item, parent, false);
                itemHolder = new ItemHolder();
                itemHolder.contentView = (TextView) convertView.findViewById(R.id.content);
                itemHolder.timeView = (TextView) convertView.findViewById(R.id.time);
                itemHolder.amountView = (TextView) convertView.findViewById(R.id.amount);

                convertView.setTag(itemHolder);
            } else {
                itemHolder = (ItemHolder) convertView.getTag();
            }

            AccountHistoryModel model = (AccountHistoryModel) getItem(position);
            itemHolder.contentView.setText(model.getTitle() + ":" + model.getDetail());
            // History times arrive in seconds and are scaled to milliseconds for TimeUtil.
            itemHolder.timeView.setText(TimeUtil.formatTime(model.getTime() * 1000L));

            itemHolder.amountView.setText(String.valueOf(model.getCurrentAmount() - model.getPreviousAmount()));

            // The change is the current amount minus the previous amount, cast to int. For
            // example, 120 to 100 gives -20, shown green as "-20", and 100 to 150 gives red "+50".
            // A zero change takes the green branch and gets no plus sign.
            int amount = (int) (model.getCurrentAmount() - model.getPreviousAmount());
            if(amount > 0) {
                itemHolder.amountView.setTextColor(Color.parseColor("#D9223B"));
            } else {
                itemHolder.amountView.setTextColor(Color.parseColor("#52bd91"));
            }
            itemHolder.amountView.setText(amount > 0? "+" + amount : "" + amount);

            return convertView;
        }

        @Override
        public void onSuccess(int requestId, Object data, Object extra) {
            ArrayList<AccountHistoryModel> listData = (ArrayList<AccountHistoryModel>) data;

            // A null or empty page ends paging and leaves pageNumber unchanged; a non-empty page
            // advances pageNumber for the next loadData.
            if (listData == null || listData.size() == 0) {
                setHasMore(false);
            } else {
                pageNumber++;
            }

            addItems(listData);
            updateEmptyView();
        }

        @Override
        public boolean onError(int requestId, Object error, Object extra) {
            // Delegates to the fragment, so history failures are handled like any other fragment
            // request error.
            return AccountCaibiFragment.this.onError(requestId, error, extra);
        }

        private void updateEmptyView() {
            if (historyList == null || emptyView == null) {
                return;
            }

            // The count is checked after addItems, so the empty-state text shows only while no
            // page so far has produced items.
            emptyView.setVisibility(historyAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
            ((TextView)emptyView).setText("暂无旺彩币明细");
            historyList.setVisibility(historyAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
        }

        class ItemHolder {
            TextView contentView;
            TextView timeView;
            TextView amountView;
        }
    }
}
