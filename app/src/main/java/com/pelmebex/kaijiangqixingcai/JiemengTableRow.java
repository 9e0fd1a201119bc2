package com.pelmebex.kaijiangqixingcai;

/**
 * One row of the dream number table: the issue, its draw time and numbers, and the two dream words
 * the numbers stand for.
 */
public class JiemengTableRow {
    private String issue;
    private long openTime;
    private String numbers;
    private String firstText;
    private String secondText;

    public String getIssue() {
        return issue;
    }

    public void setIssue(String issue) {
        this.issue = issue;
    }

    public long getOpenTime() {
        return openTime;
    }

    public void setOpenTime(long openTime) {
        this.openTime = openTime;
    }

    public String getNumbers() {
        return numbers;
    }

    public void setNumbers(String numbers) {
        this.numbers = numbers;
    }

    public String getFirstText() {
        return firstText;
    }

    public void setFirstText(String firstText) {
        this.firstText = firstText;
    }

    public String getSecondText() {
        return secondText;
    }

    public void setSecondText(String secondText) {
        this.secondText = secondText;
    }
}
