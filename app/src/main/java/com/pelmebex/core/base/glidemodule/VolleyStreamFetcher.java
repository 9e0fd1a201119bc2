/*
 * Fetches an image for Glide over Volley and returns it as a stream. loadData builds a GET request
 * through the request factory, adds it to the queue, hands the queued request to the future, and
 * blocks on the future. When Volley delivers the response bytes, VolleyByteRequest wraps them in a
 * ByteArrayInputStream and passes them to the future, which releases the waiting Glide thread. The
 * same future is also the request's error listener, and cancel() goes through it.
 */
package com.pelmebex.core.base.glidemodule;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ExecutionException;

public class VolleyStreamFetcher implements DataFetcher<InputStream> {
    /**
     * The default factory creates the plain GET request defined below. Callers can pass another
     * factory to change how requests are built.
     */
    public static final VolleyRequestFactory DEFAULT_FACTORY = new VolleyRequestFactory() {
        @Override
        public Request<byte[]> create(String url, VolleyRequestFuture<InputStream> listener, Request.Priority priority, Map<String, String> headers) {
            return new VolleyByteRequest(url, listener, priority, headers);
        }
    };
    private final RequestQueue requestQueue;
    private final GlideUrl model;
    private final VolleyRequestFactory requestFactory;
    private VolleyRequestFuture<InputStream> future;

    public VolleyStreamFetcher(RequestQueue requestQueue, GlideUrl model, VolleyRequestFuture<InputStream> future, VolleyRequestFactory requestFactory) {
        this.requestQueue = requestQueue;
        this.model = model;
        this.requestFactory = requestFactory;
        this.future = future;

        // A null future is replaced with a fresh one from newFuture, so loadData and cancel always
        // have one to use.
        if (future == null) {
            this.future = VolleyRequestFuture.newFuture();
        }
    }

    @Override
    public InputStream loadData(com.bumptech.glide.Priority priority) throws InterruptedException, ExecutionException {
        String url = model.toStringUrl();
        Request<?> request = requestFactory.create(url, future, toVolleyPriority(priority), model.getHeaders());
        // The future gets the queued request before get() is called, which lets a later cancel
        // reach the request in the queue.
        future.setRequest(requestQueue.add(request));
        // This blocks the calling thread until the future is completed with the stream or an
        // error. An error comes out as ExecutionException, and an interrupt as
        // InterruptedException.
        InputStream result = future.get();
        return result;
    }

    @Override
    public void cleanup() {
        // Empty
    }

    @Override
    public String getId() {
        // Glide's id for this fetch is the URL model's cache key, so equal URLs share cache
        // entries.
        return model.getCacheKey();
    }

    @Override
    public void cancel() {
        if (future != null) {
            future.cancel(true);
        }
    }

    /**
     * Maps Glide's priority to Volley's one-to-one. NORMAL and any value not listed fall through
     * to NORMAL.
     */
    private static Request.Priority toVolleyPriority(com.bumptech.glide.Priority priority) {
        switch (priority) {
            case IMMEDIATE:
                return Request.Priority.IMMEDIATE;
            case HIGH:
                return Request.Priority.HIGH;
            case LOW:
                return Request.Priority.LOW;
            case NORMAL:
            default:
                return Request.Priority.NORMAL;
        }
    }

    private static class VolleyByteRequest extends Request<byte[]> {
        private final VolleyRequestFuture<InputStream> listener;
        private final Priority priority;
        private final Map<String, String> headers;


        public VolleyByteRequest(String url, VolleyRequestFuture<InputStream> listener, Priority priority, Map<String, String> headers) {
            // The future is passed to the base Request as its error listener, so failures also end
            // the wait in loadData.
            super(Method.GET, url, listener);

            this.listener = listener;
            this.priority = priority;
            this.headers = headers;
        }

        @Override
        public Map<String, String> getHeaders() {
            return headers;
        }

        @Override
        public Priority getPriority() {
            return priority;
        }

        @Override
        protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
            // The raw body is kept as it is. The cache entry comes from the response headers, so
            // Volley's own cache follows the server's cache headers.
            return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
        }

        @Override
        protected void deliverResponse(byte[] response) {
            deliverBytes(response);
        }

        protected void deliverBytes(byte[] response) {
            InputStream stream = new ByteArrayInputStream(response);

            listener.onResponse(stream);
        }
    }
}
