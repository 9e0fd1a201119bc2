/*
 * A shared base activity puts every page's content under a common title bar and hooks the app's
 * lifecycle into analytics, ad refresh, screenshot popups, keyboard hiding and runtime permission
 * callbacks. onCreate sets activity_base and binds the title views in initView, and only after
 * that do the overridden setContentView methods add a subclass layout into the container frame.
 * onPause and onStop write static state shared by every instance (adPreTime, isFreground) when
 * another package's task comes to the top, and onResume reads it to log the return and open
 * SplashActivity after more than ten minutes away. Title, error and loading helpers go through one
 * lazily created PageUiHelper, and requestRunTimePermission pairs with onRequestPermissionsResult
 * through request code 1 and a single stored listener.
 */
package com.pelmebex.core.base;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.pelmebex.advertisement.AdOnlineSettings;
import com.pelmebex.appinfo.ShareHelper;
import com.pelmebex.common.DoubleBallApplication;
import com.pelmebex.common.util.LogUtil;
import com.pelmebex.common.util.OnSingleClickListener;
import com.pelmebex.common.util.ScreenshotPopup;
import com.pelmebex.common.widget.ScreenShotListenManager;
import com.pelmebex.core.R;
import com.pelmebex.core.datahandler.OnlineConfigManager;
import com.pelmebex.core.device.DeviceIdManager;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.util.SysInfo;
import com.pelmebex.doubleball.wxapi.SplashActivity;
import com.pelmebex.kotlin.stats.Analytics;
import com.pelmebex.push.processor.CustomerPushService;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityBase extends TranslucentActivity {
	/**
	 * 十分钟间隔
	 */
	private static final long EXITTIMER = 10L * 60L * 1000L;

	/**
	 * Static, so all activities share it: onStop clears it when another package's task is on top,
	 * and the next onResume logs one app-to-foreground event and sets it again.
	 */
	public static boolean isFreground = true;

	/**
	 * 切换出后台时间
	 */
	private static long adPreTime = -1;

	/**
	 * Per instance and false at first, so the first resume and every resume after onStop saw the
	 * app in the background cancel notification id -1.
	 */
	private boolean isActive;

	/**
	 * Assigned only in a resume where read-storage permission is held; while it is null, the start
	 * and stop calls are skipped.
	 */
	private ScreenShotListenManager screenShotListenManager;

	/**
	 * Kept so onDestroy can dismiss it; each new screenshot overwrites it with a fresh popup.
	 */
	private ScreenshotPopup screenShotPopupWindow;

	/** 当前页面是否处于恢复状态 */
	public boolean isResumed = true;
	/**
	 * finish() dismisses this and sets it back to null.
	 */
	public Dialog dialog = null;

	/**
	 * 是否在创建页面时申请权限
	 */
	public boolean needCheck = true;
	/**
	 * Weak, so it does not keep a finished activity alive; onDestroy compares it with this so only
	 * the activity resumed last stops the shared screenshot manager.
	 */
	public static WeakReference<ActivityBase> currentActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The base layout must go in through super.setContentView before initView, because
		// initView's lookups need its views and the overridden setContentView adds into its
		// container.
		super.setContentView(R.layout.activity_base);
		initView();

		DeviceIdManager.getInstance().requestDeviceIdIfMissing();

		EventLogger.logEventWithValues("USER_ACTIVE", this, new String[]{"active", String.valueOf(UsageGroup.getInstance().getUsageDays
				(this))});

		// Static flag, set before the call, so only the first activity created in the process
		// starts the online-config update.
		if (!OnlineConfigManager.refreshScheduled) {
			OnlineConfigManager.refreshScheduled = true;
			OnlineConfigManager.updateIfNeeded(DoubleBallApplication.getInstance().getApplicationContext());
		}

		try {
			// A subclass that clears needCheck before super.onCreate runs skips this block; a
			// RuntimeException thrown inside it is printed and swallowed so creation goes on.
			if (needCheck) {
				// The two example package names pass only the write-storage permission string;
				// every other package also passes location, camera and phone-state.
				if (SysInfo.packageName.equals("com.example.prediction")) {
					com.b.a.a.a(ActivityBase.this).a(0)
							.a("android.permission.WRITE_EXTERNAL_STORAGE").a();
				} else if (SysInfo.packageName.equals("com.example.lotterybusiness")) {
					com.b.a.a.a(ActivityBase.this).a(0)
							.a("android.permission.WRITE_EXTERNAL_STORAGE").a();
				} else {
					com.b.a.a
							.a(ActivityBase.this)
							.a(0)
							.a("android.permission.ACCESS_FINE_LOCATION",
									"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA",
									"android.permission.READ_PHONE_STATE").a();
				}
			}

		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		PushManager.getInstance().initialize(DoubleBallApplication.getInstance(), CustomerPushService.class);

		// A pageName set through setPageName wins, and getPageName is the fallback; if a subclass
		// calls setPageName after super.onCreate, pageName is still empty here. When both are
		// empty nothing is tracked.
		if (!TextUtils.isEmpty(pageName))
			Analytics.instance.trackPageOpen(pageName);
		else if (!TextUtils.isEmpty(getPageName()))
			Analytics.instance.trackPageOpen(getPageName());
	}

	/**
	 * 监控截屏
	 */
	private void screenShotListen() {
		// Runs on each resume that holds read permission, registering this activity's listener on
		// the manager obtained with the application context.
		screenShotListenManager = ScreenShotListenManager.getInstance(getApplicationContext());
		screenShotListenManager.setScreenShotListener(new ScreenShotListenManager.ScreenShotListener() {
			@Override
			public void onScreenShot(final String filePath) {
				// The 7dp dimension is the x offset from the right edge for a popup placed with
				// RIGHT | CENTER_VERTICAL gravity.
				int xposition = (int) getResources().
						getDimension(R.dimen.dimens_7_dp);
				// Skipped while finishing, so no popup is attached to the decor view of an
				// activity that is closing.
				if (!isFinishing()) {
					trackScreenShot();
					screenShotPopupWindow = new ScreenshotPopup(ActivityBase.this, filePath);
					screenShotPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER_VERTICAL | Gravity.RIGHT, xposition, 0);
				}
			}
		});
	}

	private void trackScreenShot() {
		// Reads only pageName and not getPageName, so pages that never call setPageName send no
		// screenshot event.
		if (!TextUtils.isEmpty(pageName))
			Analytics.instance.trackEvent("", "", "截图操作", new String[]{"页面名称", pageName});
	}

	/**
	 * 页面内容放入标题栏下方的容器
	 */
	@Override
	public void setContentView(View v) {
		// Adds the page under the title bar instead of replacing the window content; container is
		// null until initView runs, so this must not be called before super.onCreate.
		container.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	@Override
	public void setContentView(int id) {
		// With a null parent the inflated root's own layout params are dropped, and MATCH_PARENT
		// in both directions is applied instead.
		View v = getLayoutInflater().inflate(id, null);
		container.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/**
	 * Subclasses override this to name the page for analytics when pageName is empty.
	 */
	protected String getPageName() {
		return null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!isFreground) {
			Analytics.instance.trackEvent("", "", "应用切换到前台");
			isFreground = true;
		}
		// A subclass that sets interceptResume skips notification cancelling, the current-activity
		// update, ad refresh, the splash check and screenshot listening; the MobclickAgent calls
		// below still run.
		if (!interceptResume) {
			if (!isActive) {
				// 从后台到前台, 界面可见
				NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				if (mNotificationManager != null)
					mNotificationManager.cancel(-1);
				isActive = true;
			}
			currentActivity = new WeakReference<ActivityBase>(this);
			isResumed = true;
			// 1 × 30 × 60 × 1000 = 1,800,000 ms, so ads are requested again once 30 minutes have
			// passed since the last request.
			if (System.currentTimeMillis() - AdOnlineSettings.lastRequestTime > 1 * 30 * 60 * 1000) {
				AdOnlineSettings.getInstance().requestAds(null, AdOnlineSettings.lastRequestTime);
			}
			// -1 means no time away was recorded. Example: leave at t and return at t + 601,000
			// ms; that exceeds EXITTIMER (600,000 ms), so the splash opens. Exactly ten minutes
			// does not, and the reset to -1 below allows only one splash per return.
			if (adPreTime != -1 && System.currentTimeMillis() - adPreTime > EXITTIMER) {
				startSplash();
			}
			adPreTime = -1;
			// Without read-storage permission no new listener is set up; a manager kept from an
			// earlier resume is still started below.
			String[] permissions = {"android.permission.READ_EXTERNAL_STORAGE"};
			if (CommonUtils.checkPermissions(this, permissions)) {
				screenShotListen();
			}

			if (screenShotListenManager != null) {
				screenShotListenManager.start();
			}
		}
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}

	private void startSplash() {
		// The "home" extra marks this launch as a return from the background.
		Intent intent = new Intent(this, SplashActivity.class);
		intent.putExtra("home", true);
		startActivity(intent);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
	}

	/** 是否中断执行 */
	protected boolean interceptResume = false;

	@Override
	protected void onPause() {
		super.onPause();
		if (!interceptResume) {
			// 从前台到后台, 界面不可见
			if (isApplicationBroughtToBackground(this)) {
				// Only time spent outside the app is recorded; moving between the app's own
				// activities leaves adPreTime at -1.
				adPreTime = System.currentTimeMillis();
			}
			isResumed = false;
			if (screenShotListenManager != null)
				screenShotListenManager.stop();
		}
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only request code 1, the code used by requestRunTimePermission, is handled here.
		switch (requestCode) {
			case 1:
				// An empty result array is ignored and the listener gets no call.
				if (grantResults.length > 0) {
					List<String> deniedPermissions = new ArrayList<>();
					List<String> grantedPermissions = new ArrayList<>();
					// permissions and grantResults share indices, so each entry is sorted into the
					// denied or granted list.
					for (int i = 0; i < grantResults.length; i++) {
						if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
							deniedPermissions.add(permissions[i]);
						} else {
							grantedPermissions.add(permissions[i]);
						}
					}
					if (mPermissionListener != null) {
						if (deniedPermissions.isEmpty()) {
							mPermissionListener.onAllPermissionsGranted();
						} else {
							// On a partial or full denial the denied list goes first, then the
							// granted list, which may be empty.
							mPermissionListener.onPermissionsDenied(deniedPermissions);
							mPermissionListener.onPermissionsGranted(grantedPermissions);
						}
					}
				}
				break;
		}
	}

	@Override
	public void finish() {
		// The dialog is dismissed after super.finish so it is not left on the window of a closed
		// activity.
		super.finish();
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * 初始化view
	 */
	private void initView() {

		tv_activity_left_text = (TextView) findViewById(R.id.tv_activity_left_text);

		mTitleView = (RelativeLayout) findViewById(R.id.title_view_id);

		layoutLeftTile = (LinearLayout) findViewById(R.id.ll_activity_left);
		// The left pair and the right pair each hold two references to the same view id.
		leftContainer = (ViewGroup) findViewById(R.id.ll_activity_left);
		titleContainer = (ViewGroup) findViewById(R.id.ll_title_container);
		layoutRightTitle = (LinearLayout) findViewById(R.id.ll_activity_right);
		titleText = (TextView) findViewById(R.id.tv_activity_title);
		titleRightText = (TextView) findViewById(R.id.tv_activity_right_text);
		titleLeftImage = (ImageView) findViewById(R.id.iv_activity_left);
		titleRightImage = (ImageView) findViewById(R.id.iv_activity_right);
		iv_title_icon = (ImageView) findViewById(R.id.iv_title_icon);
		iv_divider = (ImageView) findViewById(R.id.iv_divider);
		rightContainer = (ViewGroup) findViewById(R.id.ll_activity_right);
		container = (FrameLayout) findViewById(R.id.wrap_content);

		// OnSingleClickListener handles the tap; it is forwarded only if a RightIconClickListener
		// has been set.
		layoutRightTitle.setOnClickListener(new OnSingleClickListener() {

			@Override
			public void onSingleClick(View v) {
				if (rightIconClickListener != null)
					rightIconClickListener.onRightIconClick();
			}
		});

		layoutLeftTile.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				// A FinishListener that returns true consumes the back tap; otherwise the activity
				// finishes.
				if (mFinishListener != null && mFinishListener.shouldInterceptFinish()) {
				} else
					ActivityBase.this.finish();
			}
		});

	}

	public String pageName = "";

	/**
	 * To count in the page-open event, this has to be called before super.onCreate; the screenshot
	 * and destroy events read it later.
	 */
	public void setPageName(String pageName) {
		LogUtil.log(this.getClass().getSimpleName() + "-----------setPageName");
		this.pageName = pageName;
	}

	/**
	 * 提供基本功能类
	 */
	private PageUiHelper mBaseActivityFragmentUtil;
	protected RelativeLayout mTitleView;
	protected TextView titleText;// 标题
	protected TextView tv_activity_left_text;// 左边文字按钮
	protected TextView titleRightText;// 右边文字
	protected ViewGroup titleContainer;
	protected ViewGroup leftContainer;
	protected ViewGroup rightContainer;
	protected FrameLayout container;

	protected View leftView;
	protected View rightView;

	protected LinearLayout layoutLeftTile;
	protected LinearLayout layoutRightTitle;
	protected ImageView titleLeftImage;// 标题左边的图
	protected ImageView iv_title_icon;
	protected ImageView titleRightImage;// 标题右边的图
	protected ImageView iv_divider;

	/**
	 * Created on first use and reused by every helper call; onDestroy calls dismissLoading through
	 * it even if no loading dialog was ever shown.
	 */
	private final PageUiHelper baseUtil() {
		if (mBaseActivityFragmentUtil == null) {
			mBaseActivityFragmentUtil = new PageUiHelper();
		}
		return mBaseActivityFragmentUtil;
	}

	/**
	 * click to back activity default
	 */
	protected void setupBackButton() {
		baseUtil().bindBackButton(this);
	}

	protected void setupBackButtonHidden() {
		baseUtil().removeBackButton(this);
	}

	protected void setTitleLeftImageRes(int resId) {
		titleLeftImage.setImageResource(resId);
	}

	protected void setTitle(String title) {
		baseUtil().setTitle(this, title);
	}

	/**
	 * 处理错误请求
	 */
	protected boolean handleCommonAction(int actionId, Object... params) {
		return baseUtil().handleErrorCode(this, actionId, params);
	}

	/**
	 * nNotifyCode and arg2 are ignored; the helper gets -1 and arg1.
	 */
	public boolean onError(int nNotifyCode, Object arg1, Object arg2) {
		return baseUtil().showError(-1, arg1, null, this);
	}

	public void showProgressDialog() {
		baseUtil().showLoading(this);
	}

	public void hideProgressDialog() {
		baseUtil().dismissLoading();
	}

	private FinishListener mFinishListener;
	private RightIconClickListener rightIconClickListener;

	@Override
	protected void onStop() {
		super.onStop();
		// Backgrounding is noted only when another package's task is on top, not when the app
		// switches between its own activities.
		if (isApplicationBroughtToBackground(this)) {
			isActive = false;
			isFreground = false;
		}
	}

	/**
	 * 判断app退入后台
	 */
	public static boolean isApplicationBroughtToBackground(final Context context) {
		// Checks the top task from getRunningTasks(1) and returns true only when it belongs to
		// another package; a null manager, an empty list or any exception gives false.
		try {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			if (am != null) {
				List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
				if (!tasks.isEmpty()) {
					ComponentName topActivity = tasks.get(0).topActivity;
					if (!topActivity.getPackageName().equals(context.getPackageName())) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public interface RightIconClickListener {
		void onRightIconClick();
	}

	public void setRightIconClickListener(RightIconClickListener rightIconClickListener) {
		this.rightIconClickListener = rightIconClickListener;
	}

	public void setmFinishListener(FinishListener mFinishListener) {
		this.mFinishListener = mFinishListener;
	}

	public interface FinishListener {
		public boolean shouldInterceptFinish();
	}

	/**
	 * Hides the right text and adds the view with a 10dp right margin; views are added after any
	 * already there. Existing layout params must be LinearLayout.LayoutParams, or the cast throws.
	 */
	protected void insertRightView(View v) {

		if (v != null) {
			titleRightText.setVisibility(View.GONE);
			rightView = v;
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rightView.getLayoutParams();
			if (params == null)
				params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
			params.rightMargin = CommonUtils.dpToPx(this, 10.0F);
			rightContainer.addView(rightView, params);
		}
	}

	/**
	 * Hides both the left image and the left text; existing params must be
	 * LinearLayout.LayoutParams, and the view keeps no extra margin.
	 */
	protected void insertLeftView(View v) {
		if (v != null) {
			titleLeftImage.setVisibility(View.GONE);
			tv_activity_left_text.setVisibility(View.GONE);
			leftView = v;
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) leftView.getLayoutParams();
			if (params == null)
				params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			leftContainer.addView(leftView, params);
		}
	}

	/**
	 * Hides the title icon and text; existing params must be RelativeLayout.LayoutParams, and by
	 * default the view fills the width.
	 */
	protected void insertTitleView(View v) {
		if (v != null) {
			iv_title_icon.setVisibility(View.GONE);
			titleText.setVisibility(View.GONE);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
			if (params == null)
				params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			titleContainer.addView(v, params);
		}
	}

	/**
	 * Off by default; openHideInput turns on the tap-to-hide-keyboard handling in
	 * dispatchTouchEvent, and no method here turns it off.
	 */
	private boolean mInputTouchFlag;

	public void openHideInput() {
		mInputTouchFlag = true;
	}


	protected void visibleLeftText() {
		titleLeftImage.setVisibility(View.GONE);
		tv_activity_left_text.setVisibility(View.VISIBLE);
	}

	public void setRightGone() {
		layoutRightTitle.setVisibility(View.GONE);
	}

	public void setRightVisible() {
		layoutRightTitle.setVisibility(View.VISIBLE);
	}

	public void setTitleRightImageVisable() {
		titleRightImage.setVisibility(View.VISIBLE);
	}

	public void setTitleRightImageGone() {
		titleRightImage.setVisibility(View.GONE);
	}

	public void setTitleRightImageRes(int res) {
		titleRightImage.setBackgroundResource(res);
	}

	public void setLeftGone() {
		layoutLeftTile.setVisibility(View.GONE);
	}

	public void setLeftText(CharSequence left_text) {
		titleLeftImage.setVisibility(View.GONE);
		tv_activity_left_text.setVisibility(View.VISIBLE);
		tv_activity_left_text.setText(left_text);
	}

	public void setLeftText(int left_text) {
		titleLeftImage.setVisibility(View.GONE);
		tv_activity_left_text.setVisibility(View.VISIBLE);
		tv_activity_left_text.setText(left_text);
	}

	public void setTitleText(CharSequence title) {
		titleText.setText(title);
	}

	public void setTitleText(int title) {
		titleText.setText(title);
	}

	public void setRightTitle(CharSequence title) {
		titleRightText.setVisibility(View.VISIBLE);
		titleRightText.setText(title);
	}

	public TextView getRightTextVew() {
		return titleRightText;
	}

	public void setRightTitle(int title) {
		titleRightText.setVisibility(View.VISIBLE);
		titleRightText.setText(title);
	}

	public void setTitleVisible() {
		mTitleView.setVisibility(View.VISIBLE);
		iv_divider.setVisibility(View.VISIBLE);
	}

	public void setTitleGone() {
		mTitleView.setVisibility(View.GONE);
		iv_divider.setVisibility(View.GONE);
	}

	/**
	 * 只去掉下划线
	 */
	public void setLineGone() {
		iv_divider.setVisibility(View.GONE);
	}

	public ViewGroup getTitleView() {
		return mTitleView;
	}

	/**
	 * The ACTION_DOWN coordinates, compared at ACTION_UP to tell a tap from a drag.
	 */
	float xPort = 0, yPort = 0;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// With the flag off, touches go straight through without keyboard handling.
		if (!mInputTouchFlag)
			return super.dispatchTouchEvent(ev);
		/**
		 * Whether the focus changes is judged from the press (ACTION_DOWN) and
		 * release (ACTION_UP) coordinates.
		 */
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				/**
				 * Remember where the finger went down
				 */
				xPort = ev.getX();
				yPort = ev.getY();
				break;
			case MotionEvent.ACTION_UP:
				/**
				 * Get the differences along both axis's
				 */
				float differenceOfX = xPort - ev.getX();
				// Example: down at (100, 200), up at (110, 215) gives differences of -10 and -15,
				// both within 20, so it counts as a tap.
				float differenceOfY = yPort - ev.getY();
				/**
				 * Only a tap (moved no more than 20 pixels) may hide the keyboard;
				 * a larger move is ignored
				 */
				if (Math.abs(differenceOfX) <= 20 && Math.abs(differenceOfY) <= 20) {
					/**
					 * If the current have focus
					 */
					View v;
					if ((v = getCurrentFocus()) != null) {
						// The event is sent on first, so the focus change the tap causes can be
						// read afterwards.
						boolean ret = super.dispatchTouchEvent(ev);
						/**
						 * Focused view after the event was dispatched
						 */
						View w = getCurrentFocus();
						/**
						 * The focus may have been lost, then fall back to the
						 * previously focused view
						 **/
						w = w != null ? w : v;
						// When focus stays on the same view, the keyboard remains if the touch
						// falls inside that view's screen bounds.
						if (w.equals(v)) {
							/**
							 * Focus did not move: keep the keyboard if the touch is inside the focused view
							 */
							Rect r = new Rect();
							int[] l = new int[2];
							v.getLocationOnScreen(l);
							r.set(l[0], l[1], l[0] + v.getWidth(), l[1] + v.getHeight());
							if (r.contains((int) ev.getX(), (int) ev.getY()))
								return ret;
						} else if (w instanceof EditText) {
							/**
							 * Focus moved to another input field, so the keyboard stays.
							 */
							return ret;
						}
						/**
						 * Hide the keyboard and remove the focus from the view
						 */
						InputMethodManager m = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						// Reached on a tap outside the focused view, or when focus moved to a view
						// that is not an EditText.
						m.hideSoftInputFromWindow(w.getWindowToken(), 0);
						w.clearFocus();
						return ret;
					}
				}
				// Taps with no focused view and drags beyond 20 pixels reach the normal dispatch
				// below.
				break;
		}
		/**
		 * For all conditions, just allow the touched view for tap actions
		 */
		return super.dispatchTouchEvent(ev);
	}

	protected void setDividerHideOrShow(boolean flag) {

		// Does nothing when the divider view is missing.
		if (iv_divider != null && flag) {

			iv_divider.setVisibility(View.VISIBLE);
		} else if (iv_divider != null) {

			iv_divider.setVisibility(View.GONE);
		}
	}

	public void startGoActivity(Class<?> _class, Bundle bundle) {
		Intent intent = new Intent(this, _class);
		// A null bundle adds no extras.
		if (bundle != null)
			intent.putExtras(bundle);
		startActivity(intent);
	}

	public void startGoActivity(Class<?> _class) {
		Intent intent = new Intent(this, _class);
		startActivity(intent);
	}

	public void startGoActivityForResult(Class<?> _class, Bundle bundle, int requestCode) {
		Intent intent = new Intent(this, _class);
		if (bundle != null)
			intent.putExtras(bundle);
		startActivityForResult(intent, requestCode);
	}

	private PermissionListener mPermissionListener;

	/**
	 * Only permissions not yet granted are requested. If all are granted, onAllPermissionsGranted
	 * runs at once and no system request is made; each call replaces the listener, so overlapping
	 * requests share the last one.
	 */
	protected void requestRunTimePermission(String[] permissions, PermissionListener listener) {
		mPermissionListener = listener;
		List<String> permissionList = new ArrayList<>();
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				permissionList.add(permission);
			}
		}
		if (!permissionList.isEmpty()) {
			ActivityCompat.requestPermissions(this, permissionList.toArray(new String[permissionList.size()]), 1);
		} else {
			listener.onAllPermissionsGranted();
		}
	}

	public interface PermissionListener {
		public void onAllPermissionsGranted();

		public void onPermissionsGranted(List<String> granted);

		public void onPermissionsDenied(List<String> denied);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The shared screenshot manager is stopped only when this is the activity resumed last, so
		// destroying an activity in the background does not stop listening for the one on screen.
		if(!interceptResume){
		if (screenShotListenManager != null && currentActivity != null && currentActivity.get() == this) {
			screenShotListenManager.stop();
		}

		if (screenShotPopupWindow != null) {
			screenShotPopupWindow.dismiss();
		}
		}
		// Runs whatever the value of interceptResume, so a loading dialog does not outlive the
		// activity.
		baseUtil().dismissLoading();
		try {
			// Reports the page name again on destroy, this time with a JSON object holding it
			// under the page-name key; pageName comes before getPageName as in onCreate.
			if (!TextUtils.isEmpty(pageName)) {

				JSONObject event_param = new JSONObject();

				event_param.put("页面名称", TextUtils.isEmpty(pageName) ? "" : pageName);

				Analytics.instance.trackPageOpen(pageName, event_param);
			} else if (!TextUtils.isEmpty(getPageName())) {

				JSONObject event_param = new JSONObject();

				event_param.put("页面名称", TextUtils.isEmpty(getPageName()) ? "" : getPageName());

				Analytics.instance.trackPageOpen(getPageName(), event_param);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only QQ and Qzone share results go to the Tencent SDK, with ShareHelper's listener
		// receiving the outcome.
		if (requestCode == Tencent.REQUEST_QQ_SHARE || requestCode == Tencent.REQUEST_QZONE_SHARE)
			Tencent.onActivityResultData(requestCode, resultCode, data,
					ShareHelper.getInstance().getQqListener());
	}


}
