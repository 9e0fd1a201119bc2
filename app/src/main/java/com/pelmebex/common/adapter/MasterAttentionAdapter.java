/*
 * Binds expert rows with a shortened name, fan count, a description or default intro, an avatar,
 * and a follow button whose state, text and colour mirror the expert's followed flag. Tapping
 * follow or the content area first checks login and opens the login screen when signed out. When
 * signed in, follow is passed to the BetView's toggleFollow and the content area opens the
 * specialist record. toggleAttention flips the flag, moves the fan count by one and redraws, so a
 * follow change can be applied locally.
 */
package com.pelmebex.common.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.pelmebex.common.adapter.recycler.ClickListenerAdapter;
import com.pelmebex.common.adapter.recycler.ItemViewHolder;
import com.pelmebex.common.bet.BetView;
import com.pelmebex.common.model.expert.Expert;
import com.pelmebex.common.util.ResourceUtil;
import com.pelmebex.core.R;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.view.HeadPortraitView;
import com.pelmebex.experimentalprediction.PredictionNavigator;
import com.pelmebex.login.LoginActivity;

import java.util.List;

public class MasterAttentionAdapter extends ClickListenerAdapter<Expert> {

	private boolean attentionEnabled;
	private BetView attentionListener;
	private Context context;
	private TextView attendView;
	
	private int normalColor;
	private int highlightColor;
	

	public MasterAttentionAdapter(Context context, List list, boolean attentionEnabled,
			BetView attentionListener) {
		super(context, list);
		this.attentionListener = attentionListener;
		this.attentionEnabled = attentionEnabled;
		this.context = context;
		
		//设置关注字体颜色
		normalColor = context.getResources().getColor(R.color.color_888888);
		highlightColor = context.getResources().getColor(R.color.color_da5454);
		
	}

	@Override
	public int getLayoutId(int position) {
		return R.layout.master_attention_list_item;
	}

	@Override
	public void convert(final ItemViewHolder holder, int position,
			final Expert expert) {
		//昵称
		String expName = expert.getName();
        if( TextUtils.isEmpty( expName) ){
            holder.setText2(R.id.name, "" );
        }else{
            // Names longer than six characters are cut to their first six, so a nine-character
            // name shows characters 0 to 5 with no ellipsis.
            if( expName.length() > 6 ){
                expName=expName.substring(0, 6);
                holder.setText2(R.id.name, expName);
            }else{
                holder.setText2(R.id.name, expName );
            }
        }
		    
		holder.setText2(R.id.fans, "粉丝：" + expert.getFansCount());
		
		if (TextUtils.isEmpty(expert.getDescriptions())) {
			holder.setText2(R.id.master_detail, context.getString(R.string.specialist_intro));
		} else {
			holder.setText2(R.id.master_detail, expert.getDescriptions());
		}
		
		((HeadPortraitView)holder.getView(R.id.icon)).loadImage(expert.getIcon(), false);
		attendView = (TextView)holder.getView(R.id.tv_attend);
		//设置选中背景
		attendView.setSelected(expert.isFollowed());
		//设置文字
		attendView.setText(attendView.isSelected()? 
				ResourceUtil.getString(R.string.already_attention) : ResourceUtil.getString(R.string.add_attention));
		//设置文字颜色
		attendView.setTextColor(attendView.isSelected()?normalColor:highlightColor);
				
		// 添加/取消关注
		holder.getView(R.id.tv_attend).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (User.isLoggedIn()) {
					attentionListener.toggleFollow(expert);
				} else {
					context.startActivity(new Intent(context, LoginActivity.class));
				}
			}
		});

		holder.setOnClickListener2(R.id.ll_content, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openDetail(expert);
			}
		});
	}

	private void openDetail(Expert expert) {
		if (User.isLoggedIn()) {
			PredictionNavigator.openSpecialistForRecord(context, expert);
		} else {
			context.startActivity(new Intent(context, LoginActivity.class));
		}
	}
	
	

	public void toggleAttention(Expert expert) {
		expert.setFollowed(!expert.isFollowed());
		// The fan count follows the new flag, so 10 fans becomes 11 on follow and returns to 10 on
		// unfollow.
		if (expert.isFollowed()) {
			expert.setFansCount(expert.getFansCount() + 1);
		} else {
			expert.setFansCount(expert.getFansCount() - 1);
		}
		notifyDataSetChanged();
	}

}
