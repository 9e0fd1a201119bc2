package com.pelmebex.common.link;

import com.pelmebex.common.model.SelectionNums;
import com.pelmebex.common.model.WeekDrawInfo;
import com.pelmebex.kaijiangqixingcai.filter.SelectionNumsLoader;

import java.util.ArrayList;

/**
 * Data that the app prepares once at start: the number-selection catalogue and the weekly draw
 * days of the lotteries (from the lottery config, cached or fetched at start).
 */
public class PreloadManager {
    private static final PreloadManager INSTANCE = new PreloadManager();

    private volatile ArrayList<WeekDrawInfo> weekDrawInfos = new ArrayList<WeekDrawInfo>();

    public static PreloadManager getInstance() {
        return INSTANCE;
    }

    /** Parses the selection catalogue ahead of its first use. */
    public void preload() {
        getSelectionNumsList();
    }

    public ArrayList<SelectionNums> getSelectionNumsList() {
        return SelectionNumsLoader.getInstance().getSelectionNums();
    }

    public ArrayList<WeekDrawInfo> getWeekDrawInfos() {
        return weekDrawInfos;
    }

    public void setWeekDrawInfos(ArrayList<WeekDrawInfo> weekDrawInfos) {
        this.weekDrawInfos = weekDrawInfos;
    }
}
