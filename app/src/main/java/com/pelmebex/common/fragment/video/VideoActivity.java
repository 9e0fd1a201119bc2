/*
 * Shows a live-draw video page. onCreate reads the lottery code and an optional issue from the
 * Intent, attaches itself as the view of a CountdownPresenter, builds a three-column issue list
 * and a player, then asks for the countdown. The presenter calls back here: showCurrentIssue puts
 * the current issue first and requests page 0, showVideos merges each page and may auto-select the
 * requested issue, and playVideo or showResult start playback. The issues list is shared by
 * reference with the adapter, so changes appear after notifyDataSetChanged. Fullscreen state set
 * by the player's scale callback decides what Back does.
 */
package com.pelmebex.common.fragment.video;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmebex.common.adapter.RunLotteryVideoAdapter;
import com.pelmebex.common.fragment.view.CountdownView;
import com.pelmebex.common.model.SettingsBean;
import com.pelmebex.common.presenter.contract.BetView;
import com.pelmebex.common.presenter.CountdownPresenter;
import com.pelmebex.common.util.StringUtil;
import com.pelmebex.common.widget.UniversalMediaController;
import com.pelmebex.common.widget.UniversalVideoView;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.R;
import com.pelmebex.core.base.ActivityBase;
import com.pelmebex.core.base.EventLogger;
import com.pelmebex.core.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoActivity extends ActivityBase implements CountdownView, UniversalVideoView.VideoViewCallback {
	/**
	 * Playback position saved by onPause while a video is playing.
	 */
	private int currentPosition;
	/**
	 * Zero-based page number; onLoadMore increments it and showListError rolls it back.
	 */
	private int pageIndex = 0;
	private int pageSize = 20;
	private int offset = 0;
	private XRecyclerView recyclerView;
	private RunLotteryVideoAdapter issueAdapter;
	private List<SettingsBean> issues;
	private BetView videoPresenter;
	private String lotteryCode;
	/**
	 * Issue to auto-select, taken from the Intent; set to an empty string once selected so that
	 * later pages do not select it again.
	 */
	private String issueNumber;
	private TextView hourText;
	private TextView minuteText;
	private TextView secondText;
	private TextView dayText;
	private UniversalVideoView videoView;
	private UniversalMediaController mediaController;
	/**
	 * Portrait player height, computed in adjustVideoHeight and restored when leaving fullscreen.
	 */
	private int videoHeight;
	private FrameLayout videoLayout;
	/**
	 * Read by onBackPressed to leave fullscreen instead of closing the page.
	 */
	private boolean fullscreen;
	private Context activityContext = this;
	private LinearLayout noVideoLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setPageName("视频直播页面");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		setTitleVisible();
		setTitleText("开奖直播");
		setEnableGesture(false);

		Intent intent = getIntent();
		lotteryCode = intent.getStringExtra("lottery");
		issueNumber = intent.getStringExtra("issue");
		videoPresenter = new CountdownPresenter();
		videoPresenter.attachView(this);
		issues = new ArrayList<>();

		initViews();
		setupPlayer();
		videoPresenter.loadCountdown(lotteryCode);
		EventLogger.logEventWithValues("GONGJU_SHOW", this, new String[] { "type", "开奖直播" });
	}

	private void initViews() {
		videoView = (UniversalVideoView) findViewById(R.id.videoView);
		mediaController = (UniversalMediaController) findViewById(R.id.media_controller);
		videoLayout = (FrameLayout) findViewById(R.id.video_layout);
		recyclerView = (XRecyclerView) findViewById(R.id.xrecycle_list);
		noVideoLayout = (LinearLayout) findViewById(R.id.ll_no_video);

		dayText = (TextView) findViewById(R.id.tv_day);
		hourText = (TextView) findViewById(R.id.tv_hour);
		minuteText = (TextView) findViewById(R.id.tv_minute);
		secondText = (TextView) findViewById(R.id.tv_second);

		issueAdapter = new RunLotteryVideoAdapter(this, issues);
		recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));
		int margin = this.getResources().getDimensionPixelSize(R.dimen.recycle_margin);
		recyclerView.addItemDecoration(new SpaceItemDecoration(margin));
		recyclerView.setPullRefreshEnabled(false);
		recyclerView.setLoadingMoreEnabled(true);
		recyclerView.setLoadingMoreProgressStyle(-1);
		recyclerView.setAdapter(issueAdapter);
		recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				pageIndex++;
				videoPresenter.loadVideos(lotteryCode, pageIndex, pageSize);
			}
		});
		issueAdapter.setOnItemSelectListener(new RunLotteryVideoAdapter.OnItemSelectListener() {
			@Override
			public void onItemSelect(SettingsBean issueVideo, int position) {
				// Any playing video is stopped first. Index 0 is the current issue and gets
				// special handling; every other position simply plays.
				videoView.stop();
				if (position == 0) {
					// With no URL yet, the current issue has no video, so the player is swapped
					// for the placeholder layout.
					if (TextUtils.isEmpty(issueVideo.getUrl())) {
						videoLayout.setVisibility(View.GONE);
						noVideoLayout.setVisibility(View.VISIBLE);
					}
					else if (issueVideo.isLive()) {
						// Once the result loads, showResult replaces entry 0 and then starts
						// playback.
						videoPresenter.loadResult(lotteryCode, issueVideo.getIssue());
					}
					else {
						videoPresenter.playVideo(issueVideo, activityContext);
					}
				}
				else {
					videoPresenter.playVideo(issueVideo, activityContext);
				}

			}
		});
	}

	private void setupPlayer() {
		// Orientation is locked to portrait here; onScaleChange only resizes the layout.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		videoView.setMediaController(mediaController);
		adjustVideoHeight();

		videoView.setVideoViewCallback(this);
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
			}
		});
	}

	@Override
	public void showCurrentIssue(SettingsBean issueVideo) {
		// On the first call issues is still empty, so the current issue lands at index 0, which
		// showVideos, showResult and the selection handling all rely on.
		issues.add(issueVideo);
		videoPresenter.loadVideos(lotteryCode, pageIndex, pageSize);
	}

	@Override
	public void showResultError(int errorCode, Object arg1, Object arg2) {
		super.onError(errorCode, arg1, arg2);
		hideProgressDialog();
	}

	@Override
	public void showResult(SettingsBean issueVideo) {
		hideProgressDialog();
		// Replaces the live entry at index 0 with the loaded result before playing it.
		issues.set(0, issueVideo);
		videoPresenter.playVideo(issueVideo, activityContext);
	}

	@Override
	public void showCountdownError(int errorCode, Object arg1, Object arg2) {
		super.onError(errorCode, arg1, arg2);
		hideProgressDialog();
		CommonUtils.showToast("视频获取失败", this);
	}

	@Override
	public void showLoading() {
		showProgressDialog();
	}

	@Override
	public void showCountdown(String day, String hour, String minute, String second) {
		dayText.setText(day);
		hourText.setText(hour);
		minuteText.setText(minute);
		secondText.setText(second);
	}

	@Override
	public void playVideo(SettingsBean issueVideo) {
		videoLayout.setVisibility(View.VISIBLE);
		noVideoLayout.setVisibility(View.GONE);
		videoView.setVideoPath(issueVideo.getUrl());
		mediaController.setTitle(StringUtil.join("第", issueVideo.getIssue(), "期"));
		videoView.start();
	}

	@Override
	public void skipVideo(SettingsBean issueVideo) {
		videoLayout.setVisibility(View.VISIBLE);
		noVideoLayout.setVisibility(View.GONE);
		mediaController.setTitle(StringUtil.join("第", issueVideo.getIssue(), "期"));
		// Resumes the existing player without setting a new path.
		videoView.resume();
	}

	@Override
	public void showVideos(List<SettingsBean> issueVideos) {
		// Expects issues to already hold the current issue from showCurrentIssue, since the check
		// below reads issues.get(0).
		hideProgressDialog();
		recyclerView.refreshComplete();
		// A page starting with the current first issue replaces the whole list
		if (issueVideos != null && issueVideos.size() != 0 && issues.get(0).getIssue().equals(issueVideos.get(0).getIssue())) {
			issues.clear();
		}
		// Example: with issues [A], page 0 returning [A, B, C] matches A, so the list is cleared
		// and becomes [A, B, C]; page 1 returning [D, E] does not start with A and is appended,
		// giving [A, B, C, D, E].
		issues.addAll(issueVideos);
		issueAdapter.notifyDataSetChanged();
		if (issueNumber != null && !issueNumber.equals("")) {
			// Finds the Intent's issue among the loaded entries and selects it, using the same
			// rules as a tap in the list.
			for (int i = 0; i < issues.size(); i++) {
				SettingsBean item = issues.get(i);
				if (issueNumber.equals(item.getIssue())) {
					issueAdapter.setSelectedPosition(i, item);
					videoView.stop();
					if (i == 0) {
						if (TextUtils.isEmpty(item.getUrl())) {
							videoLayout.setVisibility(View.GONE);
							noVideoLayout.setVisibility(View.VISIBLE);
						}
						else if (item.isLive()) {
							videoPresenter.loadResult(lotteryCode, item.getIssue());
						}
						else {
							videoPresenter.playVideo(item, activityContext);
						}
					}
					else {
						videoPresenter.playVideo(item, activityContext);
					}
					issueNumber = "";
				}
			}
		}

	}

	@Override
	public void showListError(int errorCode, Object arg1, Object arg2) {
		super.onError(errorCode, arg1, arg2);
		hideProgressDialog();
		recyclerView.loadMoreComplete();
		// Undoes the increment from onLoadMore so the next load-more asks for the same page again;
		// for example, a failed page 2 sets pageIndex back to 1, and the next scroll retries page
		// 2. The guard keeps it from going below 0.
		if (pageIndex > 0) {
			pageIndex--;
		}
		CommonUtils.showToast("视频获取失败", this);
	}

	@Override
	public void showNoMoreData() {
		recyclerView.loadMoreComplete();
	}

	private void adjustVideoHeight() {
		// Posted to run later on the UI thread, after onCreate has finished.
		videoLayout.post(new Runnable() {
			@Override
			public void run() {
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				// Height scaled by the screen's width-to-height ratio
				videoHeight = (int) (metrics.widthPixels * (metrics.widthPixels / (float) metrics.heightPixels));
				// Example: a 1080 by 1920 screen gives 1080 * 0.5625 = 607.5, truncated to 607
				// pixels high.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, videoHeight);
				videoLayout.setLayoutParams(params);
				videoView.requestFocus();
			}
		});
	}

	@Override
	public void onScaleChange(boolean isFullscreen) {
		this.fullscreen = isFullscreen;
		// Fullscreen fills the parent and hides the title bar; leaving it restores the computed
		// portrait height and the title.
		if (isFullscreen) {
			ViewGroup.LayoutParams layoutParams = videoLayout.getLayoutParams();
			layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
			videoLayout.setLayoutParams(layoutParams);
			setTitleGone();
		}
		else {
			ViewGroup.LayoutParams layoutParams = videoLayout.getLayoutParams();
			layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			layoutParams.height = videoHeight;
			videoLayout.setLayoutParams(layoutParams);
			setTitleVisible();
		}
	}

	@Override
	public void onPause(MediaPlayer mediaPlayer) {
		// Only a playing video's position is recorded.
		if (videoView != null && videoView.isPlaying()) {
			currentPosition = videoView.getCurrentPosition();
		}
	}

	@Override
	public void onStart(MediaPlayer mediaPlayer) {
	}

	@Override
	public void onBufferingStart(MediaPlayer mediaPlayer) {
	}

	@Override
	public void onBufferingEnd(MediaPlayer mediaPlayer) {
	}

	@Override
	public void onBackPressed() {
		// Back first leaves fullscreen; only a press outside fullscreen closes the page.
		if (this.fullscreen) {
			videoView.setFullscreen(false);
		}
		else {
			super.onBackPressed();
		}
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// Serve the audio service from the application context
		super.attachBaseContext(new ContextWrapper(newBase) {
			@Override
			public Object getSystemService(String name) {
				if (Context.AUDIO_SERVICE.equals(name)) {
					// Inside the wrapper, getApplicationContext comes from newBase, so the audio
					// service is taken from the application rather than from this activity.
					return getApplicationContext().getSystemService(name);
				}
				return super.getSystemService(name);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mediaController != null) {
			mediaController.release();
		}
		if (videoView != null) {
			videoView.release();
		}
		// Detaches the view attached in onCreate, after the controller and player are released.
		videoPresenter.detachView();
	}

	/**
	 * Adds the recycle_margin spacing on the left side of list cells.
	 */
	public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
		private int spacing;

		public SpaceItemDecoration(int spacing) {
			this.spacing = spacing;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			// Left spacing is added only when parent.getChildAdapterPosition(view) is non-zero.
			if (parent.getChildAdapterPosition(view) != 0) {
				// In the three-column grid, every cell except the very first gets the gap,
				// including the first cell of each later row.
				outRect.left = spacing;
			}
		}
	}
}
