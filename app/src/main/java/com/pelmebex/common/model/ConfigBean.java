/*
 * Data holder for a sign-in answer: top-level points, remaining days and next reward, plus three
 * nested objects for the tier reached, the per-tier reward entries and the prize. Every field is
 * reached only through getters and setters that store and return values with no checks, and each
 * nested object stays null until its setter is called, so readers must check getTierInfo,
 * getDrawDetail and getPrize before use.
 */
package com.pelmebex.common.model;

import java.util.List;

/**
 * The answer to a monthly sign-in: points won, the level reached, the days signed and the next reward.
 */
public class ConfigBean {
    private int points;
    private int remainingDays;
    private String nextReward;
    private TierInfo tierInfo;
    private DrawDetail drawDetail;
    private Prize prize;

    public int getPoints() {
        return points;
    }

    public void setPoints(int points) {
        this.points = points;
    }

    public int getRemainingDays() {
        return remainingDays;
    }

    public void setRemainingDays(int remainingDays) {
        this.remainingDays = remainingDays;
    }

    public String getNextReward() {
        return nextReward;
    }

    public void setNextReward(String nextReward) {
        this.nextReward = nextReward;
    }

    public TierInfo getTierInfo() {
        return tierInfo;
    }

    public void setTierInfo(TierInfo tierInfo) {
        this.tierInfo = tierInfo;
    }

    public DrawDetail getDrawDetail() {
        return drawDetail;
    }

    public void setDrawDetail(DrawDetail drawDetail) {
        this.drawDetail = drawDetail;
    }

    public Prize getPrize() {
        return prize;
    }

    public void setPrize(Prize prize) {
        this.prize = prize;
    }

    /**
     * The sign-in level reached.
     */
    public static class TierInfo {
        private int tier;
        private String tierTitle;

        public int getTier() {
            return tier;
        }

        public void setTier(int tier) {
            this.tier = tier;
        }

        public String getTierTitle() {
            return tierTitle;
        }

        public void setTierTitle(String tierTitle) {
            this.tierTitle = tierTitle;
        }
    }

    /**
     * The reward state of each sign-in tier.
     */
    public static class DrawDetail {
        /**
         * Null until set; the list passed to setEntries is stored itself, not copied, so later
         * changes to it show up here.
         */
        private List<Entry> entries;

        public List<Entry> getEntries() {
            return entries;
        }

        public void setEntries(List<Entry> entries) {
            this.entries = entries;
        }

        /**
         * 1 when the tier's reward is won.
         */
        public static class Entry {
            /**
             * An int rather than a boolean, so values other than 0 and 1 pass through unchanged.
             */
            private int number;

            public int getNumber() {
                return number;
            }

            public void setNumber(int number) {
                this.number = number;
            }
        }
    }

    /**
     * A prize won by signing in.
     */
    public static class Prize {
        private String text;
        /**
         * Held as a raw int; this class maps it to no named kinds.
         */
        private int type;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
