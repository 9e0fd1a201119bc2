package com.pelmebex.core.base.glidemodule;

/**
 * An image address for Glide; loaded through the UrlLoader registered for UrlModel.
 */
public class LocalImageModel extends ImageModel {

    public LocalImageModel(String url) {
        super(url);
    }
}
