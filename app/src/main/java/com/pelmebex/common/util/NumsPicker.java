package com.pelmebex.common.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.pelmebex.common.model.LotteryModel;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.core.view.NumberView;
import com.pelmebex.core.view.NumsView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The number picker of a prediction post: one NumsView per section, added to numsLayout and kept
 * in numsViews. Ball lotteries (redCountFlag 1) get a red grid and, when they have a blue range,
 * a blue grid; digit lotteries get one row per position, or one row for a group pick. The
 * selection data follows every tap.
 */
public class NumsPicker {

    private final Context context;
    private final LinearLayout numsLayout;
    private final ArrayList<NumsView> numsViews;
    private final TrendUtil.LotteryConfig2 config;
    private final LotteryModel.Selection selectionData = new LotteryModel.Selection();
    /** Ball lottery (red/blue grids) rather than digit positions. */
    private boolean countMode = true;

    public NumsPicker(Context context, LinearLayout numsLayout, ArrayList<NumsView> numsViews, String code) {
        this.context = context;
        this.numsLayout = numsLayout;
        this.numsViews = numsViews;
        this.config = TrendUtil.getConfig(TrendUtil.findTypeByCode(code));
    }

    public LotteryModel.Selection getSelectionData() {
        return selectionData;
    }

    /**
     * Builds the grids. redMax and blueMax cap the picks of the red (or each position / group)
     * and blue grids. saved is an encoded selection ("01,02|03") to restore; preset is the
     * prediction text sent before (its "data" parts), selected over it. digitFrom is the lowest
     * digit of a digit row. A non-empty groupLabel makes a digit lottery one group row.
     */
    public void configure(int redCountFlag, int redRange, int redMax, int redCopy, int blueRange, int blueMax,
                          String saved, String preset, String redTitle, String blueTitle, int digitFrom,
                          String redTip, String blueTip, String groupLabel, boolean clickable) {
        numsLayout.removeAllViews();
        numsViews.clear();
        selectionData.sections.clear();
        countMode = redCountFlag == 1;
        if (countMode) {
            addSection(redTitle, redTip, 1, redRange, true, 7, redMax);
            if (redCopy == 1 && blueRange > 0) {
                addSection(blueTitle, blueTip, 1, blueRange, false, 7, blueMax);
            }
        } else if (!TextUtils.isEmpty(groupLabel)) {
            addSection(groupLabel, redTip, digitFrom, redRange, true, 10, redMax);
        } else {
            int positions = config != null ? config.redPickCount : 1;
            for (int i = 0; i < positions; i++) {
                addSection("第" + (i + 1) + "位", redTip, digitFrom, redRange, true, 10, redMax);
            }
        }
        select(parseSaved(saved));
        select(parsePreset(preset));
        for (NumsView view : numsViews) {
            view.setAllNumbersClickable(clickable);
        }
    }

    private void addSection(String title, String tip, int from, int to, boolean red, int columns, int max) {
        final int section = numsViews.size();
        final NumsView view = NumsView.create(context);
        view.setHeader(title, tip);
        view.setRange(from, to, red, columns);
        view.setSelectAmountMax(max);
        selectionData.getSection(section);
        view.setSelectionListener(new NumsView.SelectionListener() {
            @Override
            public void onNumberSelected(NumberView item, int index) {
                ArrayList<String> numbers = selectionData.getSection(section);
                numbers.clear();
                for (int i : view.getSelectIndexs()) {
                    numbers.add(view.getSubItem(i).getText().toString());
                }
            }
        });
        numsViews.add(view);
        numsLayout.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    private ArrayList<String> parseSaved(String saved) {
        ArrayList<String> parts = new ArrayList<String>();
        if (!TextUtils.isEmpty(saved)) {
            for (String part : saved.split("\\|", -1)) {
                parts.add(part);
            }
        }
        return parts;
    }

    /** The parts of the first "data" entry of a prediction text; none when it cannot be read. */
    private ArrayList<String> parsePreset(String preset) {
        ArrayList<String> parts = new ArrayList<String>();
        if (TextUtils.isEmpty(preset)) {
            return parts;
        }
        try {
            JSONArray data = new JSONObject(preset).optJSONArray("data");
            JSONArray first = data != null ? data.optJSONArray(0) : null;
            if (first != null) {
                for (int i = 0; i < first.length(); i++) {
                    parts.add(first.optString(i));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return parts;
    }

    /** Selects, section by section, the balls whose texts are listed in parts (comma separated). */
    private void select(ArrayList<String> parts) {
        if (parts.isEmpty()) {
            return;
        }
        for (int s = 0; s < numsViews.size(); s++) {
            NumsView view = numsViews.get(s);
            view.clearSelection(false);
            if (s >= parts.size() || TextUtils.isEmpty(parts.get(s))) {
                selectionData.getSection(s).clear();
                continue;
            }
            for (String number : parts.get(s).split(",")) {
                for (int i = 0; i < view.getSubItems().size(); i++) {
                    if (view.getSubItem(i).getText().toString().equals(number.trim())) {
                        view.selectItem(i, true);
                    }
                }
            }
        }
    }

    /**
     * The picked numbers, comma joined, one string per section; a ball lottery always gives red
     * and blue (blue "" when it has no blue grid). Null while a section lacks picks: a ball
     * lottery needs at least the config's red and blue pick counts, each digit row at least one.
     */
    public String[] getSelectedNums(TrendUtil.LotteryConfig2 config) {
        String[] result = new String[countMode ? Math.max(2, numsViews.size()) : numsViews.size()];
        for (int s = 0; s < result.length; s++) {
            if (s >= numsViews.size()) {
                result[s] = "";
                continue;
            }
            int min = !countMode ? 1 : (s == 0 ? config.redPickCount : config.bluePickCount);
            ArrayList<String> numbers = selectionData.getSection(s);
            if (numbers.size() < Math.max(1, min)) {
                return null;
            }
            result[s] = TextUtils.join(",", numbers);
        }
        return result;
    }
}
