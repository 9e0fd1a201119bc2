/*
 * Single-method contract that turns a raw response body into the object passed on to callers.
 */
package com.pelmebex.core.datahandler;

/**
 * 把响应内容(文本/字节/JSON)转换为领域对象, 在网络线程执行
 */
public interface ResponseParser {
	Object parse(Object obj) throws Exception;
}
