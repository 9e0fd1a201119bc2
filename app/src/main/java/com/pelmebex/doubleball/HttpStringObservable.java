/*
 * Runs its network request synchronously inside subscribeActual, on whatever thread subscribes. A
 * fetched body is stored in the cache and then emitted. When fetching throws, the cached body
 * stands in, and only an empty cache turns the failure into onError. Unless the observer has
 * disposed, it gets one onNext and onComplete, or one onError.
 */
package com.pelmebex.doubleball;

import android.text.TextUtils;

import com.pelmebex.common.DoubleBallApplication;
import com.pelmebex.core.datahandler.ApiUrlBuilder;
import com.pelmebex.core.util.CacheUtils;
import com.pelmebex.core.util.CommonUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

/**
 * Emits the reply text of one API call (GET for method 0, POST otherwise), with the key and value
 * pairs as parameters. The last good reply is kept under cacheKey and emitted when the network
 * fails.
 */
public class HttpStringObservable extends Observable<String> {
    private final String cacheKey;
    private final String path;
    private final int method;
    private final String[] params;

    public HttpStringObservable(String cacheKey, String path, int method, String... params) {
        this.cacheKey = cacheKey;
        this.path = path;
        this.method = method;
        this.params = params;
    }

    @Override
    protected void subscribeActual(Observer<? super String> observer) {
        // This Disposable only lets emissions be skipped once the observer disposes; it does not
        // stop a request that is already running.
        Disposable d = Disposables.empty();
        observer.onSubscribe(d);
        String body;
        try {
            body = fetch();
            CacheUtils.putCacheString(DoubleBallApplication.getInstance(), cacheKey, body);
        } catch (Exception e) {
            // Any exception, including the non-2xx one thrown by fetch, falls back to the last
            // cached reply.
            body = CacheUtils.getCacheString(DoubleBallApplication.getInstance(), cacheKey);
            if (TextUtils.isEmpty(body)) {
                if (!d.isDisposed())
                    observer.onError(e);
                return;
            }
        }
        if (!d.isDisposed()) {
            observer.onNext(body);
            observer.onComplete();
        }
    }

    private String fetch() throws Exception {
        String url = ApiUrlBuilder.getInstance().secureApiUrl(path);
        String form = CommonUtils.encodeForm(CommonUtils.mapOf(params));
        // For GET the encoded form is appended to the URL, joined with & when the URL already has
        // a query and with ? otherwise.
        if (method == 0 && !TextUtils.isEmpty(form))
            url += (url.contains("?") ? "&" : "?") + form;
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (method != 0) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = conn.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            // Integer division keeps only the status class, so 200 to 299 pass, while 404 gives 4
            // and throws.
            if (conn.getResponseCode() / 100 != 2)
                throw new java.io.IOException("HTTP " + conn.getResponseCode());
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) > 0)
                buf.write(b, 0, n);
            in.close();
            return buf.toString("UTF-8");
        } finally {
            // Runs on success and failure alike, so the connection is released either way.
            conn.disconnect();
        }
    }
}
