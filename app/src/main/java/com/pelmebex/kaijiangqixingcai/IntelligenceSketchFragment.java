/*
 * Shows one result group from a JSON analysis result as a sketch drawn over a list of past draws,
 * with buttons to open theme settings, go back, save a favourite and share. onCreateView reads the
 * fragment arguments, initViews wires the buttons, and parseResult decodes the JSON into draws
 * plus per-group GestureData lists and ResultGroup summaries before building an
 * IntelligenceSketchView sized to the draw count. The theme index is shared with
 * IntelligenceSketchSettingFragment through the cache key "intelligenceSketchThemeStyle" and
 * through the static listener that fragment calls back. Saving writes the raw result JSON to a
 * file on external storage and stores a ChangtiaoRuleResult record. Sharing renders the scroll
 * view into a bitmap with a tiled strip appended.
 */
package com.pelmebex.kaijiangqixingcai;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelmebex.appinfo.ShareInfo;
import com.pelmebex.common.lotteryopen.lotteryresult.LotteryResult;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.util.DialogHelper;
import com.pelmebex.common.util.LotteryUtil;
import com.pelmebex.core.base.EventLogger;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.util.ApiPathMap;
import com.pelmebex.core.util.CacheUtils;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.util.SysInfo;
import com.pelmebex.lotteryinfo.LotteryBase;
import com.pelmebex.core.util.apache.IOUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import mango.common.navigation.FragmentLauncher;
import mango.common.navigation.FragmentSpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntelligenceSketchFragment extends FragmentBase implements View.OnClickListener, ThemeChangeListener {

	private View rootView;
	private FrameLayout drawContainer;
	private ScrollView scrollView;
	public String lotteryKey = "";
	private IntelligenceSketchView sketchView;
	private String resultJson;
	private HashMap<String, String> info;
	private ArrayList<LotteryResult> draws;
	private ArrayList<ArrayList<GestureData>> resultGroups;
	private int position;
	private Button favButton, shareButton;
	/**
	 * Static and used by saveFavorite without a null check, so it must be assigned before the
	 * favourite button is pressed.
	 */
	public static FavoriteRecorder favoriteRecorder;
	private boolean favorited;
	private int themeStyle;
	/**
	 * Holds one entry per element of the "result" array, in the same order as resultGroups, so
	 * both lists are indexed by position.
	 */
	private ArrayList<ResultGroup> resultItems = new ArrayList<ResultGroup>();
	/**
	 * Value in dp, converted with dpToPxInt: the extra space below the drawing and the vertical
	 * offset for both floating buttons.
	 */
	private int bottomHeight = 140;

	@Override
	public View onCreateView(LayoutInflater li, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = li.inflate(R.layout.intelligence_sketch_fragment, container,
				false);
		Bundle b = getArguments();
		lotteryKey = b.getString("lottery_key");
		resultJson = b.getString("result");
		info = (HashMap) IntelligenceResultFragment.parseInfo((String) b.get("info"));
		position = b.getInt("position");
		favorited = b.getBoolean("fav");
		initViews();

		// A malformed or unexpected result is only logged, so the view is still returned, just
		// without a sketch.
		try {

			parseResult();

		} catch (Exception e) {

			e.printStackTrace();
		}

		return rootView;
	}

	private void initViews() {
		scrollView = (ScrollView) rootView
				.findViewById(R.id.sketch_scrollView);
		drawContainer = (FrameLayout) rootView.findViewById(R.id.drawView);
		rootView.findViewById(R.id.setting).setOnClickListener(this);
		rootView.findViewById(R.id.page_header_back_btn).setOnClickListener(
				this);
		favButton = (Button) rootView.findViewById(R.id.fav);
		favButton.setOnClickListener(this);
		// Runs on every layout pass and pins the button 5dp from the right edge and three cells
		// above the bottom band. For example, if cell_size is 200, Y is the root height minus 600
		// minus the band height in pixels.
		favButton.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						int cell_size;
						// Cell width is the screen width times a ratio divided by 4, with
						// largeRatio used only for the QIXINGCAI key. The same choice is repeated
						// wherever a cell size is needed.
						if (lotteryKey.equals(TrendUtil.getCodeByType(LotteryBase.LotteryType.QIXINGCAI))) {
							cell_size = (int) (getActivity().getWindowManager()
									.getDefaultDisplay().getWidth()
									* SketchView.largeRatio / 4f);
						} else {
							cell_size = (int) (getActivity().getWindowManager()
									.getDefaultDisplay().getWidth()
									* SketchView.smallRatio / 4f);
						}
						favButton.setX(rootView.getWidth() - LotteryUtil.dpToPxInt(getContext(), 5f)
								- favButton.getWidth());
						favButton.setY(rootView.getHeight() - cell_size * 3
								- LotteryUtil.dpToPxInt(getContext(), bottomHeight));
					}
				});
		shareButton = (Button) rootView.findViewById(R.id.share);
		shareButton.setOnClickListener(this);
		shareButton.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						int cell_size;
						if (lotteryKey.equals(TrendUtil.getCodeByType(LotteryBase.LotteryType.QIXINGCAI))) {
							cell_size = (int) (getActivity().getWindowManager()
									.getDefaultDisplay().getWidth()
									* SketchView.largeRatio / 4f);
						} else {
							cell_size = (int) (getActivity().getWindowManager()
									.getDefaultDisplay().getWidth()
									* SketchView.smallRatio / 4f);
						}
						shareButton.setX(rootView.getWidth() - LotteryUtil.dpToPxInt(getContext(), 5f)
								- shareButton.getWidth());
						// The precedence is (cell_size * 3) / 2 with integer division: a 201-pixel
						// cell gives 301, so the share button sits about 1.5 cells above the band,
						// below the favourite button.
						shareButton.setY(rootView.getHeight() - cell_size * 3
								/ 2 - LotteryUtil.dpToPxInt(getContext(), bottomHeight));
					}
				});
	}

	private void parseResult() throws JSONException {
		// A cached value of -1 means no theme has been stored yet. setThemeStyle(2) both applies 2
		// and persists it.
		themeStyle = CacheUtils.getCacheIntOrDefault(getContext(),
				"intelligenceSketchThemeStyle", -1);
		if (themeStyle == -1) {
			setThemeStyle(2);
		}
		JSONObject obj = new JSONObject(resultJson);
		// Nothing is built unless status is 0; any other status leaves the container empty.
		if (obj.getInt("status") == 0) {
			JSONObject data = obj.getJSONObject("data");
			ArrayList<LotteryResult> draws = new ArrayList<LotteryResult>();
			JSONArray traw = data.getJSONArray("draws");
			int tn = traw.length();
			for (int i = 0; i < tn; i++) {
				// Each draw object is decoded by the parser registered for this lottery key.
				draws.add(ApiPathMap.lotteryConfigs.get(lotteryKey).parse(traw.getJSONObject(i)));
			}
			this.draws = draws;
			// After the reversal, the last element supplies the issue shown in the title and the
			// one saved with a favourite.
			Collections.reverse(this.draws);
			ArrayList<ArrayList<GestureData>> resultGroups = new ArrayList<ArrayList<GestureData>>();
			JSONArray points = data.getJSONArray("result");
			int num = points.length();
			for (int i = 0; i < num; i++) {
				JSONArray point = points.getJSONArray(i);
				ArrayList<GestureData> list = new ArrayList<GestureData>();
				ResultGroup item = new ResultGroup();
				for (int j = 0; j < point.length(); j++) {
					GestureData data1 = new GestureData();
					JSONObject o = point.getJSONObject(j);
					// hit_num is an array of arrays of indexes, flattened in order. Each index
					// goes to this entry's selectedIndexes and also to the group-wide numbers
					// list, so item.numbers collects the indexes of every entry in the group.
					if (o.has("hit_num")) {
						JSONArray hNum = o.getJSONArray("hit_num");
						for (int m = 0; m < hNum.length(); m++) {
							JSONArray hNum2 = hNum.getJSONArray(m);
							for (int n = 0; n < hNum2.length(); n++) {
								int index = hNum2.getInt(n);
								data1.selectedIndexes.add(index);
								item.numbers.add(index);
							}
						}
					}
					if (o.has("hit")) {
						JSONArray hitPoints = o.getJSONArray("hit");
						// Each pair is read as [y, x], so the first value becomes the row. The
						// loop stops one short, so the array's final element is not read; the
						// "groups" loop below does the same.
						for (int m = 0; m < hitPoints.length() - 1; m++) {
							JSONArray hitPoint = hitPoints.getJSONArray(m);
							Point point1 = new Point();
							point1.y = hitPoint.getInt(0);
							point1.x = hitPoint.getInt(1);
							data1.downPoints.add(point1);
						}
					}
					if (o.has("groups")) {
						JSONArray groupPoints = o.getJSONArray("groups");
						for (int m = 0; m < groupPoints.length() - 1; m++) {
							JSONArray groupPoint = groupPoints.getJSONArray(m);
							Point point1 = new Point();
							point1.y = groupPoint.getInt(0);
							point1.x = groupPoint.getInt(1);
							data1.upPoints.add(point1);
						}
					}
					list.add(data1);
				}
				// These four values come from the shared info map, so every ResultGroup in the
				// result gets the same ones.
				item.positionValue = info.get("position_value");
				item.type = info.get("regularity");
				item.regularityValue = info.get("regularity_value");
				item.repeatCount = info.get("times");
				resultItems.add(item);
				resultGroups.add(list);
			}
			this.resultGroups = resultGroups;

			// 期数
			String issue = this.draws.get(this.draws.size() - 1).issue;
			TextView title = (TextView) rootView
					.findViewById(R.id.page_header_title);
			// Title shows the issue and a 1-based index: position 0 of 5 groups reads "(1/5)".
			title.setText("第" + issue + "期" + "(" + (position + 1) + "/" + this.resultGroups.size() + ")");

			int cell_size;
			if (lotteryKey.equals(TrendUtil.getCodeByType(LotteryBase.LotteryType.QIXINGCAI))) {
				cell_size = (int) (getActivity().getWindowManager()
						.getDefaultDisplay().getWidth()
						* SketchView.largeRatio / 4f);
			} else {
				cell_size = (int) (getActivity().getWindowManager()
						.getDefaultDisplay().getWidth()
						* SketchView.smallRatio / 4f);
			}
			// Height is one cell per draw plus the bottom band: 30 draws with 200-pixel cells give
			// 6000 pixels plus the band height.
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					cell_size * this.draws.size() + LotteryUtil.dpToPxInt(getContext(), bottomHeight));
			// Clears any earlier sketch so a repeated parse does not stack views.
			drawContainer.removeAllViews();
			sketchView = new IntelligenceSketchView(getActivity());
			sketchView.scrollView = scrollView;
			sketchView.setTheme(0);
			sketchView.results = this.draws;
			if (lotteryKey.equals(TrendUtil.getCodeByType(LotteryBase.LotteryType.QIXINGCAI))) {
				sketchView.compactLayout = true;
			} else {
				sketchView.compactLayout = false;
			}
			// position must be a valid index into resultGroups and resultItems. An out-of-range
			// value throws here, which onCreateView only logs.
			sketchView.setPointData(this.resultGroups.get(position));
			sketchView.setPointType(0);
			sketchView.setTrendType(0);
			sketchView.setTheme(themeStyle);
			// group_contains must be present in info and parse as an integer, or
			// NumberFormatException aborts the build.
			sketchView.setGroupNum(Integer.parseInt(info.get("group_contains")));
			sketchView.setPenMode(IntelligenceSketchView.PenMode.STRAIGHT);
			sketchView.setResultItem(resultItems.get(position));
			sketchView.setBottomHeight(bottomHeight);
			sketchView.setLayoutParams(params);
			drawContainer.addView(sketchView);
			// The scroll is posted rather than done now, so it runs after the new view has been
			// added in this call.
			scrollFully(scrollView, ScrollView.FOCUS_DOWN);
		}
	}

	/**
	 * new Handler() binds to the calling thread's looper; here that is the main thread, through
	 * onCreateView.
	 */
	private void scrollFully(final ScrollView scrollview, final int dow) { // dow
																			// =
																			// ScrollView.FOCUS_UP
																			// or
																			// ScrollView.FOCUS_DOWN
		Handler handler = new Handler();
		Runnable r = new Runnable() {

			@Override
			public void run() {
				scrollview.fullScroll(dow);
			}
		};
		handler.post(r);

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.setting) {
			// The settings screen reports theme changes through this static field, so it is set
			// just before launching.
			IntelligenceSketchSettingFragment.themeListener = this;
			FragmentLauncher.launchForResult(getActivity(), 0, new FragmentSpec(
					IntelligenceSketchSettingFragment.class));
		} else if (v.getId() == R.id.page_header_back_btn) {
			getActivity().finish();
		} else if (v.getId() == R.id.fav) {
				saveFavorite();
		} else if (v.getId() == R.id.share) {
			showProgress();
			// The bitmap is built in a posted runnable after the progress indicator is shown. Any
			// capture or save failure, including out-of-memory, hides progress, shows a toast and
			// stops there.
			new Handler().post(new Runnable() {

				@Override
				public void run() {
					final ShareInfo shareInfo = new ShareInfo("", "七星彩", "智能规", "http://a.app.qq.com/o/simple.jsp?pkgname=" + SysInfo.packageName);
					try {
						shareInfo.localImagePath = BitmapSaver.saveBitmap(getActivity(), buildShareBitmap(), "wangcai");
					} catch (java.lang.Exception e) {
						hideProgress();
						CommonUtils.showToast("分享失败", getActivity());
						e.printStackTrace();
						return;
					} catch (OutOfMemoryError e) {
						hideProgress();
						CommonUtils.showToast("内存不足", getActivity());
						e.printStackTrace();
						return;
					}
					shareInfo.extra = "智能规";
					// The worker thread only hops back to the UI thread to hide progress and open
					// the share dialog with the prepared info.
					Thread thread = new Thread(new Runnable() {

						@Override
						public void run() {
							try {

								getActivity().runOnUiThread(new Runnable() {

									@Override
									public void run() {
										hideProgress();
										DialogHelper.showShareDialog(getActivity(), shareInfo);
									}
								});

							} catch (java.lang.Exception e) {
								getActivity().runOnUiThread(new Runnable() {

									@Override
									public void run() {

										hideProgress();
										CommonUtils.showToast("分享失败", getActivity());
									}
								});
								e.printStackTrace();
							} catch (OutOfMemoryError e) {
								getActivity().runOnUiThread(new Runnable() {

									@Override
									public void run() {

										hideProgress();
										CommonUtils.showToast("内存不足", getActivity());
									}
								});
								e.printStackTrace();
							}
						}
					});
					thread.start();
				}
			});
			EventLogger.logEventWithValues("SHARE_QIXINGCAI", getActivity(),
					new String[] { "type", "智能规" });
		}

	}

	/**
	 * shareBitmap is rebuilt on each share and recycled before reuse and in onDestroy. shaderPaint
	 * and tileBitmap are created lazily once and then kept.
	 */
	Bitmap shareBitmap = null;
	Paint shaderPaint = null;
	Bitmap tileBitmap = null;

	/**
	 * If the capture returns null, whatever shareBitmap holds from an earlier call, or null, is
	 * returned unchanged.
	 */
	private Bitmap buildShareBitmap() {
		Bitmap b = BitmapSaver.captureScrollView(scrollView);
		if (b != null) {
			if (shaderPaint == null) {
				shaderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				shaderPaint.setStyle(Paint.Style.FILL);
			}
			if (tileBitmap == null) {
				tileBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.changtiao_bottom);
				BitmapShader shader = new BitmapShader(tileBitmap,
						Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
				shaderPaint.setShader(shader);
			}
			if (shareBitmap != null && !shareBitmap.isRecycled()) {
				shareBitmap.recycle();
			}
			int h = tileBitmap.getHeight();
			// Output is the capture plus one tile height: a 1080x6000 capture with a 200-pixel
			// tile gives 1080x6200.
			shareBitmap = Bitmap.createBitmap(b.getWidth(), b.getHeight() + h,
					Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(shareBitmap);
			canvas.drawBitmap(b, 0, 0, new Paint());
			canvas.save();
			// Translating moves the shader's origin too, so the tile starts at the top of the
			// strip instead of at the canvas origin. restore undoes the shift.
			canvas.translate(0, b.getHeight());
			canvas.drawRect(0, 0, b.getWidth(), h, shaderPaint);
			canvas.restore();
		}
		return shareBitmap;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (shareBitmap != null && !shareBitmap.isRecycled()) {
			shareBitmap.recycle();
		}
		if (tileBitmap != null && !tileBitmap.isRecycled()) {
			tileBitmap.recycle();
		}
	}

	/**
	 * The favorited flag starts from the "fav" argument, so a second press only shows the toast.
	 * Otherwise the record copies the info fields, the group's numbers joined by commas ([3, 7, 9]
	 * becomes "3,7,9"), the export path and the current time, then saves it through
	 * IntelligenceFavDbManager.
	 */
	public void saveFavorite() {
		if (favorited) {
			CommonUtils.showToast("已收藏", getActivity());
		} else {
			favorited = true;
			favoriteRecorder.onFavoriteChanged(position);
			ChangtiaoRuleResult r = new ChangtiaoRuleResult();
			r.lotteryKey = lotteryKey;
			r.position = info.get("position");
			r.regularity = info.get("regularity");
			r.groupContains = info.get("group_contains");
			r.times = info.get("times");
			r.interval = info.get("interval");
			r.hit = info.get("hit");
			r.span = info.get("span");
			r.numCount = info.get("num_count");
			r.resultCount = info.get("result_count");
			r.positionValue = info.get("position_value");
			r.regularityValue = info.get("regularity_value");
			r.favIndex = position;
			r.info = getArguments().getString("info");
			r.issue = draws.get(draws.size() - 1).issue;
			r.remark = "";

			ResultGroup item = resultItems.get(position);

			String hitNumString = "";
			for (int i = 0; i < item.numbers.size(); i++) {
				if (hitNumString.length() == 0) {
					hitNumString += String.valueOf(item.numbers.get(i));
				} else {
					hitNumString += "," + String.valueOf(item.numbers.get(i));
				}
			}
			r.result = hitNumString;

			// path may be null when the file cannot be created. writeResultFile then does nothing,
			// and the record is still saved with a null path.
			r.path = createExportFile(getContext(), "wangcai");
			writeResultFile(r.path);
			Date date = new Date();
			date.getTime();
			r.createTime = date.getTime();
			IntelligenceFavDbManager m = new IntelligenceFavDbManager(
					getContext());
			m.save(r);
			m.close();
			CommonUtils.showToast("收藏成功", getActivity());
		}
	}

	/**
	 * Creates the folder under the external storage root if needed, then an empty file named by
	 * the current millisecond with ".txt". It returns "<folder>/<name>" after a media-scan
	 * broadcast, or null if the file cannot be opened.
	 */
	public static String createExportFile(Context c, String folder) {
		String s = null;
		File sd = Environment.getExternalStorageDirectory();
		sd = new File(sd, folder);
		if (!sd.exists()) {
			sd.mkdir();
		}
		File f = new File(sd, System.currentTimeMillis() + ".txt");
		try {
			FileOutputStream fos = new FileOutputStream(f);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return s;
		} catch (IOException e) {
			e.printStackTrace();
			return s;
		}
		s = sd + "/" + f.getName();
		Intent intent = new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
				Uri.parse("file://" + s));
		c.sendBroadcast(intent);
		return s;
	}

	private void writeResultFile(String filePath) {
		// the export file could not be created
		if (filePath == null) {
			return;
		}
		File f = new File(filePath);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(f);
			// getBytes uses the platform default charset.
			fos.write(resultJson.getBytes());
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(fos);
		}
	}

	/**
	 * Called by parseResult for the first-run default and by the settings screen. It persists the
	 * choice and applies it to the sketch if one exists.
	 */
	@Override
	public void setThemeStyle(int style) {
		themeStyle = style;
		CacheUtils.putCacheInt(getActivity(), "intelligenceSketchThemeStyle",
				themeStyle);
		if (sketchView != null) {
			sketchView.setTheme(themeStyle);
		}
	}

}
