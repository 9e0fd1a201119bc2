/*
 * Delivers a data event as an integer code plus any arguments.
 */
package com.pelmebex.core.callback;

/**
 * 数据事件回调
 */
public interface DataCallback {
	void onEvent(int code, Object... args);
}
