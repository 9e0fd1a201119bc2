/*
 * Wraps one mutable int so it can be changed by reference.
 */
package com.pelmebex.experimentalprediction;

public class IntValueHolder {
    public int value;

    public IntValueHolder(int value) {
        this.value = value;
    }
}
