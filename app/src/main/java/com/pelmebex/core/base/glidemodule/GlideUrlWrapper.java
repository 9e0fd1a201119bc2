package com.pelmebex.core.base.glidemodule;

import com.bumptech.glide.load.model.GlideUrl;

/**
 * An image url handed to Glide as a GlideUrl, so that it goes through the loader registered for
 * GlideUrl (GlideModuleConfig) and is cached under the url.
 */
public class GlideUrlWrapper extends GlideUrl {

    public GlideUrlWrapper(String url) {
        super(url);
    }
}
