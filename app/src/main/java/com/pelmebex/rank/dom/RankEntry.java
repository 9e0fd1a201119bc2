/*
 * Holds one row of a rank list as plain public fields. user starts as an empty RankUser, so
 * readers such as getView can use its fields without a null check.
 */
package com.pelmebex.rank.dom;

/**
 * One row of an expert rank list.
 */
public class RankEntry {
    public int rank;
    public int rankChange;
    public double price;
    public int purchased;
    public int viewCount;
    public int winStreak;
    public int streak;
    public int predictId;
    public String recentResult;
    public String summary;
    public String detail;
    public RankUser user = new RankUser();

    public static class RankUser {
        public String id;
        public String name;
        public String nickname;
        public String avatar;
    }
}
