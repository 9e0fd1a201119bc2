/*
 * Plain data holder for one account change, filled and read only through its getters and setters,
 * which store and return values with no checks or conversion.
 */
package com.pelmebex.common.model;

/**
 * One change of a coin or points account: the balance before and after, and what it was for.
 */
public class AccountHistoryModel {
    private String title;
    private String detail;
    private long time;
    /**
     * Both amounts are doubles, so sums or differences of them can carry binary rounding error,
     * e.g. 0.1 + 0.2 gives 0.30000000000000004.
     */
    private double previousAmount;
    private double currentAmount;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public double getPreviousAmount() {
        return previousAmount;
    }

    public void setPreviousAmount(double previousAmount) {
        this.previousAmount = previousAmount;
    }

    public double getCurrentAmount() {
        return currentAmount;
    }

    public void setCurrentAmount(double currentAmount) {
        this.currentAmount = currentAmount;
    }
}
