package com.pelmebex.common.model;

import java.io.Serializable;

/**
 * A picked ball: its number text, type 1 red or 2 blue, and whether it is a special number.
 */
public class Ball implements Serializable {
    public String value;
    public int type;
    public boolean isSpecialNums;

    public Ball() {
    }

    public Ball(String value, int type, boolean isSpecialNums) {
        this.value = value;
        this.type = type;
        this.isSpecialNums = isSpecialNums;
    }
}
