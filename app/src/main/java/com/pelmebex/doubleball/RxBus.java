package com.pelmebex.doubleball;

import com.jakewharton.rxrelay2.PublishRelay;
import com.jakewharton.rxrelay2.Relay;

import io.reactivex.Observable;

/**
 * App-wide event bus: post any object, listen for one type of them.
 */
public class RxBus {
    private static final RxBus instance = new RxBus();
    private final Relay<Object> bus = PublishRelay.create().toSerialized();

    public static RxBus getInstance() {
        return instance;
    }

    public void post(Object event) {
        bus.accept(event);
    }

    public <T> Observable<T> toObservable(Class<T> eventType) {
        return bus.ofType(eventType);
    }
}
