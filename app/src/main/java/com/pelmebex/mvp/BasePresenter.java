package com.pelmebex.mvp;

/**
 * A presenter bound to one view (or listener) at a time.
 */
public interface BasePresenter<V> {
    void attachView(V view);

    void detachView();
}
