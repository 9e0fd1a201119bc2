package com.pelmebex.core.base.glidemodule;

/**
 * An image address for Glide; loaded through the UrlLoader registered for UrlModel.
 */
public class ImageModel extends UrlModel {

    public ImageModel(String url) {
        super(url);
    }
}
