/*
 * Lets Glide load a UrlModel by its address. The factory builds a UrlLoader on top of whatever
 * loader Glide has for GlideUrl, and getUrl hands that loader the model's url.
 */
package com.pelmebex.core.base.glidemodule;

import android.content.Context;

import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader;

import java.io.InputStream;

/**
 * Loads a UrlModel as a GlideUrl, so it goes through the app's GlideUrl loader.
 */
public class UrlLoader extends BaseGlideUrlLoader<UrlModel> {

    public UrlLoader(ModelLoader<GlideUrl, InputStream> urlLoader) {
        super(urlLoader);
    }

    @Override
    protected String getUrl(UrlModel model, int width, int height) {
        // The requested size is not used; every size loads the same address.
        return model.getUrl();
    }

    public static class Factory implements ModelLoaderFactory<UrlModel, InputStream> {

        @Override
        public ModelLoader<UrlModel, InputStream> build(Context context, GenericLoaderFactory factories) {
            // Wraps the GlideUrl-to-InputStream loader that is registered when the factory builds.
            return new UrlLoader(factories.buildModelLoader(GlideUrl.class, InputStream.class));
        }

        @Override
        public void teardown() {
        }
    }
}
