/*
 * Callback that receives an int type tag and any number of values of type T.
 */
package com.pelmebex.experimentalprediction;

public interface VarargConsumer<T> {
    void accept(int type, T... args);
}
