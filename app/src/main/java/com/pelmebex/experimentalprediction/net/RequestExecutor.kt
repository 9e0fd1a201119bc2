/*
 * Runs RxJava requests off the main thread and tracks each by a RequestType. Each request method
 * subscribes on the io scheduler and delivers on the Android main thread. On subscription it calls
 * onStart and marks the type LOADING, then sends the outcome through shared success or error
 * handlers that update the status map and call back. Subscriptions stay in one CompositeDisposable
 * until dispose; getStatus reports the latest status.
 */
package com.pelmebex.experimentalprediction.net

import android.os.Build
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.SingleTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.ConcurrentHashMap

class RequestExecutor {

    private val disposables = CompositeDisposable()
    /**
     * An entry exists only once notifyStart has stored LOADING; TYPE_NONE never gets one.
     */
    private val statuses = ConcurrentHashMap<RequestType, Status>()

    fun dispose() {
        if (!disposables.isDisposed) {
            // A disposed CompositeDisposable disposes anything added later at once, so this
            // executor cannot start new requests after this.
            disposables.dispose()
        }
    }

    private fun <T> schedulerTransformer(): SingleTransformer<T, T> {
        // One shared instance is cast to the caller's type; this works because the transformer
        // changes only schedulers, never elements.
        return SchedulerTransformer.instance as SingleTransformer<T, T>
    }

    private class SchedulerTransformer<Upstream, Downstream>: SingleTransformer<Upstream, Downstream> {

        companion object {
            val instance = SchedulerTransformer<Any, Any>()
        }

        override fun apply(upstream: Single<Upstream>): SingleSource<Downstream> {
            return upstream.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()) as SingleSource<Downstream>
        }
    }

    /**
     * Each item a Flowable emits passes through the success handler, so the status and cache
     * update once per item.
     */
    fun <T> requestFlowable(flowable: Flowable<T>, requestType: RequestType,
                            resultListener: ResultListener,
                            success: (T) -> Unit) {

        val request = flowable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    notifyStart(resultListener, requestType)
                }
        disposables.add(request.subscribe(
                ActionConsumer(createSuccessHandler(requestType, success)),
                ActionConsumer(createErrorHandler(resultListener, requestType))
        ))
    }

    fun <T> requestSingle(single: Single<T>, requestType: RequestType, resultListener: ResultListener,
                          success: (T) -> Unit) {
        val request = single.compose(schedulerTransformer())
                .doOnSubscribe {
                    notifyStart(resultListener, requestType)
                }
        disposables.add(request.subscribe(
                ActionConsumer(createSuccessHandler(requestType, success)),
                ActionConsumer(createErrorHandler(resultListener, requestType))
        ))
    }

    fun requestCompletable(completable: Completable, requestType: RequestType, resultListener: ResultListener,
                           success: () -> Unit) {
        val request = completable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    notifyStart(resultListener, requestType)
                }
        disposables.add(request.subscribe({
                    // replace updates only an existing entry, and a completion stores nothing in
                    // ResultCache.
                    statuses.replace(requestType, Status.SUCCESS)
                    success.invoke()
                },
                ActionConsumer(createErrorHandler(resultListener, requestType))

        ))
    }

    private fun notifyStart(resultListener: ResultListener, requestType: RequestType) {
        resultListener.onStart(requestType)
        // TYPE_NONE is never stored, so getStatus keeps returning IDLE for it.
        if (requestType != RequestType.TYPE_NONE) {
            statuses[requestType] = Status.LOADING
        }
    }

    private fun createErrorHandler(resultListener: ResultListener, requestType: RequestType): (Throwable) -> Unit {
        return {
            // replace leaves a missing entry missing, so untracked types stay IDLE after an error.
            statuses.replace(requestType, Status.ERROR)
            // A message of exactly "60000" is reported as TYPE_LOGIN_OUT with an empty message; a
            // null message falls back to the default text.
            if ("60000" == it.message) {
                resultListener.onError(RequestType.TYPE_LOGIN_OUT, "")
            } else {
                resultListener.onError(requestType, it.message?:"未知错误")
            }
        }
    }

    private fun <T> createSuccessHandler(requestType: RequestType, success: (T) -> Unit): (T) -> Unit {
        return { t: T ->
            val status: Status
            // Only an empty list counts as EMPTY_SUCCESS and skips the cache; null and non-list
            // values count as SUCCESS.
            if (t is List<*> && t.isEmpty()) {
                status = Status.EMPTY_SUCCESS
            } else {
                status = Status.SUCCESS
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                    // The value is cached under its request type before the status changes and
                    // before the success callback runs.
                    ResultCache.cache.put(requestType, t as Any?)
                }
            }
            statuses.replace(requestType, status)
            success.invoke(t)
        }
    }

    fun getStatus(requestType: RequestType): Status {
        // Types never started report IDLE.
        return statuses[requestType]?:Status.IDLE
    }
}
