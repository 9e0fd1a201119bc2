package com.pelmebex.rank.dom;

/**
 * One rank category of a lottery: code is what the rank requests send, name is what the screens
 * show.
 */
public class RankInfo {
    public String code;
    public String name;

    public RankInfo() {
    }

    public RankInfo(String code, String name) {
        this.code = code;
        this.name = name;
    }
}
