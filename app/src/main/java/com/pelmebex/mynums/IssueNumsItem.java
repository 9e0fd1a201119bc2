package com.pelmebex.mynums;

/**
 * A row with an issue and its drawn numbers.
 */
public class IssueNumsItem {
    public String issue;
    public String nums;

    public IssueNumsItem(String issue, String nums) {
        this.issue = issue;
        this.nums = nums;
    }
}
