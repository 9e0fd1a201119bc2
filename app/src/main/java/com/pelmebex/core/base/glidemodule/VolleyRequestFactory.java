package com.pelmebex.core.base.glidemodule;

import com.android.volley.Request;

import java.io.InputStream;
import java.util.Map;

/**
 * Builds the Volley request that VolleyStreamFetcher sends for a URL.
 */
public interface VolleyRequestFactory {
    Request<byte[]> create(String url, VolleyRequestFuture<InputStream> listener, Request.Priority priority,
            Map<String, String> headers);
}
