/*
 * Shows the sketch settings screen: a seek bar picks how many rows to load, three lists pick
 * point, line and trend styles, and buttons pick a theme and full-screen mode. initViews reads the
 * cached values, builds each list from the parallel name and image tables, and wires every
 * control. Style, theme and screen picks reach the static settingsListener at once. A count change
 * waits until exit, where tryExit compares it with loadCount and, after the user confirms, caches
 * it, calls reloadData and finishes the activity. onCreateView must run first, since every handler
 * uses the views found in initViews.
 */
package com.pelmebex.kaijiangqixingcai;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelmebex.core.base.EventLogger;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.util.CacheUtils;
import com.pelmebex.core.view.CommonDialog;
import mango.common.navigation.FragmentLauncher;

import java.util.ArrayList;

public class SketchpadSettingFragment extends FragmentBase implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private LinearLayout rootLayout;
    private SeekBar countSeekBar;
    private TextView countLabel;
    /**
     * The seek bar runs 0..60 and the count is progress + 20, so counts span 20..80. Example:
     * progress 15 means 35.
     */
    private int maxProgress = 60;
    private RecyclerView pointList;
    private RecyclerView lineList;
    private RecyclerView trendList;
    /**
     * Shared and static; it must be set before any style, theme, screen or count change is
     * confirmed.
     */
    public static SketchSettingListener settingsListener;
    /**
     * The last confirmed count; tryExit compares it with progress + 20 to decide whether the
     * dialog is needed, and Cancel restores the bar from it.
     */
    private int loadCount;
    /**
     * Each style field is an index into its row of styleNames, styleImages and exampleImages.
     */
    private int pointStyle;
    private int lineStyle;
    private int trendStyle;
    private int themeStyle;
    private boolean fullScreen;
    private TextView screenButton;
    /**
     * Filled in initViews in theme order 0..3, so a list index equals a theme id.
     */
    private ArrayList<TextView> themeViews = new ArrayList<>();
    /**
     * Rows hold 4, 2 and 2 names; a name is also the value logged for its pick, so a selected
     * position must lie inside its row.
     */
    private String[][] styleNames = new String[][]{{"实心圆", "空心圆", "实心方", "空心方"}, {"直线", "曲线"}, {"上曲线", "下曲线"}};
    /**
     * Same shape as styleNames; the build loop sizes each row by styleNames, so each image row
     * needs at least as many entries.
     */
    private Integer[][] exampleImages = new Integer[][]{{R.drawable.sketch_example_shi_yuan, R.drawable.sketch_example_kong_yuan, R.drawable.sketch_example_shi_fang, R.drawable.sketch_example_kong_fang}, {R.drawable.sketch_example_straight, R.drawable.sketch_example_curve}, {R.drawable.sketch_example_up, R.drawable.sketch_example_down}};
    private Integer[][] styleImages = new Integer[][]{{R.drawable.sketch_shi_yuan, R.drawable.sketch_kong_yuan, R.drawable.sketch_shi_fang, R.drawable.sketch_kong_fang}, {R.drawable.sketch_zhixian, R.drawable.sketch_quxian}, {R.drawable.sketch_up, R.drawable.sketch_down}};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceBundle) {
        // attachToRoot is false because the fragment's container attaches the returned view
        // itself.
        rootLayout = (LinearLayout) inflater.inflate(R.layout.sketchpad_setting, container, false);
        initViews();
        return rootLayout;
    }

    private void initViews() {
        ((FragmentLauncher) getActivity()).setEnableGesture(false);
        countSeekBar = (SeekBar) rootLayout.findViewById(R.id.seekbar_self);
        // The max is set before setProgress further down, so a progress up to 60 is kept in range.
        countSeekBar.setMax(maxProgress);
        // Registered before setProgress, so that call runs onProgressChanged whenever the progress
        // moves off 0.
        countSeekBar.setOnSeekBarChangeListener(this);
        countLabel = (TextView) rootLayout.findViewById(R.id.draw_num);
        rootLayout.findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tryExit();
            }
        });
        // Only loadCount is written back to the cache in this class; style, theme and screen
        // changes go straight to the listener.
        loadCount = CacheUtils.getCacheInt(getActivity(), "sketchLoadCount");
        pointStyle = CacheUtils.getCacheInt(getActivity(), "sketchPointStyle");
        lineStyle = CacheUtils.getCacheInt(getActivity(), "sketchLineStyle");
        trendStyle = CacheUtils.getCacheInt(getActivity(), "sketchTrendStyle");
        themeStyle = CacheUtils.getCacheInt(getActivity(), "sketchThemeStyle");
        fullScreen = CacheUtils.getCacheBoolean(getActivity(), "sketchFullScreenStyle");
        // Set here as well because a stored count of 20 maps to progress 0, which does not change
        // the bar and so never reaches onProgressChanged.
        countLabel.setText("" + loadCount);
        // Label placement needs the seek bar's measured width, which is 0 before layout; this runs
        // once after the first layout, then unregisters.
        ViewTreeObserver vto = countLabel.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists from API 16; older releases only have the
                // former name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    countLabel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    countLabel.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                // Uses the same value later given to setProgress, now that the seek bar has a
                // measured width.
                updateCountLabel(loadCount - 20);
            }
        });
        // A stored count below 20 gives a negative progress, which SeekBar clamps to 0.
        countSeekBar.setProgress(loadCount - 20);
        ((TextView) rootLayout.findViewById(R.id.max_count)).setText(Integer.toString(maxProgress + 20));
        pointList = (RecyclerView) rootLayout.findViewById(R.id.point_recylist);
        lineList = (RecyclerView) rootLayout.findViewById(R.id.line_recylist);
        trendList = (RecyclerView) rootLayout.findViewById(R.id.trend_recylist);
        screenButton = (TextView) rootLayout.findViewById(R.id.sketch_screen_setting);
        // The selected state is the inverse of fullScreen.
        if (fullScreen) {
            screenButton.setSelected(false);
        } else {
            screenButton.setSelected(true);
        }
        themeViews.add((TextView) rootLayout.findViewById(R.id.sketch_default_text));
        themeViews.add((TextView) rootLayout.findViewById(R.id.sketch_white_text));
        themeViews.add((TextView) rootLayout.findViewById(R.id.sketch_green_text));
        themeViews.add((TextView) rootLayout.findViewById(R.id.sketch_black_text));
        selectTheme(themeStyle);
        rootLayout.findViewById(R.id.sketch_default_theme).setOnClickListener(this);
        rootLayout.findViewById(R.id.sketch_white_theme).setOnClickListener(this);
        rootLayout.findViewById(R.id.sketch_green_theme).setOnClickListener(this);
        rootLayout.findViewById(R.id.sketch_black_theme).setOnClickListener(this);
        rootLayout.findViewById(R.id.sketch_screen_setting).setOnClickListener(this);
        // Order must match recList and the rows of styleNames, styleImages and exampleImages: 0
        // point, 1 line, 2 trend.
        int[] params = new int[]{pointStyle, lineStyle, trendStyle};
        ArrayList<RecyclerView> recList = new ArrayList<>();
        recList.add(pointList);
        recList.add(lineList);
        recList.add(trendList);
        // Runs once for each of the three lists, using indexList as the row into every table.
        for (int indexList = 0; indexList < recList.size(); indexList++) {
            RecyclerView rec = recList.get(indexList);
            rec.setLayoutManager(new LinearLayoutManager(getContext()));
            rec.setNestedScrollingEnabled(false);
            ArrayList<SketchOption> arrayList = new ArrayList<>();
            for (int index = 0; index < styleNames[indexList].length; index++) {
                SketchOption sketchOption = new SketchOption();
                sketchOption.setName(styleNames[indexList][index]);
                sketchOption.setStyleImage(styleImages[indexList][index]);
                sketchOption.setExampleImage(exampleImages[indexList][index]);
                arrayList.add(sketchOption);
            }
            SketchOptionAdapter adapter = new SketchOptionAdapter(arrayList);
            rec.setAdapter(adapter);
            // The group comes back in the callback so one listener can serve all three lists.
            adapter.setGroup(indexList);
            // The cached index marks the option shown as selected when the list first appears.
            adapter.setSelectedPosition(params[indexList]);
            adapter.setOnOptionSelectedListener(new SketchOptionAdapter.OnOptionSelectedListener() {
                @Override
                public void onOptionSelected(int group, int position) {
                    // Groups are 0, 1 and 2; any group other than 0 or 1 is handled as trend.
                    if (group == 0) {
                        pointStyle = position;
                        // The style reaches the listener at once and is not written to the cache
                        // in this class.
                        settingsListener.setPointStyle(pointStyle);
                        EventLogger.logEventWithValues("HUAGUI_SHEZHI", getActivity(), new String[]{"type", styleNames[0][position]});
                    } else if (group == 1) {
                        lineStyle = position;
                        settingsListener.setLineStyle(lineStyle);
                        EventLogger.logEventWithValues("HUAGUI_SHEZHI", getActivity(), new String[]{"type", styleNames[1][position]});
                    } else {
                        trendStyle = position;
                        settingsListener.setTrendStyle(trendStyle);
                        EventLogger.logEventWithValues("HUAGUI_SHEZHI", getActivity(), new String[]{"type", styleNames[2][position]});
                    }
                }
            });
        }
    }

    /**
     * Goes through the same count check and confirmation as the back button.
     */
    @Override
    public boolean onBackPressed() {
        tryExit();
        return true;
    }

    /**
     * Returns false when the count is unchanged and the activity closes at once, true when the
     * confirmation dialog is shown.
     */
    private boolean tryExit() {
        // Example: loadCount 35 and progress 15 give 35, so the activity closes with no dialog.
        if (loadCount == countSeekBar.getProgress() + 20) {
            getActivity().finish();
            // Neither caller uses this return value.
            return false;
        }
        // Only shown when the bar differs from the saved count; the message warns that the current
        // drawing will be cleared.
        final CommonDialog dialog = new CommonDialog(getActivity(), R.style.common_dialog);
        dialog.setTitleText("提示");
        dialog.setMessage("修改期数后正在画的规将被清除", 0);
        dialog.setNegativeButton("取消", 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel restores both the label and the seek bar to the saved count.
                countLabel.setText("" + loadCount);
                countSeekBar.setProgress(loadCount - 20);
                dialog.dismiss();
            }
        });
        dialog.setPositiveButton("确定", 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm stores the count before notifying the listener and closing.
                loadCount = countSeekBar.getProgress() + 20;
                CacheUtils.putCacheInt(getActivity(), "sketchLoadCount", loadCount);
                // reloadData receives a count from 20 to 80, and only after the cache holds it.
                settingsListener.reloadData(loadCount);
                dialog.dismiss();
                getActivity().finish();
            }
        });
        dialog.show();
        return true;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only seekbar_self is handled; any other seek bar using this listener is ignored.
        switch (seekBar.getId()) {
            case R.id.seekbar_self:
                // Reads getProgress, which equals the progress argument, so label position and
                // text follow the thumb on every step.
                updateCountLabel(seekBar.getProgress());
                // Example: progress 0 shows "20", progress 60 shows "80".
                countLabel.setText(String.valueOf(seekBar.getProgress() + 20));
                break;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Logged once when a drag ends, not on each step of the drag.
        EventLogger.logEventWithValues("HUAGUI_SHEZHI", getActivity(), new String[]{"type", "期数"});
    }

    /**
     * x = bar window x + track width * progress / max - half label width + left padding.
     * Multiplying before the integer division keeps precision. Example: track 600, progress 30,
     * max 60 gives 300.
     */
    private void updateCountLabel(int progress) {
        int[] pos = new int[2];
        countSeekBar.getLocationInWindow(pos);
        // All terms are ints, so the half width truncates. Example: window x 40, width 632 with
        // padding 16 each side gives a track of 600; progress 30 gives 300; a label 50 wide gives
        // -25; so x = 40 + 300 - 25 + 16 = 331.
        countLabel.setX(pos[0] + (countSeekBar.getWidth() - countSeekBar.getPaddingLeft() - countSeekBar.getPaddingRight())
                * progress / maxProgress - countLabel.getWidth() / 2 + countSeekBar.getPaddingLeft());
    }

    @Override
    public void onClick(View view) {
        // Theme ids 0..3 must match the order of themeViews and the cached sketchThemeStyle.
        if (view.getId() == R.id.sketch_default_theme) {
            // The listener hears the theme before the selection marks update; the choice is not
            // cached here.
            settingsListener.setThemeStyle(0);
            selectTheme(0);
            EventLogger.logEventWithValues("HUAGUI_SHEZHI", getActivity(), new String[]{"type", "红红火火"});
        } else if (view.getId() == R.id.sketch_white_theme) {
            settingsListener.setThemeStyle(1);
            selectTheme(1);
            EventLogger.logEventWithValues("HUAGUI_SHEZHI", getActivity(), new String[]{"type", "红绿经典"});
        } else if (view.getId() == R.id.sketch_green_theme) {
            settingsListener.setThemeStyle(2);
            selectTheme(2);
            EventLogger.logEventWithValues("HUAGUI_SHEZHI", getActivity(), new String[]{"type", "绿意盎然"});
        } else if (view.getId() == R.id.sketch_black_theme) {
            settingsListener.setThemeStyle(3);
            selectTheme(3);
            EventLogger.logEventWithValues("HUAGUI_SHEZHI", getActivity(), new String[]{"type", "黑白夜间"});
        } else if (view.getId() == R.id.sketch_screen_setting) {
            // The flag flips first, so the button state and the listener both get the new value.
            fullScreen = !fullScreen;
            if (fullScreen) {
                screenButton.setSelected(false);
            } else {
                screenButton.setSelected(true);
            }
            // Passed to the listener only; the cached sketchFullScreenStyle is not updated in this
            // class.
            settingsListener.setFullScreenStyle(fullScreen);
            EventLogger.logEventWithValues("HUAGUI_SHEZHI", getActivity(), new String[]{"type", "全屏"});
        }
    }

    /**
     * Exactly one theme view ends up selected; an index outside 0..3 clears them all.
     */
    private void selectTheme(int theme) {
        // Walks all four views, so a previous selection is cleared in the same pass that sets the
        // new one.
        for (int indexTheme = 0; indexTheme < themeViews.size(); indexTheme++) {
            TextView themeView = themeViews.get(indexTheme);
            if (indexTheme == theme) {
                themeView.setSelected(true);
            } else {
                themeView.setSelected(false);
            }
        }
    }
}
