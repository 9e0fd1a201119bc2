package com.pelmebex.base;

/**
 * A presenter bound to one view while that view is alive.
 */
public interface BasePresenter<V> {
    void attachView(V view);

    void detachView();
}
