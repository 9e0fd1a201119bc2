/*
 * Draws a TrendData chart and lets the user pan it, fling it, pinch-zoom it and save the marked
 * balls of a row to the local numbers database. Each touch event goes first to the chart's
 * dispatchTouch along with saveListener, and only events the chart does not consume drive
 * scrolling. setOffset keeps offsetX and offsetY between (view size − chart size) and 0, so the
 * chart cannot scroll past its edges. When a chart is set or the size changes, the view shows its
 * bottom. Pinching changes the shared TrendConfig scale, stores it in preferences and re-measures
 * the chart at the new text size. The Scroller animates flings through computeScroll.
 */
package com.pelmebex.common.trendv2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.core.database.MyNumsDbManager;
import com.pelmebex.core.domain.Numbers;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.util.PrefsManager;

import java.util.ArrayList;

public class TrendView extends View  {
	private TrendData trendGraph;
	private int viewWidth;
	private int viewHeight;
	// 视图偏移量，用于滚动
	private float offsetX;
	private float offsetY;

	private Scroller scroller;
	private VelocityTracker velocityTracker;
	/**
	 * First and second pointer positions from the previous move; -1 means unknown, which makes
	 * handleZoom only record positions on the next two-finger move.
	 */
	private float lastX = 0;
	private float lastY = 0;
	private float secondX = 0;
	private float secondY = 0;
	private String lotteryKey;
	private String nextIssue;
	
	private Paint paint;
	
	public TrendView(Context context) {
		super(context);
		initView();
	}
	
	public TrendView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	public TrendView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}
	
	private void initView() {
		scroller = new Scroller(getContext());
		velocityTracker = VelocityTracker.obtain();
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The stored scale is restored before the text size is read, because the text size is
		// taken from the current scale.
		TrendConfig.getInstance().setScale(PrefsManager.getInstance().getFloat(TrendConfig.SCALE_RATIO_KEY, TrendConfig.getInstance().getScale()));
		paint.setTextSize(TrendConfig.getInstance().getTextSize());
	}
	
	public void setLotteryKey(String lotteryKey) {
		this.lotteryKey = lotteryKey;
	}
	
	public void setNextIssue(String nextIssue) {
		this.nextIssue = nextIssue;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (this.trendGraph != null) {
			// Pushed every frame so the chart draws at the current scroll position.
			this.trendGraph.setOffset(offsetX, offsetY);
			this.trendGraph.draw(canvas, viewWidth, viewHeight, paint);
		}
	}
	
	public void setTrendGraph(TrendData graph) {
		this.trendGraph = graph;

		// 重置视图偏移
		if (this.trendGraph != null) {
			this.trendGraph.setOffset(0, 0);
			this.trendGraph.measure(paint);
			// Example: height 800 and chart height 2000 give -1200, which shows the bottom rows; a
			// chart shorter than the view yields a positive value that setOffset clamps to 0.
			setOffset(0, getHeight() - trendGraph.getTotalHeight());
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;
		if (trendGraph != null) {
			// 重置视图偏移,使显示范围在正确范围内
			setOffset(0, getHeight() - trendGraph.getTotalHeight());
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Re-obtained here because onDetachedFromWindow recycles it and sets it to null.
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (trendGraph == null) {
			return false;
		}
		
		// Added before dispatch so the fling velocity reflects every movement of the gesture.
		velocityTracker.addMovement(event);
		if (trendGraph != null && trendGraph.dispatchTouch(event, saveListener)) {
			postInvalidate();
			return true;
		}
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// A new touch stops any fling in progress.
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			lastY = event.getY();
			lastX = event.getX();
			secondX = -1;
			secondY = -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// Zoom is handled before panning; the pan below uses only the first pointer's
			// movement.
			if (TrendConfig.getInstance().isNeedScale()){
				handleZoom(event);
			}
			float y = event.getY();
			float x = event.getX();
			float deltaX = x - lastX;
			float deltaY = y - lastY;
			scrollBy(deltaX, deltaY);
			lastX = x;
			lastY = y;
			break;
		case MotionEvent.ACTION_UP:
			lastX = -1;
			lastY = -1;
			secondX = -1;
			secondY = -1;
			velocityTracker.computeCurrentVelocity(1000);
			fling();
			break;
		}

		return true;
	}

	// 处理双指捏合手势
	private void handleZoom(MotionEvent event) {
		if (event.getPointerCount() == 2) {// 捏合手势只发生在两指操作的时候
			if (lastX < 0 || lastY < 0 || secondX < 0 || secondY < 0) {
			} else {
			    /* 获取第一个触点的坐标 (X,Y) */
			    float x0 = event.getX(0);
			    float y0 = event.getY(0);

			    /* 获取第二个触点的坐标 (X,Y) */
			    float x1 = event.getX(1);
			    float y1 = event.getY(1);
			    
			    float preScale = TrendConfig.getInstance().getScale();
			    
			    // Old squared distance minus new: positive when the fingers moved together (zoom
			    // out), negative when they moved apart (zoom in).
			    float deltaDis = distanceSquared(lastX, lastY, secondX, secondY) - distanceSquared(x0, y0, x1, y1);
			    
			    float delta = Math.abs(deltaDis);

				// 变化量足够大时才调整缩放比
				if (delta > 1200) {
					float currentScale = preScale - 0.01f * delta / 12000;
					if (deltaDis < 0){
						currentScale = preScale + (delta * 0.01f / 12000);
					}
					TrendConfig.getInstance().setScale(currentScale);
					PrefsManager.getInstance().putFloat(TrendConfig.SCALE_RATIO_KEY, currentScale);
					paint.setTextSize(TrendConfig.getInstance().getTextSize());
					trendGraph.measure(paint);
				}
			}
			//缓存上一次的轨迹，计算下一次移动的时候用
			lastX = (int) event.getX(0);
			lastY = (int) event.getY(0);
			secondX = (int) event.getX(1);
			secondY = (int) event.getY(1);
		}
	}
	
	/**
	 * Squared distance avoids a square root; the zoom threshold and step are in squared pixels.
	 */
	private float distanceSquared(float x1, float y1, float x2, float y2) {
		return (x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1); 
	}

	private void fling() {
		int vX = (int) velocityTracker.getXVelocity();
		int vY = (int) velocityTracker.getYVelocity();
		// Whatever bounds the Scroller uses, each animated position passes through setOffset,
		// which clamps it again.
		scroller.fling((int) offsetX, (int) offsetY, vX, vY, -(int) trendGraph.getTotalWidth(), (int) trendGraph.getTotalWidth() - viewWidth , -(int) trendGraph.getTotalHeight(),
				(int) trendGraph.getTotalHeight() - viewHeight);
		// Cleared so the next gesture measures velocity from scratch.
		velocityTracker.clear();
		postInvalidate();
	}

	public void scrollBy(float deltaX, float deltaY) {
		float destX = offsetX + deltaX;
		float destY = offsetY + deltaY;
		setOffset(destX, destY);
	}

	/**
	 * The chart-size limit is applied before the 0 limit, so 0 wins when the chart is smaller than
	 * the view; example: view width 1080, chart width 3000, x = -2500 becomes -1920.
	 */
	public final void setOffset(float x, float y) {
		if (trendGraph == null) {
			return;
		}
		offsetX = x;
		offsetY = y;
		if (offsetX <= viewWidth - trendGraph.getTotalWidth()) {
			offsetX = viewWidth - trendGraph.getTotalWidth();
		}
		if (offsetY <= viewHeight - trendGraph.getTotalHeight()) {
			offsetY = viewHeight - trendGraph.getTotalHeight();
		}
		if (offsetX >= 0) {
			offsetX = 0;
		}
		if (offsetY >= 0) {
			offsetY = 0;
		}
		postInvalidate();
	}

	@Override
	public void computeScroll() {
		// Called while drawing; while the fling runs, each step's setOffset invalidates, which
		// triggers the next step.
		if (scroller.computeScrollOffset()) {
			int x = scroller.getCurrX();
			int y = scroller.getCurrY();
			setOffset(x, y);
		}
	}

	/**
	 * Receives the 1-based row the chart reports, collects the flagged balls of that row from each
	 * valid column and saves them as one number string.
	 */
	private OnSaveListener saveListener = new OnSaveListener(){

		@Override
		public void onSave(int row) {
			SparseArray<ArrayList<String>> ballData = new SparseArray<ArrayList<String>>();
			if (trendGraph != null) {
				ArrayList<TrendColumn2> columns = trendGraph.getColumns();
				if (columns != null && columns.size() > 0) {
					int amount = columns.size();
					//有效列
					int validColIndex = 0;
					// Column 0 is skipped; valid columns are numbered 1, 2, … with no gaps, giving
					// keys 1 to validColIndex in ballData.
					for(int i = 1; i < amount; i++) {
						TrendColumn2  column2 = columns.get(i);
						if (!column2.isValid()) {
							continue;
						}
						validColIndex++;
						BallGroup group = column2.getColumn().getCells().get(row-1);
						ArrayList<String> balls = new ArrayList<String>();
						for(int j = 0; j < group.cells.size(); j++) {
							TrendBlockCell ball = group.cells.get(j);
							if (ball.isFlagOn()) {
								//只保存被标记的球
								balls.add(ball.getText());
							}
						}
						ballData.put(validColIndex, balls);
					}
					
					TrendUtil.LotteryConfig2 config = TrendUtil.getConfig(TrendUtil.findTypeByCode(lotteryKey));
					boolean needManual = false;
					String lotteryNumStr = "";
					// Each valid column needs at least one ball and is wrapped in parentheses;
					// columns past redPickCount get a leading "+". Example with redPickCount 3 and
					// picks 1, 2, 3: "(1)(2)(3)" is trimmed to "1)(2)(3" and becomes "1,2,3";
					// picking 1,5 in the first column gives four reds, so needManual is set and
					// "(1,5)(2)(3)" is kept.
					if (TrendUtil.isInDigitCodes(lotteryKey)){
						int realRedAmount = 0, realBlueAmount = 0;
						for (int key = 1; key <= validColIndex; key++){
							ArrayList<String> nums = ballData.get(key);
							if (nums.size() <= 0) {
								CommonUtils.showToast("选择的号码请至少满足单注要求", getContext());
								return;
							}
							String numStr = "(";
							for (int i = 0; i < nums.size();i++) {
								numStr+=nums.get(i) + (i == nums.size() - 1 ? "" : ",");
							}
							numStr+=")";

							//区分红蓝
							if (key <= config.redPickCount) {
								realRedAmount += nums.size();
							} else {
								lotteryNumStr += "+";
								realBlueAmount += nums.size();
							}
							lotteryNumStr += numStr;
						}
						
						if (realRedAmount != config.redPickCount || realBlueAmount != config.bluePickCount) {
							needManual = true;
						}
						//只选一注的时候把多余的符号去掉
						if (!needManual) {
							if (lotteryNumStr.length()> 1) {
								lotteryNumStr = lotteryNumStr.substring(1,lotteryNumStr.length() - 1);
								lotteryNumStr = lotteryNumStr.replaceAll("\\)\\(", ",");
								lotteryNumStr = lotteryNumStr.replaceAll("\\)\\+\\(", "+");
							}
						}
					} else {
						// Column 1 counts as red and column 2 as blue with a "+" prefix; example
						// with redPickCount 6 and bluePickCount 1: "1,2,3,4,5,6+7". Too few balls
						// shows a toast and stops, exact counts save normally, and more balls sets
						// needManual.
						int realRedAmount = 0;
						int realBlueAmount = 0;
						for (int key = 1; key <= validColIndex; key++){
							ArrayList<String> nums = ballData.get(key);
							String numStr = "";
							if (key == 1) {
								realRedAmount += nums.size();
							} else if (key == 2) {
								realBlueAmount += nums.size();
								numStr += "+";
							}
							for (int i = 0; i < nums.size();i++) {
								numStr+=nums.get(i) + (i == nums.size() - 1 ? "" : ",");
							}
							lotteryNumStr += numStr;
						}
						
						// Drops the blue requirement for this lottery type before the counts are
						// checked.
						if (TrendUtil.isQilecai(lotteryKey)) {
							config.bluePickCount = 0;
						}

						if (realRedAmount < config.redPickCount || realBlueAmount < config.bluePickCount) {
							CommonUtils.showToast("选择的号码请至少满足单注要求", getContext());
							return;
						} else if (realRedAmount == config.redPickCount && realBlueAmount == config.bluePickCount) {
						} else {
							needManual = true;
						}
					}
					// An empty string saves nothing, and a missing nextIssue only shows a toast.
					if (!TextUtils.isEmpty(lotteryNumStr)) {
						if (TextUtils.isEmpty(nextIssue)) {
							CommonUtils.showToast("无法获取正确的期号,请稍后重试", getContext());
						} else {
							CommonUtils.showToast("已保存到号码库", getContext());
							MyNumsDbManager dbManager = new MyNumsDbManager(getContext());
							// The third value is 1 when the selection differs from the exact
							// single-bet counts, otherwise 0.
							Numbers nums = new Numbers(lotteryKey, nextIssue, needManual ? 1 : 0, lotteryNumStr);
							dbManager.insertNumbers(MyNumsDbManager.getTableName(), nums);
						}
					}
				}
			}
		}
	};
	
	/**
	 * Callback the chart receives through dispatchTouch to request saving a row.
	 */
	public interface OnSaveListener {
		public void onSave(int row);
	}
}
