/*
 * Plugs Volley into Glide's loading of GlideUrl models. The first Factory ever constructed creates
 * one process-wide request queue on the application context, and every loader built after that
 * shares it. Each getResourceFetcher call wraps that queue and the URL in a new
 * VolleyStreamFetcher with its default factory. The requested width and height are ignored.
 */
package com.pelmebex.core.base.glidemodule;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;

import java.io.InputStream;

/**
 * Loads GlideUrls through one Volley request queue.
 */
public class VolleyUrlLoader implements ModelLoader<GlideUrl, InputStream> {

    private final RequestQueue requestQueue;

    public VolleyUrlLoader(RequestQueue requestQueue) {
        this.requestQueue = requestQueue;
    }

    @Override
    public DataFetcher<InputStream> getResourceFetcher(GlideUrl model, int width, int height) {
        return new VolleyStreamFetcher(requestQueue, model, null, VolleyStreamFetcher.DEFAULT_FACTORY);
    }

    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {

        /**
         * Static, so all Factory instances hand out the same queue; it is only written inside the
         * class-locked block below.
         */
        private static RequestQueue internalQueue;
        private final RequestQueue requestQueue;

        public Factory(Context context) {
            // Locking on the class stops two factories built at once from each creating a queue.
            // The application context keeps the queue from holding on to an Activity.
            synchronized (Factory.class) {
                if (internalQueue == null) {
                    internalQueue = Volley.newRequestQueue(context.getApplicationContext());
                }
            }
            requestQueue = internalQueue;
        }

        @Override
        public ModelLoader<GlideUrl, InputStream> build(Context context, GenericLoaderFactory factories) {
            return new VolleyUrlLoader(requestQueue);
        }

        /**
         * Nothing to release, since the static queue is never cleared here.
         */
        @Override
        public void teardown() {
        }
    }
}
