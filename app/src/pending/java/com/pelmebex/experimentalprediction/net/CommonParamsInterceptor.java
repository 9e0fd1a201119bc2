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

        Request.Builder requestBuilder = chain.a().f();

        // Session values are passed only when a user is signed in; the rest go on every request.
        if (User.getCurrent() != null) {
            requestBuilder.b("sid", User.getCurrent().sessionId)
                    .b("i", User.getCurrent().userId);
        }

        return chain.proceed(requestBuilder
                .b("d", SysInfo.emptyPrefix)
                .b("p", "android")
                .b("v", SysInfo.version)
                .b("n", SysInfo.appFlag)
                .b("tr", RequestUtil.getTr())
                .a());
    }
}
