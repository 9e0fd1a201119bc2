/*
 * Turns Volley's callbacks into a blocking result. onResponse or onErrorResponse stores the
 * outcome and wakes any waiters, doGet waits on the same monitor, and cancel marks the future and
 * cancels the request. setRequest may come before or after cancel, and either order ends with the
 * request cancelled.
 */
package com.pelmebex.core.base.glidemodule;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A Future that a Volley request completes: get() blocks until the response or the error
 * arrives. Cancelling it cancels the request.
 */
public class VolleyRequestFuture<T> implements Future<T>, Response.Listener<T>, Response.ErrorListener {

    private Request<?> request;
    private boolean resultReceived;
    private boolean cancelled;
    private T result;
    private VolleyError exception;

    public static <E> VolleyRequestFuture<E> newFuture() {
        return new VolleyRequestFuture<E>();
    }

    public synchronized void setRequest(Request<?> request) {
        this.request = request;
        // A cancel that came before the request was attached is applied now.
        if (cancelled && request != null) {
            request.cancel();
        }
    }

    @Override
    public synchronized boolean cancel(boolean mayInterruptIfRunning) {
        // A finished future can't be cancelled, so this returns false.
        if (isDone()) {
            return false;
        }
        cancelled = true;
        if (request != null) {
            request.cancel();
        }
        notifyAll();
        return true;
    }

    @Override
    public T get() throws InterruptedException, ExecutionException {
        try {
            return doGet(null);
        } catch (TimeoutException e) {
            // Without a timeout, doGet waits until an outcome is set, so it can't end in a
            // TimeoutException.
            throw new AssertionError(e);
        }
    }

    @Override
    public T get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        // A timeout of 0 or less checks once without waiting.
        return doGet(TimeUnit.MILLISECONDS.convert(timeout, unit));
    }

    /**
     * Outcomes are checked in order: error first, then result, then cancel; it waits only if none
     * is set yet.
     */
    private synchronized T doGet(Long timeoutMs) throws InterruptedException, ExecutionException, TimeoutException {
        if (exception != null) {
            throw new ExecutionException(exception);
        }
        if (resultReceived) {
            return result;
        }
        if (cancelled) {
            throw new InterruptedException("cancelled");
        }
        if (timeoutMs == null) {
            while (!isDone()) {
                wait(0);
            }
        } else if (timeoutMs > 0) {
            // One timed wait; if it ends without an outcome, a TimeoutException follows.
            wait(timeoutMs);
        }
        if (exception != null) {
            throw new ExecutionException(exception);
        }
        if (cancelled) {
            throw new InterruptedException("cancelled");
        }
        if (!resultReceived) {
            throw new TimeoutException();
        }
        return result;
    }

    @Override
    public synchronized boolean isCancelled() {
        return cancelled;
    }

    @Override
    public synchronized boolean isDone() {
        // Done means any outcome: a response, an error or a cancel.
        return resultReceived || exception != null || cancelled;
    }

    @Override
    public synchronized void onResponse(T response) {
        resultReceived = true;
        result = response;
        notifyAll();
    }

    @Override
    public synchronized void onErrorResponse(VolleyError error) {
        exception = error;
        notifyAll();
    }
}
