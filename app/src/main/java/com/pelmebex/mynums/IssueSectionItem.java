package com.pelmebex.mynums;

/**
 * The heading of one issue's saved numbers: lottery name, issue, whether it is drawn (1) or not
 * (0), and whether all its numbers are checked.
 */
public class IssueSectionItem {
    public String name;
    public String issue;
    public int openStatus;
    public boolean checked;

    public IssueSectionItem(String name, String issue, int openStatus) {
        this.name = name;
        this.issue = issue;
        this.openStatus = openStatus;
    }
}
