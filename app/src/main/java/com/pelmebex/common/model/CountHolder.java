/*
 * Holds one mutable int count, which stays zero until set.
 */
package com.pelmebex.common.model;

public class CountHolder {
    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
