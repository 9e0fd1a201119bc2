/*
 * Shows a notice screen for one of two flows chosen by the "type" argument, with a checkbox and a
 * confirm button. onCreateView reads the arguments and sets the title, and initViews wires both
 * clickable views to onClick. Confirming either returns a result code to the calling activity or
 * opens SelectedLotteryFragment. The checkbox writes its state to a cache entry kept separately
 * for each type.
 */
package com.pelmebex.common.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.core.R;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.util.CacheUtils;

import mango.common.navigation.FragmentLauncher;

public class ShowLotteryAttentionFragment extends FragmentBase implements View.OnClickListener {
	
	private TextView confirmView;
	private String type;
	private String lotteryName;
	/**
	 * The cache key is this prefix plus type, so each type has its own flag, e.g.
	 * "isneedshowlotteryattention" + "shaicaipiao".
	 */
	public static String attentionKeyPrefix = "isneedshowlotteryattention";
	public static String awardTypeValue = "shaijiang";
	public static String ticketTypeValue = "shaicaipiao";
	public static String lotteryNameKey = "lottery_name";
	/**
	 * Passed to setResult so the caller can tell which flow was confirmed.
	 */
	public static int ticketResultCode = 22;
	public static int awardResultCode = 23;
	
	private LinearLayout checkBoxLayout;
	private ImageView checkBoxImage;

	private boolean checked;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragemnt_award_alert, container, false);
		// The checkbox always starts unchecked here, and its cached value is not read back.
		checked=false;
		// The arguments must exist and hold "type", because type.equals would throw on null.
		type = getArguments().getString("type");
		lotteryName = getArguments().getString("lottery_name");
		// Any type other than ticketTypeValue, including an unknown one, gets the second title.
		if(type.equals(ticketTypeValue)){
			setActionTitle("晒彩票注意事项");
		}
		else{
			setActionTitle("晒奖注意事项");
		}
		initViews(v);
		return v;
	}
	
	/**
	 * The host activity must be a FragmentLauncher or the cast throws.
	 */
	private void setActionTitle(String s) {
		((FragmentLauncher)getActivity()).setTitleVisible();
		((FragmentLauncher)getActivity()).setTitleText(s);
	}
	
	private void initViews(View v){
		confirmView = (TextView)v.findViewById(R.id.tv_showlotteryattention_entrue);
		checkBoxImage=(ImageView)v.findViewById(R.id.iv_showlottery_checkbox);
		checkBoxLayout=(LinearLayout)v.findViewById(R.id.ll_showlottery_checkbox);
		
		confirmView.setOnClickListener(this);
		checkBoxLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.tv_showlotteryattention_entrue){
			// A type that matches neither value makes confirm do nothing.
			if(type.equals(ticketTypeValue)){
				getActivity().setResult(ticketResultCode);
				getActivity().finish();
			}
			else if(type.equals(awardTypeValue)){
				if(!TextUtils.isEmpty(lotteryName)&&TrendUtil.contains(lotteryName, TrendUtil.getMainLotteryNames())){
					getActivity().setResult(awardResultCode);
					getActivity().finish();
				}
				else{
					Bundle b=new Bundle();
					// The value is 0 when no lottery name was given and 1 when a name was given
					// but is not among the main lottery names.
					b.putInt("is_remove_special_lottery", TextUtils.isEmpty(lotteryName)?0:1);
					FragmentLauncher.launch(getActivity(), SelectedLotteryFragment.class,b);
					getActivity().finish();
				}
			}
		}
		else if(v.getId()==R.id.ll_showlottery_checkbox){
			// The flag is written on every tap, so the cached value matches the checkbox image.
			checked=checked?false:true;
			checkBoxImage.setSelected(checked);
			CacheUtils.putCacheBoolean(getActivity(), attentionKeyPrefix + type,checked);
		}
	}

}
