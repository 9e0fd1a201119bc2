/*
 * An Android screen for composing a post, such as a prediction, a ticket photo or an award claim,
 * that hands every decision to a PublishView presenter. The presenter drives the screen through
 * the public show and set methods and reads input back through the getters. onCreate binds the
 * views, starts the location lookup and then creates the presenter, which parses the intent and
 * loads data. Location flows from LocationTracker into LocationHolder, is polled by a retry
 * runnable and is reverse-geocoded through MangoApi. The geocode result, with tag 11, reaches
 * onSuccess, which fills the location text and gives the presenter public and private
 * LocationBeans. locationPending, locateRetryCount and retryHandler are shared by requestLocation,
 * onSuccess and onRestart.
 */
package com.pelmebex.publish;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.pelmebex.common.DoubleBallApplication;
import com.pelmebex.common.live.LivePrediction;
import com.pelmebex.common.model.LatLonPoint;
import com.pelmebex.common.model.LocationBean;
import com.pelmebex.common.util.DialogHelper;
import com.pelmebex.common.util.LocationCheckSettings;
import com.pelmebex.common.util.StringUtil;
import com.pelmebex.core.R;
import com.pelmebex.core.base.ActivityBase;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.domain.Regeocode;
import com.pelmebex.core.location.LocationHolder;
import com.pelmebex.core.location.LocationTracker;
import com.pelmebex.core.util.CacheUtils;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.util.NumberRangeInputFilter;
import com.pelmebex.core.view.CommonDialog;
import com.pelmebex.core.view.GrideViewForScrollView;
import com.pelmebex.core.view.ListViewForScrollView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发表预测界面
 */
public class PublishActivity extends ActivityBase implements View.OnClickListener,
		View.OnFocusChangeListener, AdapterView.OnItemClickListener, ResultCallback {

	/**
	 * View references, all assigned in initViews, which onCreate calls before anything else reads
	 * them.
	 */
	private ImageView backButton;
	private TextView sendButton;
	private LinearLayout predictionGroup;
	private TextView predictionDesc;
	private ListViewForScrollView predictionList;
	private Button againButton;
	private LinearLayout awardGroup;
	private LinearLayout issueGroup;
	private LinearLayout gradeGroup;
	private TextView gradeText;
	private EditText scoreEdit;
	private GrideViewForScrollView photoGrid;
	private LinearLayout locationGroup;
	private TextView locationText;
	private TextView titleText;
	private EditText inputField;
	private TextView photoDesc;
	private TextView issueText;

	/**
	 * Created in initListeners, which onCreate calls after requestLocation, so it is still null
	 * during the first direct run of the location runnable.
	 */
	private PublishView presenter;
	/**
	 * Null until showPredictions runs; setAgainVisible dereferences it.
	 */
	private PredictionAdapter predictionAdapter;
	/**
	 * Null until showPhotos runs; refreshPhotos dereferences it.
	 */
	private PhotoAdapter photoAdapter;
	/**
	 * Built in showGradePicker; the gradeGroup branch of onClick uses it.
	 */
	private OptionsPickerView<String> gradePicker;
	/**
	 * Built in setLocationOptions; showLocationPicker uses it.
	 */
	private OptionsPickerView<String> locationPicker;

	// 是否需要更新位置信息
	private boolean locationPending = true;
	/**
	 * Joined from the geocode address in onSuccess; stays empty until a result is applied.
	 */
	private String locationName = "";
	/**
	 * Counts runs of the retry runnable; onRestart resets it to 0 before calling requestLocation
	 * again.
	 */
	private int locateRetryCount = 0;
	/**
	 * A no-argument Handler binds to the looper of the thread that constructs the activity, so
	 * delayed retries run on that thread.
	 */
	private Handler retryHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order of steps matters: views must exist before requestLocation writes locationText,
		// and listeners are attached only after the presenter exists.
		super.onCreate(savedInstanceState);
		openHideInput();
		setContentView(R.layout.activity_publish);
		initViews();
		requestLocation();
		initListeners();
	}

	/**
	 * Each cast must match the view type in activity_publish, or onCreate fails with a
	 * ClassCastException.
	 */
	private void initViews() {
		backButton = (ImageView) findViewById(R.id.btn_publish_back);
		titleText = (TextView) findViewById(R.id.tv_publish_title);
		sendButton = (TextView) findViewById(R.id.tv_publish_send);
		inputField = (EditText) findViewById(R.id.et_publish_input);
		predictionGroup = (LinearLayout) findViewById(R.id.ll_publish_prediction_group);
		predictionDesc = (TextView) findViewById(R.id.tv_publish_predictiondesc);
		predictionList = (ListViewForScrollView) findViewById(R.id.lvs_publish_prelist);
		againButton = (Button) findViewById(R.id.btn_publish_again);
		awardGroup = (LinearLayout) findViewById(R.id.ll_publish_awardgroup);
		// 期号
		issueGroup = (LinearLayout) findViewById(R.id.ll_publish_issue);
		issueText = (TextView) findViewById(R.id.tv_issue);
		gradeGroup = (LinearLayout) findViewById(R.id.ll_publish_grade);
		gradeText = (TextView) findViewById(R.id.tv_grade);
		scoreEdit = (EditText) findViewById(R.id.tv_score);
		photoGrid = (GrideViewForScrollView) findViewById(R.id.gv_publish_photo);
		locationGroup = (LinearLayout) findViewById(R.id.ll_publish_location);
		locationText = (TextView) findViewById(R.id.tv_publish_location);
		photoDesc = (TextView) findViewById(R.id.tv_publish_photodesc);
	}

	/**
	 * The grade and issue rows are not wired here; showGradePicker attaches their listeners.
	 */
	private void initListeners() {
		presenter = new PublishView(this);
		presenter.parseIntent(getIntent());
		presenter.loadData();

		backButton.setOnClickListener(this);
		againButton.setOnClickListener(this);
		locationGroup.setOnClickListener(this);

		predictionList.setOnItemClickListener(this);
		photoGrid.setOnItemClickListener(this);
		sendButton.setOnClickListener(this);

	}

	/**
	 * Runs from onCreate, and again from onRestart while no location has been shown yet, so
	 * location updates stopped in onStop are restarted when the activity returns.
	 */
	private void requestLocation() {
		// Placeholder shown while permission is missing or until a geocode result replaces it.
		locationText.setText("不显示位置");
		// 已授予定位权限时才开始定位
		if (CommonUtils.checkPermissions(
				PublishActivity.this,
				new String[] { Manifest.permission.ACCESS_FINE_LOCATION })) {
			// Updates are started with the application object rather than this activity.
			LocationTracker.getInstance().startLocationUpdates(
					DoubleBallApplication.getInstance());
			// Runs on the thread that created retryHandler. One direct run plus up to five delayed
			// runs a second apart: the count goes 0 to 6, and only the run at count 5 can show the
			// toast.
			Runnable runnable = new Runnable() {
				// 最多重试5次。
				@Override
				public void run() {
					// A latitude of exactly 0 is taken to mean there is no fix yet.
					if (LocationHolder.getInstance().latitude != 0) {
						// Longitude comes first: longitude 116.4 and latitude 39.9 give the string
						// "116.4,39.9".
						String coordinate = String.valueOf(LocationHolder
								.getInstance().longitude)
								+ ","
								+ String.valueOf(LocationHolder.getInstance().latitude);
						// The result comes back to onSuccess with tag 11.
						MangoApi.getInstance().getRegeoAddress(
								11, coordinate,
								PublishActivity.this);
						// Cancels any queued copy of this runnable, and this branch does not post
						// it again, so polling ends once a fix is found.
						retryHandler.removeCallbacks(this);
					} else {
						// On the last run (count 5), the toast is shown only if location services
						// are off.
						if (locateRetryCount > 4) {
							boolean enable = CacheUtils
									.isLocationEnabled(DoubleBallApplication
											.getInstance());
							// 提示定位服务未打开
							if (!enable) {
								CommonUtils.showToast("请打开位置服务",
										PublishActivity.this);
							}
							// Clears the queue at the last allowed run; the count then becomes 6,
							// so nothing is reposted.
							retryHandler.removeCallbacks(this);
						}
						locateRetryCount++;
						if (locateRetryCount < 6) {
							retryHandler.postDelayed(this, 1000);
						}
					}
				}
			};
			runnable.run();
		}
	}

	/**
	 * Must be called before setAgainVisible, which refreshes this adapter.
	 */
	public void showPredictions(ArrayList<LivePrediction> predictionList) {
		// Each call builds a new adapter and replaces the list's earlier one; the presenter is
		// passed so rows can call back into it.
		predictionAdapter = new PredictionAdapter(this, predictionList,
				R.layout.publish_prediction_layout, presenter);
		this.predictionList.setAdapter(predictionAdapter);
	}

	/**
	 * Must be called before refreshPhotos, which refreshes this adapter.
	 */
	public void showPhotos(ArrayList<String> paths, int photoWidth,
			int photoHeight, boolean showDeleteButton) {
		// The size and delete-button flag come from the presenter, and the grid gets a new adapter
		// on every call.
		photoAdapter = new PhotoAdapter(this, paths, R.layout.publish_photo_layout, presenter, photoWidth, photoHeight, showDeleteButton);
		photoGrid.setAdapter(photoAdapter);
	}

	/**
	 * When addMore is false, the prediction group is hidden, but its description text is still
	 * updated.
	 */
	public void showPredictionMode(final boolean addMore, String predictionDesc) {
		if (addMore) {
			predictionGroup.setVisibility(View.VISIBLE);
			titleText.setText("发布预测");
			inputField.setHint(" 大师，写下你的预测理由吧！");
		} else {
			predictionGroup.setVisibility(View.GONE);
			titleText.setText("发布动态");
			inputField.setHint(" 大师、写下你此刻的直觉吧！");

		}
		this.predictionDesc.setText(predictionDesc);
	}

	/**
	 * Shows the photo description and changes the hint and title; the award group is left as it
	 * is.
	 */
	public void showPhotoRequirement() {
		photoDesc.setVisibility(View.VISIBLE);
		photoDesc.setText("图片必须是彩票");
		inputField.setHint(" 求好运，中大奖！\n (只可上传彩票，并遮罩条形码或识别码)");
		titleText.setText("晒彩票");
	}

	/**
	 * Only this mode shows the award group, and it is also the only place scoreEdit gets this
	 * activity as its focus listener.
	 */
	public void showAwardMode(String content, boolean showIssue,
			boolean showGrade) {
		photoDesc.setVisibility(View.VISIBLE);
		inputField.setHint(" 中奖啦，请您发话！\n (只可上传中奖彩票或支票，并遮罩条形码活识别码)");
		photoDesc.setText("必须上传中奖彩票或支票");
		awardGroup.setVisibility(View.VISIBLE);
		titleText.setText(content);
		issueGroup.setVisibility(showIssue ? View.VISIBLE : View.GONE);
		gradeGroup.setVisibility(showGrade ? View.VISIBLE : View.GONE);
		// setFilters replaces any filters already on scoreEdit.
		InputFilter[] filters = { new NumberRangeInputFilter() };
		// 限制输入范围
		scoreEdit.setFilters(filters);
		// focus变化监听
		scoreEdit.setOnFocusChangeListener(this);
	}

	public void setAgainVisible(boolean visible) {
		if (visible) {
			againButton.setVisibility(View.VISIBLE);
		} else {
			againButton.setVisibility(View.GONE);
		}
		predictionAdapter.notifyDataSetChanged();// 刷新列表
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Codes 10 and 11 match the codes passed to selectPrediction in onClick and onItemClick.
		// They are forwarded only on RESULT_OK. The photo codes 101, 102 and 104 are forwarded
		// whatever the result code.
		if (requestCode == 10
				&& resultCode == RESULT_OK) {
			presenter.onAddPredictionResult(data);
		} else if (requestCode == 11
				&& resultCode == RESULT_OK) {
			presenter.onChangePredictionResult(data);
		} else if (requestCode == 101) {
			presenter.onPhotoResult(data, requestCode);
		} else if (requestCode == 102) {
			presenter.onPhotoResult(data, requestCode);
		} else if (requestCode == 103) {
			// Like the photo codes, login code 103 is forwarded whatever the result code.
			presenter.onLoginResult(data);
		} else if (requestCode == 104) {
			presenter.onPhotoResult(data, requestCode);
		}
	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity, so each branch only fires for a view that has this
		// activity set as its listener.
		if (v == backButton) {
			// The on-screen back button and the hardware back key both lead to presenter.onBack.
			presenter.onBack();
		} else if (v == againButton) {
			presenter.selectPrediction(10, -1);
		} else if (v == locationGroup) {
			presenter.onLocationClick();
		} else if (v == gradeGroup) {
			// gradeGroup gets this listener only in showGradePicker, after gradePicker is built,
			// so this branch cannot reach a null picker.
			gradePicker.show();
		} else if (v == issueGroup) {
			// issueGroup's listener is also attached in showGradePicker, so issue clicks are
			// ignored until that call.
			presenter.onIssueClick();
		} else if (v == sendButton) {
			presenter.submit();
		}
	}

	public void refreshPhotos() {
		// Redraws the grid from the list the adapter already holds.
		photoAdapter.notifyDataSetChanged();
	}

	public void showMessage(String title, String message, String buttonText) {
		CommonUtils.showCommonDialog(this, title, message, buttonText);
	}

	public void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first one right after onCreate.
		presenter.resume();
	}

	public void setLocationText(String locationText) {
		this.locationText.setText(locationText);
	}

	/**
	 * Replaces this activity as locationGroup's listener, so the locationGroup branch of onClick
	 * stops firing.
	 */
	public void setLocationClickListener(View.OnClickListener listener) {
		this.locationGroup.setOnClickListener(listener);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key so the presenter decides whether to leave.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 返回键
			presenter.onBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position is passed with code 11, and the result comes back through onActivityResult.
		if (parent == predictionList) {
			presenter.selectPrediction(11, position);
		} else if (parent == photoGrid) {
			presenter.onPhotoClick(position);
		}

	}

	/**
	 * The first option starts out selected, and the wheel does not wrap around.
	 */
	public void showGradePicker(ArrayList<String> gradeOptions) {
		gradePicker = new OptionsPickerView<String>(this);
		gradePicker.setPicker(gradeOptions);
		gradePicker.setCyclic(false); // 不循环
		gradePicker.setSelectOptions(0);
		gradePicker
				.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
					@Override
					public void onOptionsSelect(int options1, int option2, int options3) {
						// Only the first wheel index is passed on; the other two are ignored.
						presenter.onGradeSelected(options1);
					}
				});
		gradeGroup.setOnClickListener(this);
		issueGroup.setOnClickListener(this);
	}

	@Override
	public String getPageName() {
		return "publish";
	}

	/**
	 * Must be called before showLocationPicker.
	 */
	public void setLocationOptions(ArrayList<String> locationNames) {
		// A new picker replaces any earlier one, so the latest list of names wins.
		locationPicker = new OptionsPickerView<String>(this);
		locationPicker.setPicker(locationNames);
		locationPicker.setCyclic(false);
		locationPicker.setSelectOptions(0);
		locationPicker
				.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
					@Override
					public void onOptionsSelect(int options1, int option2, int options3) {
						presenter.onLocationSelected(options1);
					}
				});
	}

	/**
	 * The response arrives in onSuccess with tag 2 and goes to presenter.onIssueResult.
	 */
	public void requestIssues(String lotteryKey) {
		MangoApi.getInstance().getLotteryNumsByIssue(
				2, this, lotteryKey, -1);

	}

	public void setGradeText(String grade) {
		gradeText.setText(grade);
	}

	@Override
	public void onSuccess(int tag, Object o, Object o1) {
		// Tags 2 and 11 are the tags sent in requestIssues and requestLocation; any other tag is
		// ignored.
		switch (tag) {
		case 2:
			// The response object is cast to JSONObject without a check.
			JSONObject json = (JSONObject) o;
			presenter.onIssueResult(json);
			break;
		case 11:
			try {
				// If parsing throws, the catch below logs the error and locationPending stays
				// true, so a later result can still be applied.
				Regeocode regeocode = Regeocode.parse((JSONObject) o);
				// Only the first geocode result is applied; later ones are ignored once
				// locationPending is cleared.
				if (locationPending) {
					String country = regeocode.address.country;
					String province = regeocode.address.province;
					String city = regeocode.address.city;
					// A province of the literal text "[]" is left out of the joined name.
					if (province.equals("[]")) {
						locationName = StringUtil.join(country, city);
					} else {
						locationName = StringUtil.join(country, province, city);
					}
					// 显示位置
					if (TextUtils.isEmpty(locationName)) {
						// With an empty name, a prompt text is shown and no LocationBean is given
						// to the presenter, yet locationPending is still cleared below.
						locationName = "显示所在位置";
						locationText.setText(locationName);
					} else {
						locationText.setText(locationName);
						// Uses the holder's current coordinates, read when the result arrives
						// rather than when the request was sent.
						LatLonPoint location = new LatLonPoint(
								LocationHolder.getInstance().latitude,
								LocationHolder.getInstance().longitude);
						// The public and private beans differ only in the boolean flag, true here
						// and false below; both carry the same name and point.
						LocationBean locationPublicBean = new LocationBean(
								locationName, "", true, location, "");
						presenter.setPublicLocation(locationPublicBean);
						LocationBean locationPrivateBean = new LocationBean(
								locationName, "", false, location, "");
						presenter.setPrivateLocation(locationPrivateBean);
					}
					locationPending = false;
					// After a result is applied, LocationCheckSettings is switched off if it was
					// on.
					if (LocationCheckSettings.getInstance().isEnabled(this)) {
						LocationCheckSettings.getInstance().setEnabled(this, false);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onError(int tag, Object arg0, Object arg1) {
		// Every failure returns false and changes nothing, so a failed geocode leaves
		// locationPending true and onRestart will try again.
		return false;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only scoreEdit has this activity as its focus listener, set in showAwardMode.
		if (v == scoreEdit) {
			presenter.onScoreFocusChange(hasFocus);
		}

	}

	/**
	 * Trimmed, so input made only of spaces comes back as an empty string.
	 */
	public String getScore() {
		return scoreEdit.getText().toString().trim();
	}

	public String getContent() {
		// Trimmed body text, which the presenter reads when it submits.
		return inputField.getText().toString().trim();
	}

	public void setIssueText(String text) {
		issueText.setText(text);

	}

	public void showLocationPicker() {
		locationPicker.show();

	}

	public String getIssue() {
		// The "请选择" placeholder is returned as an empty string.
		return issueText.getText().toString().trim().equals("请选择") ? "" : issueText
				.getText().toString().trim();
	}

	public String getGrade() {
		// The "请选择" placeholder is returned as an empty string.
		return gradeText.getText().toString().trim().equals("请选择") ? "" : gradeText
				.getText().toString().trim();
	}

	public void setSubmitEnabled(boolean enabled) {
		// Lets the presenter block repeat taps on send, for example while a submit is in progress.
		sendButton.setEnabled(enabled);

	}

	public void setContentText(String content) {
		inputField.setText(content);
	}

	public void setScoreText(String score) {
		scoreEdit.setText(score);

	}

	public void showExitConfirm() {
		// The confirm button hands off to presenter.onDialogConfirm; the activity does not close
		// itself here.
		DialogHelper.showBindPhoneDialog(this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				presenter.onDialogConfirm();
			}
		});
	}

	public void showDialogAndExit(String title, String content,
			String buttonText) {
		// The dialog button closes the activity with finish.
		CommonDialog.show(this, title, content, buttonText, false,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	public void setPredictionDesc(String predictionDesc) {
		this.predictionDesc.setText(predictionDesc);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Location is requested again only while no geocode result has been applied.
		if (locationPending) {
			// Saved because requestLocation overwrites the text with the placeholder; it is put
			// back after the call.
			CharSequence shown = locationText.getText();
			// Drops any queued retries so two runnables never poll at once and the count restarts
			// from 0.
			retryHandler.removeCallbacksAndMessages(null);
			locateRetryCount = 0;
			requestLocation();
			locationText.setText(shown);
		}
	}

	@Override
	protected void onStop() {
		// After a result has been applied, onRestart does not restart the updates stopped below.
		super.onStop();
		// Stops the updates started in requestLocation.
		LocationTracker.getInstance().stopLocationUpdates();// 关闭定位
	}

}
