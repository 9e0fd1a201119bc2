/*
 * Adds identifying headers to each outgoing OkHttp request, then passes the rebuilt request down
 * the chain. Session id and user id go out only when User.getCurrent() is non-null. Device id,
 * platform, version name, app flag and a RequestUtil trace token are added on every request.
 */
package com.pelmebex.experimentalprediction.net;

import com.pelmebex.core.domain.User;
import com.pelmebex.core.util.RequestUtil;
import com.pelmebex.core.util.SysInfo;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class CommonParamsInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {

        // header() replaces any header of the same name already on the request, so these values
        // override ones set by the caller.
        Request.Builder requestBuilder = chain.request().newBuilder();

        // Session values are passed only when a user is signed in; the rest go on every request.
        if (User.getCurrent() != null) {
            requestBuilder.header("sid", User.getCurrent().sessionId)
                    .header("i", User.getCurrent().id);
        }

        return chain.proceed(requestBuilder
                .header("d", SysInfo.clientDeviceId)
                .header("p", "android")
                .header("v", SysInfo.versionName)
                .header("n", SysInfo.appFlag)
                .header("tr", RequestUtil.getTraceToken())
                .build());
    }
}
