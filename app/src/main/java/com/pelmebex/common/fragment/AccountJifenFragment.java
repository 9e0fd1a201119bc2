/*
 * Shows the user's jifen balance and a paged history of changes, with buttons for a rule page, an
 * earn-jifen screen and a score mall. The fragment is its own ResultCallback for two requests.
 * Request 0 asks MangoApi.dbLogin for the mall URL, and request 1 refetches the balance in
 * onResume. jifenAmount starts from the "jifen_amount" argument, is updated by each balance reply,
 * and is passed on with "attend" to EarnJifenFragment. The history adapter also uses request id 0,
 * but with itself as the callback, so its replies never reach the fragment's onSuccess.
 */
package com.pelmebex.common.fragment;

import android.content.Intent;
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
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.util.TimeUtil;
import com.pelmebex.core.view.webview.WebviewFragment;
import com.pelmebex.login.LoginManager;
import com.pelmebex.scoremall.CreditActivity;

import java.util.ArrayList;

import mango.common.navigation.FragmentLauncher;
import mango.common.navigation.FragmentSpec;

import org.json.JSONObject;

public class AccountJifenFragment extends FragmentBase implements android.view.View.OnClickListener, ResultCallback {
	
    private ListView historyList;
    private JifenHistoryAdapter historyAdapter;
	private View emptyView;
	
	/**
	 * The balance text shown on screen and forwarded to EarnJifenFragment; it stays null until the
	 * argument or a balance reply sets it.
	 */
	private String jifenAmount;
	/**
	 * The "attend" argument, false by default, passed on unchanged to EarnJifenFragment.
	 */
	private boolean attended;
	private TextView amountView;
	/**
	 * True while a mall login request is outstanding.
	 */
	private boolean isOpeningCredit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        pageName = "我的积分页面";
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_jifen, container, false);
        setTitle(view, "我的积分");

        // show rule textview
        CommonUtils.setVisibilityAll(View.VISIBLE, view.findViewById(R.id.introduction));
        CommonUtils.setClickListenerAll(view,this, R.id.introduction);
        // earn jifen and score mall buttons
        CommonUtils.setClickListenerAll(view,this, R.id.earn_jifen);
        CommonUtils.setClickListenerAll(view,this, R.id.tv_scoremall);
        
        amountView = (TextView) view.findViewById(R.id.opt_text);
        
        // getArguments() is used without a null check, so the fragment has to be launched with an
        // arguments Bundle.
        jifenAmount = getArguments().getString("jifen_amount");
        attended = getArguments().getBoolean("attend",false);

        if(jifenAmount != null) {
            ((TextView) view.findViewById(R.id.opt_text)).setText(jifenAmount);
        }

		historyList = (ListView) view.findViewById(R.id.list);
		emptyView = view.findViewById(R.id.list_empty_des);
        historyAdapter = new JifenHistoryAdapter();
        historyList.setAdapter(historyAdapter);
        historyAdapter.loadData();

        return view;
    }

    @Override
    public String getDefaultPageName() {
        return "jifen";
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.introduction) {
            // coin rule webfragment
            FragmentSpec fragmentSpec = new FragmentSpec(WebviewFragment.class.getName())
                    .putString("url", "http://blog.lottery-app.example/?p=1514")
                    .putBoolean("ksenfp_c0032_" , false)
                    .setTitle("积分说明")
                    .setFlag(false);
            FragmentLauncher.launch(getActivity(), fragmentSpec);
        } else if(v.getId() == R.id.earn_jifen) {
        	// Passes the latest known balance, which onResume may have refreshed, rather than the
        	// original argument.
        	FragmentSpec spec = new FragmentSpec(EarnJifenFragment.class)
            .putString("jifen_amount", jifenAmount)
        	.putBoolean("attend",attended);
        	FragmentLauncher.launch(getContext(), spec);
        }else if(v.getId() == R.id.tv_scoremall) {
            //如果当前没有正在打开积分商城
            if (!isOpeningCredit) {
                //开始加载积分商城
                MangoApi.getInstance().dbLogin(0, this, "");
                //标记当前已经开始打开积分商城
                isOpeningCredit = true;
            }
        }
    }
    
	/**
	 * Request 0 carries the mall URL in "data", with an empty string when it is missing.
	 * isOpeningCredit blocks repeat taps until openCredit, or onError for request 0, clears it.
	 */
	@Override
	public void onSuccess(int requestId, Object data, Object extra) {
		switch (requestId) {
			case 0:
				openCredit(((JSONObject) data).optString("data", ""));
				break;

			case 1:
				// Balance reply: shows data.jifen, or "0" when it is absent, and keeps it for the
				// earn screen.
				String amount = ((JSONObject) data).optJSONObject("data").optString("jifen", "0");
				amountView.setText(amount);
				jifenAmount = amount;
				break;
			default:
				break;
		}
		
	}
	
	@Override
	public boolean onError(int requestId, Object error, Object extra) {
		// After the guard is reset, every error, including a failed balance refresh and the
		// history errors forwarded by the adapter, still goes to the base handler.
		if (requestId == 0) {
			isOpeningCredit = false;
		}
		return super.onError(requestId, error, extra);
	}

    @Override
    public void onResume() {
       super.onResume();
       // Runs on every resume, the first one included, so the balance from the arguments is soon
       // replaced. It is skipped when offline or logged out.
       if (CommonUtils.isNetworkAvailable(getActivity()) && User.isLoggedIn()) {
    	   // 每次回到页面都获取一下用户积分
    	   LoginManager.getInstance().fetchAccount(1, this);
       }
    }
    
    /**
     * 打开积分商城
     * @param url
     */
    private void openCredit(String url) {
        // Starts CreditActivity with fixed nav and title colours and the URL from request 0. An
        // empty URL is passed through as it is.
        Intent intent = new Intent();
        intent.setClass(getActivity(), CreditActivity.class);
        intent.putExtra("navColor", "#d91d36");
        intent.putExtra("titleColor", "#ffffff");
        intent.putExtra("url", url);
        startActivity(intent);
        //当前已经加载完积分商城
        isOpeningCredit = false;
    }

    class JifenHistoryAdapter extends LoadMoreAdapter implements ResultCallback {
        /**
         * Next history page to request. It starts at 1 and only moves forward after a reply that
         * contains items.
         */
        private int pageNumber = 1;
    	@Override
    	public void loadData() {
            LoginManager.getInstance().fetchAccountHistory(0, this, "jifen", pageNumber);
    	}

		@Override
		public View getItemView(int position, View convertView, ViewGroup parent) {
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
            itemHolder.timeView.setText(TimeUtil.formatTime(model.getTime() * 1000L));

            // Same rule as the caibi history: current minus previous amount. For example, 80 to 50
            // shows green "-30" and 50 to 60 shows red "+10". A zero change counts as spent, so it
            // is green and has no sign.
            int changeJifen = (int) (model.getCurrentAmount() - model.getPreviousAmount());
            
            if(changeJifen > 0) {
            	//获取积分为红色
                itemHolder.amountView.setTextColor(Color.parseColor("#D9223B"));
            } else {
            	//消耗积分为绿色
                itemHolder.amountView.setTextColor(Color.parseColor("#52bd91"));
            }
            itemHolder.amountView.setText(changeJifen > 0? "+" + changeJifen : "" + changeJifen);

            return convertView;
		}

		@Override
		public void onSuccess(int requestId, Object data, Object extra) {
            ArrayList<AccountHistoryModel> listData = (ArrayList<AccountHistoryModel>) data;

            // A null or empty page stops paging without advancing; any items move pageNumber on.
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
		    return AccountJifenFragment.this.onError(requestId, error, extra);
		}

        private void updateEmptyView() {
            if (historyList == null || emptyView == null) {
                return;
            }

            // Shows the empty-state text only while the adapter holds no items after the latest
            // reply.
            emptyView.setVisibility(historyAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
            ((TextView)emptyView).setText("暂无积分明细");
            historyList.setVisibility(historyAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
        }

        class ItemHolder {
            TextView contentView;
            TextView timeView;
            TextView amountView;
        }
    }
}
