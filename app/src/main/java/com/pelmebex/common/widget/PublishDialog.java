/*
 * Full-screen dialog offering four publish actions as text items. The items animate in one after
 * another when shown and animate out before a delayed dismiss. On first use, a two-step guide
 * overlay appears until its second step is tapped, which stores "communityflag" in the cache.
 * Touching an item plays a select/deselect scale animation and, when the selected item's animation
 * ends, calls the OnPublishMenuListener method that matches its index. For the "other" code or
 * qixingcai codes, the forecast item is never shown.
 */
package com.pelmebex.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.core.R;
import com.pelmebex.core.util.CacheUtils;

public class PublishDialog extends Dialog {

	private String lotteryCode;
	private Context context;
	private Handler handler;
	private RelativeLayout mainLayout, communityLayout, community2Layout;
	private LinearLayout menuLayout;
	private ImageView menuIcon, communityImg, community2Img;

	private TextView lotteryPredictionView, liveLotteryView, forecastView, awardView;
	/**
	 * setListener must be called before any item's touch animation ends, because the animation end
	 * handler calls this field directly.
	 */
	OnPublishMenuListener listener;

	public PublishDialog(Context context, String lotteryCode) {
		this(context, lotteryCode, R.style.main_publishdialog_style);
	}

	public PublishDialog(Context context, String lotteryCode, int theme) {
		super(context, theme);
		this.context = context;
		this.lotteryCode = lotteryCode;
		initViews();
	}

	private void initViews() {
		// The Handler is created on the constructing thread. It drives the staggered item
		// animations and the delayed dismiss.
		handler = new Handler();
		this.setContentView(R.layout.main_dialog_publish);
		mainLayout = (RelativeLayout) this.findViewById(R.id.mainPublish_dialog_rlMain);

		lotteryPredictionView = (TextView) findViewById(R.id.lottery_prediction);
		liveLotteryView = (TextView) findViewById(R.id.live_lottery);
		forecastView = (TextView) findViewById(R.id.forecast);
		awardView = (TextView) findViewById(R.id.award);

		menuLayout = (LinearLayout) findViewById(R.id.mainPublish_dialog_llBtnMenu);
		menuIcon = (ImageView) findViewById(R.id.mainPublish_dialog_ivMenu);
		communityLayout = (RelativeLayout) findViewById(R.id.community);
		community2Layout = (RelativeLayout) findViewById(R.id.community_2);
		communityImg = (ImageView) findViewById(R.id.community_img);
		community2Img = (ImageView) findViewById(R.id.community2_img);

		// The guide shows only while the cached flag is false. The flag is set only by tapping the
		// second overlay, so closing the dialog midway shows the guide again next time.
		if(!CacheUtils.getCacheBoolean(context, "communityflag")) {
			if(lotteryCode.equals("other") || TrendUtil.isQixingcai(lotteryCode)){
				communityImg.setBackgroundResource(R.drawable.other_community_1);
			}else{
				communityImg.setBackgroundResource(R.drawable.community_1);
			}
			communityLayout.setVisibility(View.VISIBLE);
		}

		// The first guide tap swaps to the second step, using the same lottery-code image choice
		// as the first.
		findViewById(R.id.community_click).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				communityLayout.setVisibility(View.GONE);
				if(lotteryCode.equals("other") || TrendUtil.isQixingcai(lotteryCode)){
					community2Img.setBackgroundResource(R.drawable.other_community_2);
				}else{
					community2Img.setBackgroundResource(R.drawable.community_2);
				}
				community2Layout.setVisibility(View.VISIBLE);
			}
		});
		findViewById(R.id.community_2_click).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				community2Layout.setVisibility(View.GONE);
				CacheUtils.putCacheBoolean(context, "communityflag", true);
			}
		});

		// Tapping either the menu button area or the background collapses the menu and then
		// dismisses the dialog.
		menuLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideMenu();
			}
		});

		mainLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideMenu();
			}
		});
		// Each call passes the touched item first, then the three that shrink, then an index that
		// selects the callback: 0 post, 1 prediction, 2 ticket, 3 award.
		setupTouchAnimation(lotteryPredictionView, forecastView, liveLotteryView, awardView, 0);
		setupTouchAnimation(forecastView, lotteryPredictionView, liveLotteryView, awardView, 1);
		setupTouchAnimation(liveLotteryView, forecastView, lotteryPredictionView, awardView, 2);
		setupTouchAnimation(awardView, forecastView, liveLotteryView, lotteryPredictionView, 3);
	}

	/**
	 * Fresh animations are loaded on each event so the four items can animate independently. The
	 * dispatch happens on the selected animation's end, not on touch up, so the visual feedback
	 * finishes first.
	 */
	public void setupTouchAnimation(final View v, final View v1, final View v2, final View v3, final int index) {
		v.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						Animation anim2 = AnimationUtils.loadAnimation(PublishDialog.this.context, R.anim.publish_touch_down);
						v.startAnimation(anim2);
						break;
					}

					case MotionEvent.ACTION_UP: {
						Animation anim = AnimationUtils.loadAnimation(PublishDialog.this.context, R.anim.publish_touch_up_select_scale);
						v.startAnimation(anim);

						Animation anim1 = AnimationUtils.loadAnimation(PublishDialog.this.context, R.anim.publish_touch_up_noselect_scale);
						v1.startAnimation(anim1);

						Animation anim2 = AnimationUtils.loadAnimation(PublishDialog.this.context, R.anim.publish_touch_up_noselect_scale);
						v2.startAnimation(anim2);

						Animation anim3 = AnimationUtils.loadAnimation(PublishDialog.this.context, R.anim.publish_touch_up_noselect_scale);
						v3.startAnimation(anim3);

						anim.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								switch (index) {
									case 0:
										listener.onPublishPost();
										break;
									case 1:
										listener.onPublishPrediction();
										break;
									case 2:
										listener.onFlauntTicket();
										break;
									case 3:
										listener.onFlauntAward();
										break;
									default:
										break;
								}
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}
						});
						break;
					}
					default:
						break;
				}
				// Returning false leaves the touch unconsumed, so the view's own handling still
				// receives the events.
				return false;
			}
		});
	}

	/**
	 * Hides all four items first so each can reappear through showItem's bottom-in animation. They
	 * are staggered 100 ms apart starting at 0. The other/qixingcai branch skips forecastView,
	 * which stays GONE.
	 */
	private void showMenu() {
		lotteryPredictionView.setVisibility(View.GONE);
		liveLotteryView.setVisibility(View.GONE);
		forecastView.setVisibility(View.GONE);
		awardView.setVisibility(View.GONE);

		Animation anim = AnimationUtils.loadAnimation(context, R.anim.publish_fade_in);
		mainLayout.startAnimation(anim);

		Animation anim2 = AnimationUtils.loadAnimation(context, R.anim.publish_rotate_right);
		menuIcon.startAnimation(anim2);

		showItem(lotteryPredictionView);
		if(lotteryCode.equals("other") || TrendUtil.isQixingcai(lotteryCode)){
			showItemDelayed(100, liveLotteryView);
			showItemDelayed(200, awardView);
		}else{
			showItemDelayed(100, forecastView);
			showItemDelayed(200, liveLotteryView);
			showItemDelayed(300, awardView);
		}
	}

	/**
	 * Posts onto the shared handler. Nothing removes these callbacks, so they still run if the
	 * dialog is dismissed within the delay.
	 */
	void showItemDelayed(int delay,final TextView item) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showItem(item);
			}
		}, delay);
	}

	void hideItemDelayed(int delay,final TextView item) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				hideItem(item);
			}
		}, delay);
	}

	void showItem(TextView item) {
		item.setVisibility(View.VISIBLE);
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.publish_bottom_in);
		item.startAnimation(anim);
	}

	void hideItem(TextView item) {
		item.setVisibility(View.GONE);
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.publish_bottom_out);
		item.startAnimation(anim);
	}

	/**
	 * Reverses the show order: award hides at once, then the rest at 50 ms steps, with the last at
	 * 150 ms. The 400 ms dismiss delay lets every item's hide animation start while the dialog is
	 * still visible.
	 */
	private void hideMenu() {
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.publish_fade_out);
		mainLayout.startAnimation(anim);

		Animation anim2 = AnimationUtils.loadAnimation(context, R.anim.publish_rotate_left);
		menuIcon.startAnimation(anim2);

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				PublishDialog.this.dismiss();
			}
		}, 400);

		hideItem(awardView);
		if(lotteryCode.equals("other") || TrendUtil.isQixingcai(lotteryCode)){
			hideItemDelayed(50, liveLotteryView);
			hideItemDelayed(100, lotteryPredictionView);
		}else{
			hideItemDelayed(50, liveLotteryView);
			hideItemDelayed(100, forecastView);
			hideItemDelayed(150, lotteryPredictionView);
		}
	}

	@Override
	public void show() {
		// super.show() runs first so the views are attached before their entrance animations
		// start.
		super.show();
		showMenu();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 显示时拦截按键并收起菜单
		if (isShowing()) {
			hideMenu();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window size is forced to MATCH_PARENT in both directions so the background layout
		// covers the whole screen and catches outside taps.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(lp);
	}

	/**
	 * Returns this so callers can chain it after the constructor.
	 */
	public PublishDialog setListener(OnPublishMenuListener listener) {
		this.listener = listener;
		return this;
	}

	public interface OnPublishMenuListener {
		void onPublishPost();
		void onPublishPrediction();
		void onFlauntTicket();
		void onFlauntAward();
	}
}
