package com.pelmebex.kaijiangqixingcai;

/**
 * One favourite rule-finder result, as stored in the intelligence_fav table: the rule that found
 * it, the group's hit numbers (result), the draw of its issue once known (open), the position of
 * the group in its result list (favIndex) and the file holding the whole result (path).
 */
public class ChangtiaoRuleResult {
    public int id;
    public String lotteryKey;
    public String position;
    public String regularity;
    public String groupContains;
    public String times;
    public String interval;
    public String hit;
    public String span;
    public String numCount;
    public String resultCount;
    public String positionValue;
    public String regularityValue;
    public int favIndex;
    public String info;
    public String issue;
    public String open;
    public String result;
    public String path;
    /** Milliseconds; the list sorts by it. */
    public long createTime;
    public String remark;
}
