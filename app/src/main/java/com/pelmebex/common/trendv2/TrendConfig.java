/*
 * Holds one shared, process-wide set of chart settings: display toggles, colors and the base
 * sizes, which are multiplied by a clamped layout scale. Cells and columns call getInstance at
 * draw and measure time, so a change here takes effect on the next measure or draw pass. setOption
 * maps string keys to the boolean toggles. Some values scale with the layout scale (cell, text,
 * flag and badge sizes, padding and line spacing), and others stay in raw pixels (stroke widths
 * and cell padding).
 */
package com.pelmebex.common.trendv2;

import android.graphics.Color;

import com.pelmebex.core.util.SysInfo;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class TrendConfig {
    /**
     * Created on the first getInstance call and then shared by every caller.
     */
    private static TrendConfig instance = null;
    private boolean showTitle = true;
    private boolean showCounter = true;
    private boolean showDataStatistics = true;
    private boolean showNumsBar = true;
    private boolean showMarks = true;
    private boolean needScale = true;
    private boolean showN = true;
    private boolean supportHorizontal = true;
    private boolean showMiss = true;
    private boolean showChonghao = true;
    private int textPadding = 20; // 每个字左右Padding
    private int lineSpacing = 5; // 每行文字间Padding
    private int badgeColor = 0xff4984e8;
    private int badgeTextColor = Color.WHITE;
    private int defaultTextColor = 0xff000000;
    private int oddRowColor = 0xfff1f2ed;
    private int evenRowColor = 0xffffffff;
    private int dimTextColor = 0xffb4b4b4;
    private int outlineColor = 0xffdfe0dd;
    private int gridColor = 0xffafb0a8;
    private int markColor = 0xff404040;
    private int issueColor = 0xffeeebdb;
    private int baseScaleFactor = 2;
    /**
     * The default number of issues is 200 when SysInfo.packageName equals either of the two listed
     * package names, and 30 otherwise; setIssueAmount can replace it.
     */
    private int issueAmount = "com.pelmebex.n11x5".equals(SysInfo.packageName) || "com.pelmebex.shishicai".equals(SysInfo.packageName) ? 200 :30;
    /**
     * These padding and stroke values are not multiplied by scale, so they stay the same pixel
     * size at every zoom level.
     */
    private float cellPadX = 2; // X基础间距
    private float cellPadY = 2; // Y基础间距
    private float ballStrokeWidth = 3; // 连线基础宽度
    private float strokeWidth = 3; // 空心球基础宽度
    private float baseCellWidth = 150;// 单元格基础宽度
    private float baseCellHeight = 50; // 单元格基础高度
    private float baseTextSize = 32; // 基础文字大小
    private float baseFlagHeight = 65;
    private float baseFlagWidth = 65;
    private float baseBadgeSize = 25; // 徽标基础大小
    private float baseBadgeOffsetY = 25; // 徽标基础Y偏移
    private float baseBadgeTextSize = 16; // 徽标文字基础大小
    private float scale = 1; // 布局缩放


    private static Lock lock = new ReentrantLock();

    /**
     * The null check happens before taking the lock, and construction happens inside it.
     */
    public static TrendConfig getInstance() {
        if (instance == null) {
            try {
                lock.lock();
                instance = new TrendConfig();
            } finally {
                lock.unlock();
            }
        }
        return instance;
    }

    public void setShowChonghao(boolean show) {
        showChonghao = show;
    }

    public boolean isShowChonghao() {
        return showChonghao;
    }
    /**
     * Only the seven keys listed here are handled; an unknown key, or the issue-amount and
     * scale-ratio keys, is silently ignored. A null key throws from key.equals.
     */
    public void setOption(String key, boolean value) {
        if (key.equals(TrendConfig.SHOW_MISS_KEY)) {
            TrendConfig.getInstance().setShowMiss(value);
        } else if (key.equals(TrendConfig.SHOW_CHONGHAO_KEY)) {
            TrendConfig.getInstance().setShowChonghao(value);
        } else if (key.equals(TrendConfig.SHOW_NUMSBAR_KEY)) {
            TrendConfig.getInstance().setShowNumsBar(value);
        } else if (key.equals(TrendConfig.SHOW_DATASTATISTICS_KEY)) {
            TrendConfig.getInstance().setShowDataStatistics(value);
        } else if (key.equals(TrendConfig.NEED_SCALE_KEY)) {
            TrendConfig.getInstance().setNeedScale(value);
        } else if (key.equals(TrendConfig.SHOW_N_KEY)) {
            TrendConfig.getInstance().setShowN(value);
        } else if (key.equals(TrendConfig.SUPPORT_HORIZONTAL_KEY)) {
            TrendConfig.getInstance().setSupportHorizontal(value);
        }
    }

    public static String ISSUE_AMOUNT_KEY = "trend_issue_amount";
    public static String NEED_SCALE_KEY = "trend__need_scale";
    public static String SHOW_N_KEY = "trend__showN";
    public static String SUPPORT_HORIZONTAL_KEY = "trend_support_horizontal";
    public static String SHOW_MISS_KEY = "trend_show_miss";
    public static String SHOW_DATASTATISTICS_KEY = "trend_show_datastatistics";
    public static String SCALE_RATIO_KEY = "trend_scale_ratio";
    public static String SHOW_NUMSBAR_KEY = "trend_show_numsbar";
    public static String SHOW_CHONGHAO_KEY = "trend_show_chonghao";


    public boolean isShowMiss() {
        return showMiss;
    }

    public boolean isShowNumsBar() {
        return showNumsBar;
    }

    public void setShowNumsBar(boolean showNumsBar) {
        this.showNumsBar = showNumsBar;
    }

    public void setShowMiss(boolean showMiss) {
        this.showMiss = showMiss;
    }


    public boolean isNeedScale() {
        return needScale;
    }

    public void setNeedScale(boolean needScale) {
        this.needScale = needScale;
    }

    public boolean isShowN() {
        return showN;
    }

    public boolean isSupportHorizontal() {
        return supportHorizontal;
    }

    public void setShowN(boolean showN) {
        this.showN = showN;
    }

    public void setSupportHorizontal(boolean supportHorizontal) {
        this.supportHorizontal = supportHorizontal;
    }

    public void setIssueAmount(int amount) {
        this.issueAmount = amount;
    }

    public int getIssueAmount() {
        return issueAmount;
    }

    /**
     * Clamps to [0.3, 2.25]: 3 becomes 2.25 and 0.1 becomes 0.3. Every size getter below
     * multiplies by this value.
     */
    public void setScale(float scale) {
        if (scale <= 0.3f)
            scale = 0.3f;
        else if (scale >= 2.25f)
            scale = 2.25f;
        this.scale = scale;
    }

    public float getScale() {
        return scale;
    }

    public void setShowDataStatistics(boolean showDataStatistics) {
        this.showDataStatistics = showDataStatistics;
    }

    public boolean isShowDataStatistics() {
        return showDataStatistics;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public boolean isShowCounter() {
        return showCounter;
    }

    public int getIssueColor() {
        return issueColor;
    }

    public int getMarkColor() {
        return markColor;
    }

    /**
     * Cell width and height are scaled by the layout scale: at scale 1.5 the cell is 225 by 75.
     */
    public float getCellWidth() {
        return baseCellWidth * scale;
    }

    public float getCellHeight() {
        return baseCellHeight * scale;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public boolean isShowMarks() {
        return showMarks;
    }

    /**
     * Doubles the scale and clamps the result to [0.5, 2]. Scale 1 gives 2, and scale 0.3 gives
     * 0.6; since scale is at least 0.3, the 0.5 floor is never hit.
     */
    public float getClampedRatio() {
        float ratio = baseScaleFactor * scale;
        if (ratio < 0.5f)
            ratio = 0.5f;
        if (ratio > 2)
            ratio = 2;
        return ratio;
    }

    public float getBallStrokeWidth() {
        return ballStrokeWidth;
    }

    public float getCellPadY() {
        return cellPadY;
    }

    public float getCellPadX() {
        return cellPadX;
    }

    public int getGridColor() {
        return gridColor;
    }

    public int getDefaultTextColor() {
        return defaultTextColor;
    }

    public int getOddRowColor() {
        return oddRowColor;
    }

    public int getEvenRowColor() {
        return evenRowColor;
    }

    public int getDimTextColor() {
        return dimTextColor;
    }

    public int getOutlineColor() {
        return outlineColor;
    }

    public float getTextSize() {
        return baseTextSize * scale;
    }

    /**
     * Truncated to int, so scale 1.5 gives 7, not 7.5; measure adds this once per comma-separated
     * piece.
     */
    public int getLineHeight() {
        return (int) (lineSpacing * scale);
    }

    public float getFlagHeight() {
        return baseFlagHeight * scale;
    }

    public float getFlagWidth() {
        return baseFlagWidth * scale;
    }

    public float getBadgeSize() {
        return baseBadgeSize * scale;
    }

    public float getBadgeOffsetY() {
        return baseBadgeOffsetY * scale;
    }

    public float getBadgeTextSize() {
        return baseBadgeTextSize * scale;
    }

    public int getBadgeColor() {
        return badgeColor;
    }

    public int getBadgeTextColor() {
        return badgeTextColor;
    }

    /**
     * Also truncated: at scale 1.5 the padding is 30, and at 0.3 it is 6. Cells use it on both
     * sides of their text.
     */
    public int getTextPaddingX() {
        return (int) (textPadding * scale);
    }


}
