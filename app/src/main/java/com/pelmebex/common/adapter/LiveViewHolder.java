/*
 * Holds the views of one live-feed row, each looked up by id from the inflated row view. It also
 * keeps an empty list for avatar views and a pre-built avatar for the signed-in user. The
 * constructor reads the current user once, so the self avatar reflects whoever was signed in when
 * the holder was made. Callers fill the views and the avatars list, and the self avatar is created
 * but not added to any layout here.
 */
package com.pelmebex.common.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmebex.core.R;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.view.FoldLayout;
import com.pelmebex.core.view.HeadPortraitView;
import com.pelmebex.core.view.LiveMessageView;

import java.util.ArrayList;

/**
 * 直播的视图持有者
 */
public class LiveViewHolder extends RecyclerView.ViewHolder{
	public LiveMessageView liveMessageView;
	public TextView liveReportText;
	public TextView praiseText;
	public LinearLayout liveThumbLayout;
	public LinearLayout praiseLayout;
	/** 头像墙 */
	public LinearLayout galleryLayout;
	public TextView praiseButtonText;
	public ImageView praiseIcon;
	public View liveHorView;
	public View contentView1;
	public View contentView2;
	/** 头像墙 */
	public FoldLayout avatarGallery;
	public LinearLayout avatarGalleryLayout;
	/** 自己的头像 */
	public HeadPortraitView selfAvatar;
	public ArrayList<HeadPortraitView> avatars;
	public Context context;
	
	public LiveViewHolder(View convertView, Context ctx) {
    	super(convertView);
		this.context = ctx;
    	avatars = new ArrayList<>();
    	liveMessageView = (LiveMessageView) convertView.findViewById(R.id.live_message);
   		liveMessageView.setType(1);
    	liveReportText = (TextView) convertView.findViewById(R.id.live_report);
    	praiseText = (TextView) convertView.findViewById(R.id.praise_text);
    	liveThumbLayout = (LinearLayout) convertView.findViewById(R.id.live_thump);
    	praiseLayout = (LinearLayout) convertView.findViewById(R.id.btn_praise_layout);
    	galleryLayout = (LinearLayout) convertView.findViewById(R.id.id_gallery);
    	praiseButtonText = (TextView) convertView.findViewById(R.id.btn_praise_text);
    	praiseIcon = (ImageView) convertView.findViewById(R.id.btn_praise_icon);
    	liveHorView = convertView.findViewById(R.id.hor_live);
    	contentView1 = convertView.findViewById(R.id.con1);
    	contentView2 = convertView.findViewById(R.id.con2);
    	avatarGallery = (FoldLayout)convertView.findViewById(R.id.avatar_gallery);
    	avatarGalleryLayout = (LinearLayout) convertView.findViewById(R.id.ll_avatar_gallery);
    	
    	//用户头像
    	String icon = 
    			(User.getCurrent() != null && User.getCurrent().getUserInfo() != null) ? 
    					User.getCurrent().icon : "";
    	// isPr is true only when the current user's type is 1, and false when the user or its user
    	// info is missing.
    	boolean isPr = 
    			(User.getCurrent() != null && User.getCurrent().getUserInfo() != null) ?
    			((User.getCurrent().getUserInfo().getUserType()==1)?true:false) : false;
    	selfAvatar = createAvatar(icon, isPr);
	}
	
	/**
	 * Builds a 30x30 dp avatar with a 5 dp left margin, using LinearLayout params, so it lays out
	 * as sized only when placed inside a LinearLayout.
	 */
	private HeadPortraitView createAvatar(String icon, boolean isPr){
		final HeadPortraitView avatar = new HeadPortraitView(context);
		avatar.loadImage(icon, isPr);
    	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(CommonUtils.dpToPx(context, 30), 
    			CommonUtils.dpToPx(context, 30));
    	lp.leftMargin = CommonUtils.dpToPx(context, 5);
    	avatar.setLayoutParams(lp);
    	
    	return avatar;
	}
}
