/*
 * Shows recent lottery draw results as a drawing board the user can annotate, then save or share
 * as an image. Results for one of two lottery types, chosen by lotteryIndex 0 or 1, are requested
 * through MangoApi. When they arrive, onSuccess builds a fresh SketchView sized to rows × row
 * height inside the scroll view. Toolbar clicks go through onClick to change pen mode, colour,
 * width, undo, clear, save and share, and each style choice is kept with CacheUtils and restored
 * in initViews. Text notes alternate through onTextPlaced between opening an edit box and
 * committing it as a SketchTextView. sketchView stays null until the first successful load, so
 * every method that touches it checks for null first.
 */
package com.pelmebex.kaijiangqixingcai;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelmebex.appinfo.ShareInfo;
import com.pelmebex.common.lotteryopen.lotteryresult.RedOnlyLotteryResult;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.util.LotteryUtil;
import com.pelmebex.common.util.DialogHelper;
import com.pelmebex.core.base.EventLogger;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.MangoApi;
import com.pelmebex.core.datahandler.ResultCallback;
import com.pelmebex.core.util.ApiPathMap;
import com.pelmebex.core.util.CacheUtils;
import com.pelmebex.core.util.CommonUtils;
import com.pelmebex.core.util.SysInfo;
import com.pelmebex.core.view.CommonDialog;
import com.pelmebex.core.view.TabSwicher;
import com.pelmebex.lotteryinfo.LotteryBase;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import mango.common.navigation.FragmentLauncher;
import mango.common.navigation.FragmentSpec;

/**
 * The fragment is its own callback for click events, network results, the tab switcher, the
 * drawing view, text items and the settings screen. Each of those paths ends up in the methods
 * below.
 */
public class SketchpadFragment extends FragmentBase implements OnClickListener, ResultCallback, TabSwicher.TabSwitchListener,
        SketchView.Listener, SketchTextListener, SketchSettingListener {
    private LinearLayout rootView;
    private ScrollView sketchScrollView;
    private FrameLayout drawContainer;
    private RelativeLayout contentLayout;
    private SketchView sketchView;
    private FrameLayout editContainer;
    private RelativeLayout switchView;
    private Button drawStatusButton;
    private Button drawSettingButton;
    /**
     * Number of draws requested per load. A value of 0 is treated as unset: initViews replaces it
     * with 30 and writes that back to the cache.
     */
    private int loadCount;//"sketchLoadCount"
    /**
     * Pushed into SketchView.setPointType when it changes and again for every SketchView that
     * onSuccess creates.
     */
    private int pointStyle;//"sketchPointStyle"
    /**
     * Read only when initViews runs: 0 makes the straight pen the starting pen, any other value
     * makes it the intelligent pen. setLineStyle only stores the value, so a change shows on the
     * next time the page is built.
     */
    private int lineStyle;//"sketchLineStyle"
    /**
     * Applied to the current SketchView through setTrendType, and reapplied to every new one in
     * onSuccess.
     */
    private int trendStyle;//"sketchTrendStyle"
    /**
     * Values 0, 2 and 3 give a coloured title bar with light icons, 1 gives a white bar with dark
     * icons; see setThemeStyle.
     */
    private int themeStyle;//"sketchThemeStyle"
    /**
     * When true, setFullScreenStyle shows title_layout and tools_view and hides full_title_layout;
     * when false it does the reverse.
     */
    private boolean fullScreenStyle;//"sketchFullScreenStyle"

    /**
     * Set on the background thread in generateImage from BitmapSaver.saveBitmap and read by
     * handler after the what-0 message. null there leads to the failure toast in save mode.
     */
    private String imagePath;
    /**
     * Text notes in the order they were added; onTextRemoved removes from the end, and the clear
     * dialog removes every one from drawContainer before emptying the list.
     */
    private ArrayList<SketchTextView> textViews = new ArrayList<SketchTextView>();
    /**
     * True while editView sits in editContainer waiting for input. onTextPlaced flips it at its
     * end except on its early-return path.
     */
    private boolean editingText = false;
    /**
     * Tap position stored when the edit box opens, used later to place the committed text view
     * after clamping.
     */
    private float pendingX;
    private float pendingY;
    private String trendCode = "";
    /**
     * Raw list; onSuccess replaces it with the fetched list, reversed, with blank rows appended.
     * It is also handed to SketchView.results.
     */
    private ArrayList lotteryResults = new ArrayList<RedOnlyLotteryResult>();
    /**
     * True means the board scrolls instead of drawing and text notes are locked in place;
     * reloadData resets it to false.
     */
    private boolean scrollMode = false;
    /**
     * Blank rows appended after the results in onSuccess. The layout listeners in initViews
     * hard-code the same 3 for button placement.
     */
    private int blankRowCount = 3;
    private TabSwicher tabSwitcher;
    /**
     * 0 selects the first tab: data from trendCode (QIXINGCAI) and row height from
     * SketchView.largeRatio. 1 selects the second tab: data from the PAILIE5 code and row height
     * from smallRatio. Read from the "showIndex" argument.
     */
    private int lotteryIndex = 0;
    /**
     * One of 7, 10, 14 or 18, set by the four width buttons; the default matches pen_width1.
     */
    private int penWidth = 7;

    /**
     * Eight colour ints indexed by the "0".."7" tags of sketch_color1..sketch_color8. The default
     * penColor is entry 5.
     */
    private int[] colorPalette = new int[]{-6924545, -16735493, -12982890, -5774036,
            -143554, -678365, -5748990, -377791};

    /**
     * Indexed the same way as pen_type_1..pen_type_8 and the index-to-PenMode chain in initViews,
     * so index 0 is straight and 7 is the empty circle; keep all three in the same order.
     */
    private Integer[] penIcons = new Integer[]{R.drawable.ic_sketch_straight,
            R.drawable.ic_sketch_intelligent, R.drawable.ic_sketch_curve,
            R.drawable.ic_sketch_text, R.drawable.ic_sketch_f_block,
            R.drawable.ic_sketch_e_block, R.drawable.ic_sketch_f_circle,
            R.drawable.ic_sketch_e_circle};

    private int penColor = -678365;
    /**
     * Filled in initViews in pen_type_1..pen_type_8 order, so list position equals the tag and
     * penIcons index.
     */
    private ArrayList penTypeViews = new ArrayList<LinearLayout>();
    /**
     * Set by startExport before capture; handler uses it to choose between a toast (save) and the
     * share dialog (share).
     */
    private boolean saveMode = true;

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that
     * creates the fragment. Every message hides the progress and the share_top overlay first; only
     * what 0 goes further. The what-1 message from the out-of-memory path stops after that
     * cleanup.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideProgress();
            rootView.findViewById(R.id.share_top).setVisibility(View.GONE);
            // what 0 is sent by the thread in generateImage after the file write returns.
            if (msg.what == 0) {
                if (saveMode) {
                    // A null path means BitmapSaver.saveBitmap did not return a file path, so the
                    // failure toast is shown instead of the success one.
                    if (imagePath == null) {
                        CommonUtils.showToast("图片生成失败", getContext());
                    } else {
                        CommonUtils.showToast("图片已保存至wangcai文件夹", getContext());
                    }
                } else {
                    try {
                        // The share dialog gets the just-written file through localImagePath; any
                        // exception while building or showing it is printed and otherwise ignored.
                        ShareInfo shareInfo = new ShareInfo("", "手机上非常强大的走势图软件，推荐你试试",
                                "专业彩票资讯，预测，技巧文章大全",
                                "http://a.app.qq.com/o/simple.jsp?pkgname=" + SysInfo.packageName);
                        shareInfo.localImagePath = imagePath;
                        shareInfo.extra = "画规分享";
                        DialogHelper.showShareDialog(getContext(), shareInfo);
                        // Cleared once the path has been handed to the share dialog; the next
                        // export sets it again from saveBitmap.
                        imagePath = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = (LinearLayout) inflater.inflate(R.layout.sketchpad, container, false);
        Bundle bundle = getArguments();
        lotteryIndex = bundle.getInt("showIndex");
        initViews();
        EventLogger.logEvent("TAB_HUABAN", getActivity());
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes pending messages so a late result from the export thread is not handled after
        // the fragment is gone.
        handler.removeCallbacksAndMessages(null);
    }


    /**
     * Wires every toolbar and title control to onClick, restores the cached styles, and builds the
     * pen-type and colour panels. Then it places the two floating buttons and applies the
     * full-screen, theme and label state. The host activity must be a FragmentLauncher or the
     * first cast throws ClassCastException.
     */
    private void initViews() {
        ((FragmentLauncher) getActivity()).setEnableGesture(false);
        sketchScrollView = (ScrollView) rootView.findViewById(R.id.sketch_scrollView);
        trendCode = TrendUtil.getCodeByType(LotteryBase.LotteryType.QIXINGCAI);
        rootView.findViewById(R.id.cancel).setOnClickListener(this);
        rootView.findViewById(R.id.clean).setOnClickListener(this);
        rootView.findViewById(R.id.save).setOnClickListener(this);
        rootView.findViewById(R.id.share).setOnClickListener(this);
        rootView.findViewById(R.id.back_btn).setOnClickListener(this);
        rootView.findViewById(R.id.right_btn).setOnClickListener(this);
        rootView.findViewById(R.id.full_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.full_clean).setOnClickListener(this);
        rootView.findViewById(R.id.full_save).setOnClickListener(this);
        rootView.findViewById(R.id.full_share).setOnClickListener(this);
        rootView.findViewById(R.id.pen_default).setOnClickListener(this);
        rootView.findViewById(R.id.pen_type).setOnClickListener(this);
        // The colour panel, width row and pen-type panel start hidden; toggleColorPanel and
        // togglePenTypePanel show them on demand.
        rootView.findViewById(R.id.pen_color_scrollview).setVisibility(View.GONE);
        rootView.findViewById(R.id.pen_width).setVisibility(View.GONE);
        rootView.findViewById(R.id.pen_type).setVisibility(View.GONE);
        rootView.findViewById(R.id.current_pen).setOnClickListener(this);
        rootView.findViewById(R.id.pen_width).setOnClickListener(this);
        rootView.findViewById(R.id.pen_width1).setOnClickListener(this);
        rootView.findViewById(R.id.pen_width2).setOnClickListener(this);
        rootView.findViewById(R.id.pen_width3).setOnClickListener(this);
        rootView.findViewById(R.id.pen_width4).setOnClickListener(this);
        rootView.findViewById(R.id.sketch_up).setOnClickListener(this);
        rootView.findViewById(R.id.sketch_down).setOnClickListener(this);
        rootView.findViewById(R.id.draw_status).setOnClickListener(this);
        rootView.findViewById(R.id.draw_setting).setOnClickListener(this);
        rootView.findViewById(R.id.switch_view).setOnClickListener(this);
        rootView.findViewById(R.id.switch_1).setOnClickListener(this);
        rootView.findViewById(R.id.switch_2).setOnClickListener(this);
        loadCount = CacheUtils.getCacheInt(getActivity(), "sketchLoadCount");
        pointStyle = CacheUtils.getCacheInt(getActivity(), "sketchPointStyle");
        lineStyle = CacheUtils.getCacheInt(getActivity(), "sketchLineStyle");
        trendStyle = CacheUtils.getCacheInt(getActivity(), "sketchTrendStyle");
        themeStyle = CacheUtils.getCacheInt(getActivity(), "sketchThemeStyle");
        fullScreenStyle = CacheUtils.getCacheBoolean(getActivity(), "sketchFullScreenStyle");
        // Example: first launch, nothing stored, so loadCount reads 0, becomes 30, and 30 is
        // written back; later loads ask for 30 draws until the cached value changes.
        if (loadCount == 0) {
            loadCount = 30;
            CacheUtils.putCacheInt(getActivity(), "sketchLoadCount", loadCount);
        }
        tabSwitcher = (TabSwicher) rootView.findViewById(R.id.tab_switcher);
        tabSwitcher.setTitles(" 七星彩 ", " 排列五 ");
        // The switcher is set to 0 here and moved to lotteryIndex further down, after the colour
        // and pen views are set up.
        tabSwitcher.setSelectedTabIndex(0);
        tabSwitcher.setTabSelectedListener(this);
        // At this point sketchView is still null, so only the toolbar text colours change;
        // onSuccess later passes penColor to the new board.
        applyPenColor();
        penTypeViews.add(rootView.findViewById(R.id.pen_type_1));
        penTypeViews.add(rootView.findViewById(R.id.pen_type_2));
        penTypeViews.add(rootView.findViewById(R.id.pen_type_3));
        penTypeViews.add(rootView.findViewById(R.id.pen_type_4));
        penTypeViews.add(rootView.findViewById(R.id.pen_type_5));
        penTypeViews.add(rootView.findViewById(R.id.pen_type_6));
        penTypeViews.add(rootView.findViewById(R.id.pen_type_7));
        penTypeViews.add(rootView.findViewById(R.id.pen_type_8));

        for (int i = 0; i < penTypeViews.size(); i++) {
            LinearLayout ly = (LinearLayout) penTypeViews.get(i);
            // Tags are the strings "0".."7" and are parsed back with Integer.valueOf inside the
            // click handler.
            ly.setTag("" + i);
            ly.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    String tag = (String) view.getTag();
                    int index = Integer.valueOf(tag);
                    // Hides the tapped type's own button and shows the rest, so the panel only
                    // offers types other than the current one, which is shown on pen_default
                    // instead.
                    for (int i = 0; i < penTypeViews.size(); i++) {
                        LinearLayout ly = (LinearLayout) penTypeViews.get(i);
                        if (Integer.valueOf(tag) == i) {
                            ly.setVisibility(View.GONE);
                        } else {
                            ly.setVisibility(View.VISIBLE);
                        }
                    }
                    // Index to mode must follow the penIcons order; each branch also logs the tool
                    // event with its label.
                    if (index == 0) {
                        penMode = PenMode.STRAIGHT;
                        EventLogger.logEventWithValues("HUAGUI_TOOL", getActivity(), new String[]{"type", "直线"});
                    } else if (index == 1) {
                        penMode = PenMode.INTELLIGENT;
                        EventLogger.logEventWithValues("HUAGUI_TOOL", getActivity(), new String[]{"type", "曲线"});
                    } else if (index == 2) {
                        penMode = PenMode.CURVE;
                        EventLogger.logEventWithValues("HUAGUI_TOOL", getActivity(), new String[]{"type", "自由线"});
                    } else if (index == 3) {
                        penMode = PenMode.TEXT;
                        EventLogger.logEventWithValues("HUAGUI_TOOL", getActivity(), new String[]{"type", "文字"});
                    } else if (index == 4) {
                        penMode = PenMode.F_BLOCK;
                        EventLogger.logEventWithValues("HUAGUI_TOOL", getActivity(), new String[]{"type", "实心块"});
                    } else if (index == 5) {
                        penMode = PenMode.E_BLOCK;
                        EventLogger.logEventWithValues("HUAGUI_TOOL", getActivity(), new String[]{"type", "空心块"});
                    } else if (index == 6) {
                        penMode = PenMode.F_CIRCLE;
                        EventLogger.logEventWithValues("HUAGUI_TOOL", getActivity(), new String[]{"type", "实心圆"});
                    } else if (index == 7) {
                        penMode = PenMode.E_CIRCLE;
                        EventLogger.logEventWithValues("HUAGUI_TOOL", getActivity(), new String[]{"type", "空心圆"});
                    }
                    rootView.findViewById(R.id.pen_default).setBackgroundResource(penIcons[index]);
                    // If the board has not loaded yet, applyPenMode does nothing and penMode is
                    // kept; onSuccess calls applyPenMode on the new view.
                    applyPenMode();
                    togglePenTypePanel(false);
                }
            });
        }

        editContainer = (FrameLayout) rootView.findViewById(R.id.edit_content);
        drawContainer = (FrameLayout) rootView.findViewById(R.id.drawView);
        // Chooses the starting pen from lineStyle and hides that entry in the type panel, matching
        // what the click handler does when a type is chosen.
        if (lineStyle == 0) {
            rootView.findViewById(R.id.pen_type_1).setVisibility(View.GONE);
            penMode = PenMode.STRAIGHT;
            rootView.findViewById(R.id.pen_default).setBackgroundResource(R.drawable.ic_sketch_straight);
        } else {
            rootView.findViewById(R.id.pen_type_2).setVisibility(View.GONE);
            penMode = PenMode.INTELLIGENT;
            rootView.findViewById(R.id.pen_default).setBackgroundResource(R.drawable.ic_sketch_intelligent);
        }
        applyPenMode();
        ArrayList colorViews = new ArrayList<TextView>();
        colorViews.add(rootView.findViewById(R.id.sketch_color1));
        colorViews.add(rootView.findViewById(R.id.sketch_color2));
        colorViews.add(rootView.findViewById(R.id.sketch_color3));
        colorViews.add(rootView.findViewById(R.id.sketch_color4));
        colorViews.add(rootView.findViewById(R.id.sketch_color5));
        colorViews.add(rootView.findViewById(R.id.sketch_color6));
        colorViews.add(rootView.findViewById(R.id.sketch_color7));
        colorViews.add(rootView.findViewById(R.id.sketch_color8));
        for (int i = 0; i < colorViews.size(); i++) {
            TextView tv = (TextView) colorViews.get(i);
            tv.setTag("" + i);
            // Each colour swatch background must be a GradientDrawable or the cast throws; its
            // fill is set from colorPalette by position.
            GradientDrawable drawable = (GradientDrawable) tv.getBackground();
            drawable.setColor(colorPalette[i]);
            tv.setOnClickListener(new OnClickListener() {
                public void onClick(View view) {
                    String tag = (String) view.getTag();
                    // The swatch tag picks the palette entry; applyPenColor then updates the
                    // board, the selected text note and the toolbar labels.
                    penColor = colorPalette[Integer.valueOf(tag)];
                    applyPenColor();
                    toggleColorPanel(false);
                    EventLogger.logEventWithValues("HUAGUI_TOOL", getActivity(), new String[]{"type", "颜色"});
                }
            });
        }

        tabSwitcher.setSelectedTabIndex(lotteryIndex);
        contentLayout = (RelativeLayout) rootView.findViewById(R.id.content_relativeLayout);
        switchView = (RelativeLayout) rootView.findViewById(R.id.switch_view);
        drawStatusButton = (Button) rootView.findViewById(R.id.draw_status);
        drawStatusButton.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Same row-height formula as onSuccess. Example: display width 1080 and a
                        // ratio of 0.5 give size = (int)(1080 × 0.5 / 4) = 135 px, so three rows
                        // are 405 px.
                        final int size;
                        if (lotteryIndex == 0) {
                            size = (int) (getActivity().getWindowManager()
                                    .getDefaultDisplay().getWidth()
                                    * SketchView.largeRatio / 4.0F);
                        } else {
                            size = (int) (getActivity().getWindowManager()
                                    .getDefaultDisplay().getWidth()
                                    * SketchView.smallRatio / 4.0F);
                        }
                        drawStatusButton.setX(LotteryUtil.dpToPxInt(getContext(), 5f));
                        // Places the button 3 rows above the bottom of contentLayout, plus 5dp.
                        // The 3 equals blankRowCount, the number of blank rows onSuccess appends,
                        // and size is the row height onSuccess uses, so change them together. The
                        // listener is never removed, so the position is recomputed on every layout
                        // pass and follows tab switches.
                        drawStatusButton.setY(contentLayout.getHeight() - 3 * size
                                + LotteryUtil.dpToPxInt(getContext(), 5f));
                    }
                });

        drawSettingButton = (Button) rootView.findViewById(R.id.draw_setting);
        drawSettingButton.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        final int size;
                        if (lotteryIndex == 0) {
                            size = (int) (getActivity().getWindowManager()
                                    .getDefaultDisplay().getWidth()
                                    * SketchView.largeRatio / 4.0F);
                        } else {
                            size = (int) (getActivity().getWindowManager()
                                    .getDefaultDisplay().getWidth()
                                    * SketchView.smallRatio / 4.0F);
                        }
                        // Right-aligns the settings button with a 5 dp margin. Example: content
                        // width 1080, 5 dp = 15 px at density 3, button width 120 gives X = 1080 −
                        // 15 − 120 = 945. Y uses the same blank-row offset as the status button.
                        drawSettingButton.setX(contentLayout.getWidth()
                                - LotteryUtil.dpToPxInt(getContext(), 5f) - drawSettingButton.getWidth());
                        drawSettingButton.setY(contentLayout.getHeight() - 3 * size
                                + LotteryUtil.dpToPxInt(getContext(), 5f));
                    }
                });

        // Applying the restored values goes through the public setters, which also write them back
        // to the cache unchanged.
        setFullScreenStyle(fullScreenStyle);
        setThemeStyle(themeStyle);
        updateSwitchLabel();
    }

    /**
     * CURVE is only the field default; initViews overwrites it from lineStyle before any drawing
     * can happen.
     */
    private PenMode penMode = PenMode.CURVE;

    /**
     * Mirrors SketchView.PenMode; applyPenMode maps by name, so the order of constants here does
     * not matter.
     */
    public enum PenMode {
        CURVE, INTELLIGENT, STRAIGHT, TEXT, F_BLOCK, E_BLOCK, F_CIRCLE, E_CIRCLE
    }

    /**
     * Translates the fragment's mode to the view's mode. The final else covers E_CIRCLE. Nothing
     * happens while sketchView is null, so callers that run before data arrives rely on onSuccess
     * calling this again.
     */
    public void applyPenMode() {
        if (sketchView != null) {
            if (penMode == PenMode.CURVE) {
                sketchView.setPenMode(SketchView.PenMode.CURVE);
            } else if (penMode == PenMode.INTELLIGENT) {
                sketchView.setPenMode(SketchView.PenMode.INTELLIGENT);
            } else if (penMode == PenMode.STRAIGHT) {
                sketchView.setPenMode(SketchView.PenMode.STRAIGHT);
            } else if (penMode == PenMode.TEXT) {
                sketchView.setPenMode(SketchView.PenMode.TEXT);
            } else if (penMode == PenMode.F_BLOCK) {
                sketchView.setPenMode(SketchView.PenMode.F_BLOCK);
            } else if (penMode == PenMode.E_BLOCK) {
                sketchView.setPenMode(SketchView.PenMode.E_BLOCK);
            } else if (penMode == PenMode.F_CIRCLE) {
                sketchView.setPenMode(SketchView.PenMode.F_CIRCLE);
            } else {
                sketchView.setPenMode(SketchView.PenMode.E_CIRCLE);
            }
        }
    }


    @Override
    public void reloadData(int pageIndex) {
        showProgress();
        loadCount = CacheUtils.getCacheInt(getActivity(), "sketchLoadCount");
        loadLotteryData();
        scrollMode = false;
        ((Button) rootView.findViewById(R.id.draw_status)).setSelected(scrollMode);
        rootView.findViewById(R.id.pen_default).setVisibility(View.VISIBLE);
        toggleColorPanel(false);
    }

    @Override
    public void setPointStyle(int style) {
        pointStyle = style;
        CacheUtils.putCacheInt(getActivity(), "sketchPointStyle", pointStyle);
        if (sketchView != null) {
            sketchView.setPointType(pointStyle);
        }
    }

    @Override
    public void setLineStyle(int style) {
        lineStyle = style;
        CacheUtils.putCacheInt(getActivity(), "sketchLineStyle", lineStyle);
    }

    @Override
    public void setTrendStyle(int style) {
        trendStyle = style;
        CacheUtils.putCacheInt(getActivity(), "sketchTrendStyle", trendStyle);
        if (sketchView != null) {
            sketchView.setTrendType(trendStyle);
        }
    }

    @Override
    public void setThemeStyle(int style) {
        themeStyle = style;
        CacheUtils.putCacheInt(getActivity(), "sketchThemeStyle", themeStyle);
        if (sketchView != null) {
            sketchView.setTheme(themeStyle);
        }
        // The switch panel background must be a GradientDrawable; only its 1 dp stroke colour
        // changes with the theme.
        GradientDrawable drawable = (GradientDrawable) rootView.findViewById(R.id.switch_content_view).getBackground();
        if (style == 0 || style == 2 || style == 3) {
            if (style == 0) {
                rootView.findViewById(R.id.switch_1).setBackgroundColor(getResources().getColor(R.color.white));
                rootView.findViewById(R.id.switch_2).setBackgroundColor(getResources().getColor(R.color.background_red1));
                ((TextView) rootView.findViewById(R.id.switch_1)).setTextColor(getResources().getColor(R.color.background_red1));
                ((TextView) rootView.findViewById(R.id.switch_2)).setTextColor(getResources().getColor(R.color.white));
                drawable.setStroke(LotteryUtil.dpToPxInt(getContext(), 1f), getResources().getColor(R.color.text_red));
                rootView.findViewById(R.id.full_title_layout).setBackgroundColor(getResources().getColor(R.color.background_red1));
            } else if (style == 2) {
                rootView.findViewById(R.id.switch_1).setBackgroundColor(getResources().getColor(R.color.white));
                rootView.findViewById(R.id.switch_2).setBackgroundColor(getResources().getColor(R.color.sketch_green_bg));
                ((TextView) rootView.findViewById(R.id.switch_1)).setTextColor(getResources().getColor(R.color.sketch_green_bg));
                ((TextView) rootView.findViewById(R.id.switch_2)).setTextColor(getResources().getColor(R.color.white));
                drawable.setStroke(LotteryUtil.dpToPxInt(getContext(), 1f), getResources().getColor(R.color.sketch_green_bg));
                rootView.findViewById(R.id.full_title_layout).setBackgroundColor(getResources().getColor(R.color.sketch_green_bg));
            } else if (style == 3) {
                rootView.findViewById(R.id.switch_1).setBackgroundColor(getResources().getColor(R.color.white));
                rootView.findViewById(R.id.switch_2).setBackgroundColor(getResources().getColor(R.color.sketch_black));
                ((TextView) rootView.findViewById(R.id.switch_1)).setTextColor(getResources().getColor(R.color.sketch_black));
                ((TextView) rootView.findViewById(R.id.switch_2)).setTextColor(getResources().getColor(R.color.white));
                drawable.setStroke(LotteryUtil.dpToPxInt(getContext(), 1f), getResources().getColor(R.color.sketch_black));
                rootView.findViewById(R.id.full_title_layout).setBackgroundColor(getResources().getColor(R.color.sketch_black));
            }
            ((ImageView) rootView.findViewById(R.id.full_cancel_image)).setImageResource(R.drawable.sketch_cancel_light);
            ((TextView) rootView.findViewById(R.id.full_cancel_text)).setTextColor(getResources().getColor(R.color.white));
            ((ImageView) rootView.findViewById(R.id.full_clean_image)).setImageResource(R.drawable.sketch_clean_light);
            ((TextView) rootView.findViewById(R.id.full_clean_text)).setTextColor(getResources().getColor(R.color.white));
            ((ImageView) rootView.findViewById(R.id.full_save_image)).setImageResource(R.drawable.sketch_save_light);
            ((TextView) rootView.findViewById(R.id.full_save_text)).setTextColor(getResources().getColor(R.color.white));
            ((ImageView) rootView.findViewById(R.id.full_share_image)).setImageResource(R.drawable.sketch_share_light);
            ((TextView) rootView.findViewById(R.id.full_share_text)).setTextColor(getResources().getColor(R.color.white));
            ((TextView) rootView.findViewById(R.id.right_btn)).setTextColor(getResources().getColor(R.color.white));
            ((ImageView) rootView.findViewById(R.id.back_btn)).setImageResource(R.drawable.back_btn);
        } else if (style == 1) {
            rootView.findViewById(R.id.switch_1).setBackgroundColor(getResources().getColor(R.color.white));
            rootView.findViewById(R.id.switch_2).setBackgroundColor(getResources().getColor(R.color.sketch_green));
            ((TextView) rootView.findViewById(R.id.switch_1)).setTextColor(getResources().getColor(R.color.sketch_green));
            ((TextView) rootView.findViewById(R.id.switch_2)).setTextColor(getResources().getColor(R.color.white));
            drawable.setStroke(LotteryUtil.dpToPxInt(getContext(), 1f), getResources().getColor(R.color.text_red));
            rootView.findViewById(R.id.full_title_layout).setBackgroundColor(getResources().getColor(R.color.white));
            ((ImageView) rootView.findViewById(R.id.full_cancel_image)).setImageResource(R.drawable.sketch_cancel);
            ((TextView) rootView.findViewById(R.id.full_cancel_text)).setTextColor(getResources().getColor(R.color.color_333333));
            ((ImageView) rootView.findViewById(R.id.full_clean_image)).setImageResource(R.drawable.sketch_clean);
            ((TextView) rootView.findViewById(R.id.full_clean_text)).setTextColor(getResources().getColor(R.color.color_333333));
            ((ImageView) rootView.findViewById(R.id.full_save_image)).setImageResource(R.drawable.sketch_save);
            ((TextView) rootView.findViewById(R.id.full_save_text)).setTextColor(getResources().getColor(R.color.color_333333));
            ((ImageView) rootView.findViewById(R.id.full_share_image)).setImageResource(R.drawable.sketch_share);
            ((TextView) rootView.findViewById(R.id.full_share_text)).setTextColor(getResources().getColor(R.color.color_333333));
            ((TextView) rootView.findViewById(R.id.right_btn)).setTextColor(getResources().getColor(R.color.color_333333));
            ((ImageView) rootView.findViewById(R.id.back_btn)).setImageResource(R.drawable.back_gray);
        }
    }

    @Override
    public void setFullScreenStyle(boolean enable) {
        fullScreenStyle = enable;
        CacheUtils.putCacheBoolean(getActivity(), "sketchFullScreenStyle", fullScreenStyle);
        if (enable) {
            rootView.findViewById(R.id.title_layout).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.tools_view).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.full_title_layout).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.title_layout).setVisibility(View.GONE);
            rootView.findViewById(R.id.tools_view).setVisibility(View.GONE);
            rootView.findViewById(R.id.full_title_layout).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTabSelected(int tabIndex) {
        if (tabIndex != lotteryIndex) {
            tabSwitcher.setSelectedTabIndex(lotteryIndex);
            switchTab(tabIndex);
        }
    }

    @Override
    public boolean onBackPressed() {
        exitPage();
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every onStart and replaces the back_btn listener set in initViews, so back_btn
        // goes to exitPage instead of onClick; onClick has no back_btn branch.
        rootView.findViewById(R.id.page_header_back_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                exitPage();
            }
        });
        rootView.findViewById(R.id.back_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                exitPage();
            }
        });
    }

    private boolean exitPage() {
        // canUndo stands for "there is a drawing to lose". Only then is the confirm dialog shown,
        // and the activity finishes only on the positive button. The method returns true when the
        // dialog is shown and false when it finishes at once.
        if (sketchView != null && sketchView.canUndo()) {
            final CommonDialog dialog = new CommonDialog(getActivity(), R.style.common_dialog);
            dialog.setTitleText("提示");
            dialog.setMessage("退出页面后正在画的规将被清除", 0);
            dialog.setNegativeButton("取消", 0, new OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.setPositiveButton("确定", 0, new OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    getActivity().finish();
                }
            });
            dialog.show();
            return true;
        } else {
            getActivity().finish();
            return false;
        }
    }

    private void switchTab(final int tabIndex) {
        // Same confirmation rule as exitPage. On confirm, or when nothing can be undone,
        // lotteryIndex, the label and the switcher are updated before reloadData, so
        // loadLotteryData picks the new lottery type.
        if (sketchView != null && sketchView.canUndo()) {
            final CommonDialog dialog = new CommonDialog(getActivity(), R.style.common_dialog);
            dialog.setTitleText("提示");
            dialog.setMessage("切换彩种后正在画的规将被清除", 0);
            dialog.setNegativeButton("取消", 0, new OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            dialog.setPositiveButton("确定", 0, new OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    lotteryIndex = tabIndex;
                    updateSwitchLabel();
                    tabSwitcher.setSelectedTabIndex(lotteryIndex);
                    reloadData(0);
                }
            });
            dialog.show();
        } else {
            lotteryIndex = tabIndex;
            tabSwitcher.setSelectedTabIndex(lotteryIndex);
            updateSwitchLabel();
            reloadData(0);
        }
    }

    private void updateSwitchLabel() {
        // Copies the text of switch_1 or switch_2 onto right_btn, so the title button always shows
        // the chosen option's own label.
        if (lotteryIndex == 0) {
            ((TextView) rootView.findViewById(R.id.right_btn)).setText(((TextView) rootView.findViewById(R.id.switch_1)).getText());
        } else {
            ((TextView) rootView.findViewById(R.id.right_btn)).setText(((TextView) rootView.findViewById(R.id.switch_2)).getText());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // lotteryResults is empty only before the first successful load. Afterwards it holds at
        // least blankRowCount blank rows, so resuming does not reload.
        if (lotteryResults.size() == 0) {
            // Unlike reloadData, this path does not call showProgress; onSuccess still calls
            // hideProgress.
            loadLotteryData();
        }
    }

    private void loadLotteryData() {
        // Passes 0 as the first argument; onSuccess acts only when requestId is 0. Index 0 uses
        // trendCode set in initViews, index 1 looks up the PAILIE5 code on each call. loadCount
        // sets how many draws are asked for.
        if (lotteryIndex == 0) {
            MangoApi.getInstance().getRecentLotteryList(0, this, ApiPathMap.lotteryConfigs.get
                    (trendCode), loadCount, false);
        } else {
            MangoApi.getInstance().getRecentLotteryList(0, this, ApiPathMap.lotteryConfigs.get
                    (TrendUtil.getCodeByType(LotteryBase.LotteryType.PAILIE5)), loadCount, false);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.cancel || view.getId() == R.id.full_cancel) {
            if (hasSketchView()) {
                sketchView.undo();
            } else {
                CommonUtils.showToast("数据准备中，请稍后", getContext());
            }
            EventLogger.logEventWithValues("HUAGUI_TOOL", getActivity(), new String[]{"type", "撤销"});
        } else if (view.getId() == R.id.clean || view.getId() == R.id.full_clean) {
            if (hasSketchView()) {
                final CommonDialog dialog = new CommonDialog(getActivity(), R.style.common_dialog);
                dialog.setTitleText("提示");
                dialog.setMessage("确认是否清除", 0);
                dialog.setNegativeButton("取消", 0, new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                dialog.setPositiveButton("确定", 0, new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clears strokes on the board, removes each text note from drawContainer,
                        // then empties the list; the list must be cleared after the loop, or notes
                        // would stay on screen.
                        sketchView.clear();
                        for (int i = 0; i < textViews.size(); i++) {
                            SketchTextView sketchTextView = textViews.get(i);
                            drawContainer.removeView(sketchTextView);
                        }
                        textViews.clear();
                        dialog.dismiss();
                    }
                });
                dialog.show();
            } else {
                CommonUtils.showToast("数据准备中，请稍后", getContext());
            }
            EventLogger.logEventWithValues("HUAGUI_TOOL", getActivity(), new String[]{"type", "清除"});

        } else if (view.getId() == R.id.save || view.getId() == R.id.full_save) {
            if (hasSketchView()) {
                // The progress started here is hidden by handler when the export thread reports
                // back, or by the what-1 message after an out-of-memory failure.
                showProgress();
                startExport(true);
            } else {
                CommonUtils.showToast("数据准备中，请稍后", getContext());
            }
            EventLogger.logEventWithValues("HUAGUI_TOOL", getActivity(), new String[]{"type", "保存"});

        } else if (view.getId() == R.id.share || view.getId() == R.id.full_share) {
            if (hasSketchView()) {
                showProgress();
                startExport(false);
            } else {
                CommonUtils.showToast("数据准备中，请稍后", getContext());
            }
            EventLogger.logEventWithValues("HUAGUI_TOOL", getActivity(), new String[]{"type", "分享"});
            EventLogger.logEventWithValues("SHARE_QIXINGCAI", getActivity(), new String[]{"type", "画规分享"});
        } else if (view.getId() == R.id.draw_status) {
            // Flips between drawing and scrolling. setDrawMode gets the inverse, and scrollMode
            // must already hold the new value because setDrawMode locks the text notes from it.
            scrollMode = !scrollMode;
            ((Button) rootView.findViewById(R.id.draw_status)).setSelected(scrollMode);
            setDrawMode(!scrollMode);
            if (scrollMode) {
                CommonUtils.showToast("滚动模式", getContext());
            } else {
                CommonUtils.showToast("画规模式", getContext());
            }
        } else if (view.getId() == R.id.pen_default) {
            // Opens or closes the pen-type panel based on whether it is visible now.
            if (rootView.findViewById(R.id.pen_type).getVisibility() == View.VISIBLE) {
                togglePenTypePanel(false);
            } else {
                togglePenTypePanel(true);
            }
        } else if (view.getId() == R.id.draw_setting) {
            // The static settingsListener is set before launch so the settings screen can call the
            // set*Style methods on this fragment.
            SketchpadSettingFragment.settingsListener = this;
            FragmentLauncher.launchForResult(getActivity(), 0, new FragmentSpec(SketchpadSettingFragment.class));
        } else if (view.getId() == R.id.current_pen) {
            if (rootView.findViewById(R.id.pen_color_scrollview).getVisibility() == View.VISIBLE) {
                toggleColorPanel(false);
            } else {
                toggleColorPanel(true);
            }
        } else if (view.getId() == R.id.pen_width1 || view.getId() == R.id.pen_width2
                || view.getId() == R.id.pen_width3 || view.getId() == R.id.pen_width4) {
            // Each width button maps to a fixed width. applyPenWidth shows it as label size
            // penWidth + 6 sp: 14 gives a 20 sp label.
            if (view.getId() == R.id.pen_width1) {
                penWidth = 7;
            } else if (view.getId() == R.id.pen_width2) {
                penWidth = 10;
            } else if (view.getId() == R.id.pen_width3) {
                penWidth = 14;
            } else if (view.getId() == R.id.pen_width4) {
                penWidth = 18;
            }
            applyPenWidth();
            toggleColorPanel(false);
            EventLogger.logEventWithValues("HUAGUI_TOOL", getActivity(), new String[]{"type", "粗细"});

        } else if (view.getId() == R.id.sketch_up || view.getId() == R.id.sketch_down) {
            // The up and down controls only close the colour panel here.
            toggleColorPanel(false);
        } else if (view.getId() == R.id.switch_view) {
            // Tapping the overlay itself just hides it; the two options also hide it and then go
            // through onTabSelected, so an unchanged choice does nothing.
            rootView.findViewById(R.id.switch_view).setVisibility(View.GONE);
        } else if (view.getId() == R.id.switch_1) {
            rootView.findViewById(R.id.switch_view).setVisibility(View.GONE);
            onTabSelected(0);
        } else if (view.getId() == R.id.switch_2) {
            rootView.findViewById(R.id.switch_view).setVisibility(View.GONE);
            onTabSelected(1);
        } else if (view.getId() == R.id.right_btn) {
            rootView.findViewById(R.id.switch_view).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Draw mode shows current_pen and pen_default; scroll mode hides them. draw_status and
     * draw_setting stay visible in both. The text-note lock is taken from the scrollMode field,
     * not the argument; callers pass !scrollMode, so the two agree.
     */
    private void setDrawMode(boolean isDrawMode) {
        if (isDrawMode) {
            if (sketchView != null) {
                sketchView.setMode(SketchView.Mode.DRAW);
            }
            rootView.findViewById(R.id.current_pen).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.draw_status).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.draw_setting).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.pen_default).setVisibility(View.VISIBLE);
        } else {
            if (sketchView != null) {
                sketchView.setMode(SketchView.Mode.SCROLL);
            }
            rootView.findViewById(R.id.current_pen).setVisibility(View.GONE);
            rootView.findViewById(R.id.draw_status).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.draw_setting).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.pen_default).setVisibility(View.GONE);
        }
        for (int i = 0; i < textViews.size(); i++) {
            SketchTextView sketchTextView = textViews.get(i);
            sketchTextView.scrollLocked = scrollMode;
        }
    }

    /**
     * While the type panel is open, the colour, status and settings buttons are hidden so the
     * panel replaces them in the toolbar.
     */
    private void togglePenTypePanel(boolean visible) {
        if (visible) {
            rootView.findViewById(R.id.pen_type).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.current_pen).setVisibility(View.GONE);
            rootView.findViewById(R.id.draw_status).setVisibility(View.GONE);
            rootView.findViewById(R.id.draw_setting).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.pen_type).setVisibility(View.GONE);
            rootView.findViewById(R.id.current_pen).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.draw_status).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.draw_setting).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sends the raw width to the board when present and shows it on the current_pen label.
     * setTextSize(float) is in sp, so width 7 gives a 13 sp label.
     */
    private void applyPenWidth() {
        if (sketchView != null) {
            sketchView.setPenRawSize(penWidth);
        }
        TextView tv = (TextView) rootView.findViewById(R.id.current_pen);
        tv.setTextSize(penWidth + 6);
    }

    /**
     * Also recolours the selected text note, if any, so choosing a colour while a note is selected
     * changes that note too. The four width labels follow the pen colour as a preview.
     */
    private void applyPenColor() {
        if (sketchView != null) {
            sketchView.setPenColor(penColor);
        }
        if (selectedTextView != null) {
            selectedTextView.setPenColor(penColor);
        }
        TextView tv = (TextView) rootView.findViewById(R.id.current_pen);
        tv.setTextColor(penColor);
        ((TextView) rootView.findViewById(R.id.pen_width1)).setTextColor(penColor);
        ((TextView) rootView.findViewById(R.id.pen_width2)).setTextColor(penColor);
        ((TextView) rootView.findViewById(R.id.pen_width3)).setTextColor(penColor);
        ((TextView) rootView.findViewById(R.id.pen_width4)).setTextColor(penColor);
    }

    /**
     * Opening shows the colour strip and the width row with all four options and hides the status,
     * settings and pen-type buttons. Closing makes those three visible again and hides the strip
     * and row; the four width options keep their visibility but sit inside the hidden row.
     */
    private void toggleColorPanel(boolean visible) {
        if (visible) {
            rootView.findViewById(R.id.draw_status).setVisibility(View.GONE);
            rootView.findViewById(R.id.draw_setting).setVisibility(View.GONE);
            rootView.findViewById(R.id.pen_default).setVisibility(View.GONE);
            rootView.findViewById(R.id.pen_color_scrollview).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.pen_width).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.pen_width1).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.pen_width2).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.pen_width3).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.pen_width4).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.draw_status).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.draw_setting).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.pen_default).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.pen_color_scrollview).setVisibility(View.GONE);
            rootView.findViewById(R.id.pen_width).setVisibility(View.GONE);
        }

    }

    private boolean hasSketchView() {
        return sketchView != null;
    }

    @Override
    public void onSuccess(int requestId, Object result, Object extra) {
        hideProgress();
        if (requestId == 0) {
            // The list is reversed, then blankRowCount blank results with an empty issue are added.
            // With loadCount 30 and a full reply the board has 33 rows and is size × 33 px tall.
            lotteryResults = (ArrayList) result;
            Collections.reverse(lotteryResults);
            // blank rows appended below the latest results
            for (int i = 0; i < blankRowCount; i++) {
                RedOnlyLotteryResult redOnlyLotteryResult = new RedOnlyLotteryResult();
                redOnlyLotteryResult.issue = "";
                lotteryResults.add(redOnlyLotteryResult);
            }

            // Row height is a quarter of the display width times the lottery's ratio. Example:
            // width 1080 and ratio 0.5 give 135 px rows, so 33 rows make a 4455 px tall board.
            final int size;
            if (lotteryIndex == 0) {
                size = (int) (getActivity().getWindowManager()
                        .getDefaultDisplay().getWidth()
                        * SketchView.largeRatio / 4);
            } else {
                size = (int) (getActivity().getWindowManager()
                        .getDefaultDisplay().getWidth()
                        * SketchView.smallRatio / 4);
            }
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, size * lotteryResults.size());

            // Removing all views discards the previous board and its text notes from the screen
            // before the new board is added.
            drawContainer.removeAllViews();
            sketchView = new SketchView(getActivity());
            sketchView.parentScroll = sketchScrollView;
            sketchView.setTheme(themeStyle);
            sketchView.results = lotteryResults;
            sketchView.large = (lotteryIndex == 0);
            sketchView.setPenColor(penColor);
            sketchView.setPenRawSize(penWidth);
            sketchView.setPointType(pointStyle);
            sketchView.setTrendType(trendStyle);
            sketchView.setCallback(this);
            // sketchView is assigned before setDrawMode and applyPenMode, so both reach the new
            // view instead of skipping it as null.
            setDrawMode(!scrollMode);
            applyPenMode();
            sketchView.setLayoutParams(params);
            drawContainer.addView(sketchView);

            // The scroll is posted rather than run directly, so it runs after this callback
            // returns and the added board has had a chance to lay out.
            scrollToEnd(sketchScrollView, View.FOCUS_DOWN);
        }
    }

    /**
     * Set when a note is tapped while not in edit mode. While non-null, committing the edit box
     * replaces this note's text instead of creating a new note; onTextPlaced resets it to null.
     */
    private SketchTextView selectedTextView;
    /**
     * Created on first use and reused; it is in editContainer only while editingText is true.
     */
    private SketchEditView editView;

    @Override
    public void onTextItemClick(SketchTextView view) {
        if (view.editMode) {
            view.setEdit(false);
            if (editView == null) {
                editView = new SketchEditView(getActivity());
            }
            editView.editText.setText("");
            // The box is half the root width and 30 dp tall, centred horizontally 40 dp from the
            // top. Example: root width 1080 gives a 540 px box at X = (1080 − 540) / 2 = 270.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(rootView.getWidth() / 2, dpToPx(30));
            editView.setLayoutParams(params);
            editView.setX((rootView.getWidth() - rootView.getWidth() / 2) / 2);
            editView.setY(dpToPx(40));
            editView.setPenColor(penColor);
            editView.editText.setFocusable(true);
            editView.editText.setFocusableInTouchMode(true);
            editView.editText.requestFocus();
            editView.editText.setText(view.mContentView.getText().toString());
            editView.editText.setSelection(view.mContentView.getText().toString().length());
            InputMethodManager inputManager = (InputMethodManager) editView.editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(editView.editText, 0);
            inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            editContainer.addView(editView);
            // Sets editingText directly; the next onTextPlaced then commits the box into
            // selectedTextView, which was set when this note was first tapped.
            editingText = true;
        } else {
            selectedTextView = view;
            for (int i = 0; i < textViews.size(); i++) {
                SketchTextView t = textViews.get(i);
                if (view == t) {
                    t.setEdit(true);
                } else {
                    t.setEdit(false);
                }
            }
            if (editingText) {
                editingText = false;
                // The edit box is removed from editContainer without committing its text.
                editContainer.removeView(editView);
                InputMethodManager inputManager = (InputMethodManager) editView.editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    @Override
    public void onChanged() {
    }

    @Override
    public void onTextPlaced(float x, float y) {
        if (!editingText) {
            selectedTextView = null;
            for (int i = 0; i < textViews.size(); i++) {
                SketchTextView t = textViews.get(i);
                if (t.editMode) {
                    t.setEdit(false);
                    // This return skips the flip at the end, so editingText stays false and the
                    // next tap can open the box.
                    return;
                }
            }
            if (editView == null) {
                editView = new SketchEditView(getActivity());
            }
            // Stored because the note is created on the following tap, when the edit box is
            // committed.
            pendingX = x;
            pendingY = y;
            editView.editText.setText("");
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(rootView.getWidth() / 2, dpToPx(30));
            editView.setLayoutParams(params);
            editView.setX((rootView.getWidth() - rootView.getWidth() / 2) / 2);
            editView.setY(dpToPx(40));
            editView.setPenColor(penColor);
            editView.editText.setFocusable(true);
            editView.editText.setFocusableInTouchMode(true);
            editView.editText.requestFocus();
            InputMethodManager inputManager = (InputMethodManager) editView.editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(editView.editText, 0);
            inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            editContainer.addView(editView);
        } else {
            // Empty input commits nothing; the box is still removed and the keyboard toggled
            // below.
            if (editView.editText.getText().length() > 0) {
                if (selectedTextView == null) {
                    SketchTextView sv = new SketchTextView(getActivity());
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    sv.setLayoutParams(params);
                    // X is clamped to [0, width − width/2]. Example: width 1080, tap at 700: 700 +
                    // 540 > 1080, so X becomes 540. A tap at −10 becomes 0.
                    if (pendingX < 0) {
                        sv.setX(0);
                    } else if (pendingX + rootView.getWidth() / 2 > rootView.getWidth()) {
                        sv.setX(rootView.getWidth() - rootView.getWidth() / 2);
                    } else {
                        sv.setX(pendingX);
                    }
                    if (pendingY < 0) {
                        sv.setY(0);
                    } else if (pendingY + dpToPx(50) > drawContainer.getHeight()) {
                        sv.setY(drawContainer.getHeight() - dpToPx(50));
                    } else {
                        sv.setY(pendingY);
                    }
                    sv.setPenColor(penColor);
                    sv.setText(editView.editText.getText().toString());
                    // The listener is static, so every SketchTextView reports to this fragment.
                    SketchTextView.listener = this;
                    sv.scrollView = sketchScrollView;
                    // A note made in scroll mode starts locked, matching what setDrawMode does for
                    // existing notes.
                    if (scrollMode) {
                        sv.scrollLocked = true;
                    }
                    sv.offsetX = rootView.getWidth();
                    sv.offsetY = drawContainer.getHeight();
                    drawContainer.addView(sv);
                    // Adding to textViews keeps the list in step with drawContainer, which clear
                    // and onTextRemoved depend on.
                    textViews.add(sv);
                } else {
                    selectedTextView.mContentView.setText(editView.editText.getText().toString());
                }
            }
            editContainer.removeView(editView);
            InputMethodManager inputManager = (InputMethodManager) editView.editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            // Resetting the selection makes the next commit create a new note.
            selectedTextView = null;
        }
        editingText = !editingText;
    }

    /**
     * Converts dp to pixels with the display density and truncates. Example: density 3 turns 30 dp
     * into 90 px.
     */
    private int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }

    @Override
    public void onTextRemoved() {
        if (textViews.size() > 0) {
            SketchTextView tv = textViews.get(textViews.size() - 1);
            drawContainer.removeView(tv);
            textViews.remove(textViews.size() - 1);
        }
    }

    /**
     * Posts the scroll to a new Handler on the calling thread's looper, so it runs after the
     * current message finishes.
     */
    private void scrollToEnd(final ScrollView scrollView, final int direction) {
        new Handler().post(new Runnable() {
            public void run() {
                scrollView.fullScroll(direction);
            }
        });
    }

    private void startExport(final boolean save) {
        // share_top is made visible before the capture is posted, and handler hides it again after
        // the export finishes.
        rootView.findViewById(R.id.share_top).setVisibility(View.VISIBLE);
        saveMode = save;
        // Capture runs in a posted runnable so it starts after the click handling returns. Only
        // OutOfMemoryError is caught: it sends message 1 to clean up and shows a memory toast.
        new Handler().post(new Runnable() {
            public void run() {
                try {
                    generateImage(save);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    // what 1 only hides the progress and share_top
                    handler.sendEmptyMessage(1);
                    CommonUtils.showToast("内存不足", getContext());
                }
            }
        });
    }

    /**
     * Capture runs on the calling thread; only the file write moves to a new thread, which then
     * sends what 0 to handler. Saving writes the full scroll-view capture. Sharing shrinks it to
     * at most 560 px wide, recompresses it as JPEG and decodes it back, so the shared file is
     * smaller.
     */
    private void generateImage(boolean save) {
        final Bitmap bmp;
        if (save) {
            bmp = BitmapSaver.captureScrollView(sketchScrollView);
        } else {
            Bitmap bm = BitmapSaver.captureScrollView(sketchScrollView);
            // Example: a 1080 × 4455 capture scales by 560 / 1080 ≈ 0.519, giving about 560 ×
            // 2310.
            Bitmap scaledBitmap = scaleBitmap(bm, 560, 0);
            byte[] newData = compressToJpeg(scaledBitmap, 0);
            bmp = decodeBitmap(newData);
            // The scaled copy is no longer needed once its JPEG bytes have been decoded into a new
            // bitmap.
            scaledBitmap.recycle();
        }
        new Thread(new Runnable() {
            public void run() {
                // imagePath is written on this worker thread and read on the handler's thread
                // after the message it sends.
                imagePath = BitmapSaver.saveBitmap(getContext(), bmp, "wangcai");
                bmp.recycle();
                Message message = new Message();
                message.what = 0;
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Scales both axes by the same factor, and only when the image is wider than maxWidth;
     * narrower images keep their size. Example: 400 px wide with maxWidth 560 keeps scale 1; 1120
     * px wide gets 0.5.
     */
    public static Bitmap scaleBitmap(Bitmap origin, int maxWidth, int maxHeight) {
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        float scaleWidth = 1f;
        if (width > maxWidth) {
            scaleWidth = ((float) maxWidth) / width;
        }
        matrix.postScale(scaleWidth, scaleWidth);
        return Bitmap.createBitmap(origin, 0, 0, width, height, matrix,
                true);
    }

    /**
     * Compresses the bitmap to JPEG at quality 35 into an in-memory byte array.
     */
    public static byte[] compressToJpeg(Bitmap origin, int quantity) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        origin.compress(Bitmap.CompressFormat.JPEG, 35, baos);
        return baos.toByteArray();
    }

    /**
     * Returns null for an empty array without calling the decoder; BitmapFactory also returns null
     * when the bytes cannot be decoded.
     */
    public Bitmap decodeBitmap(byte[] bytes) {
        Bitmap bm = null;
        if (bytes.length != 0) {
            bm = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        return bm;
    }
}
