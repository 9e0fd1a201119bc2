package com.pelmebex.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * 持有全局的Volley请求队列
 */
public class HttpInitializer {
	private static final HttpInitializer instance = new HttpInitializer();

	private RequestQueue requestQueue;
	private ImageLoader imageLoader;

	private HttpInitializer() {
	}

	public static HttpInitializer getInstance() {
		return instance;
	}

	public void init(Context context) {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(context.getApplicationContext());
		}
	}

	public RequestQueue getRequestQueue() {
		return requestQueue;
	}

	/** The loader NetworkImageView pictures go through: the global queue and a memory cache of 20 pictures. */
	public ImageLoader getImageLoader() {
		if (imageLoader == null) {
			imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
				private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);

				@Override
				public Bitmap getBitmap(String url) {
					return cache.get(url);
				}

				@Override
				public void putBitmap(String url, Bitmap bitmap) {
					cache.put(url, bitmap);
				}
			});
		}
		return imageLoader;
	}

	public void addRequest(Request<?> request) {
		requestQueue.add(request);
	}

	public void addRequestWithTag(Request<?> request, String tag) {
		request.setTag(tag);
		requestQueue.add(request);
	}

	public void cancelRequests(String tag) {
		requestQueue.cancelAll(tag);
	}
}
