/*
 * Builds a list of push-subscription toggles from a fixed table and saves each change to
 * PrefsManager. Each row's code is stored as its toggle's tag. onCreateView maps the code to a
 * PrefsManager getter to show the current state, and onClick maps it to the matching setter. Code
 * "ssq" maps to the preference name "shuangseqiu", and the other lottery codes are used unchanged.
 * The getter and setter mappings must name the same preferences, or a toggle will show a state
 * other than the one it saves.
 */
package com.pelmebex.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmebex.core.R;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.util.PrefsManager;

public class SubscriptionFragment extends FragmentBase implements View.OnClickListener {
	/**
	 * Columns are code, title and description, and row order is display order. A new row needs a
	 * branch in both onCreateView and onClick, or it shows as off and its taps are not saved.
	 */
	String[][] subscriptionItems = {
			{"ssq", "双色球开奖", "每周二，四，日推送"},
			{"daletou", "大乐透开奖", "每周一，三，六推送"},
			{"fucai3d", "福彩3D开奖", "每日推送"},
			{"fucai3dshijihao", "福彩3D试机号开奖", "每日推送"},
			{"comment", "社区消息", "有人回复你发布的内容时推送"},
			{"content", "综合资讯", "新闻，预测，最新活动等资讯"},
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_empty, container, false);
		LinearLayout wrapper = (LinearLayout) view.findViewById(R.id.wrapper);
		wrapper.setOrientation(LinearLayout.VERTICAL);
		setTitle(view, "开奖消息推送");
		PrefsManager pm = PrefsManager.getInstance();
		for(String[] item : subscriptionItems) {
			String code = item[0];
			// A code with no matching branch stays unselected.
			boolean toggled = false;
			if("ssq".equals(code)) toggled = pm.isSubscribed("shuangseqiu");
			else if("daletou".equals(code)) toggled = pm.isSubscribed("daletou");
			else if("fucai3d".equals(code)) toggled = pm.isSubscribed("fucai3d");
			else if("fucai3dshijihao".equals(code)) toggled = pm.isSubscribed("fucai3dshijihao");
			else if("comment".equals(code)) toggled = pm.isCommentSubscribed();
			else if("content".equals(code)) toggled = pm.isContentSubscribed();
			// Inflated with attachToRoot false, so the row has to be added to wrapper explicitly.
			View itemView = createItemView(item, toggled, inflater, wrapper);
			wrapper.addView(itemView);
		}
		return view;
	}
	private View createItemView(String[] item,
			boolean toggled, LayoutInflater inflater, ViewGroup wrapper) {
		View itemView = inflater.inflate(R.layout.item_message_subscription, wrapper, false);
		TextView title = (TextView) itemView.findViewById(R.id.title);
		title.setText(item[1]);
		TextView description = (TextView) itemView.findViewById(R.id.description);
		description.setText(item[2]);
		TextView toggle = (TextView) itemView.findViewById(R.id.toggle);
		// onClick reads this tag to find which preference the toggle controls.
		toggle.setTag(item[0]);
		toggle.setSelected(toggled);
		toggle.setOnClickListener(this);
		return itemView;
	}
	
	@Override
	public String getDefaultPageName() {
		return "lottery_push_news";
	}

	@Override
	public void onClick(View view) {
		// The selection is flipped first and then read back, so the saved value always equals what
		// the toggle now shows.
		view.setSelected(!view.isSelected());
		String code = (String) view.getTag();
		PrefsManager pm = PrefsManager.getInstance();
		boolean isSelected = view.isSelected();
		if("ssq".equals(code)) {
			pm.setSubscribed("shuangseqiu", isSelected);
		} else if("daletou".equals(code)) {
			pm.setSubscribed("daletou", isSelected);
		} else if("fucai3d".equals(code)) {
			pm.setSubscribed("fucai3d", isSelected);
		} else if("fucai3dshijihao".equals(code)) {
			pm.setSubscribed("fucai3dshijihao", isSelected);
		} else if("comment".equals(code)) {
			pm.setCommentSubscribed(isSelected);
		} else if("content".equals(code)) {
			pm.setContentSubscribed(isSelected);
		}
	}

}
