package com.pelmebex.push.processor;

/**
 * 个推服务。The service the Getui SDK runs in (ActivityBase hands it to com.igexin.sdk.PushManager.initialize);
 * the SDK does the work.
 */
public class CustomerPushService extends com.igexin.sdk.PushService {
}
