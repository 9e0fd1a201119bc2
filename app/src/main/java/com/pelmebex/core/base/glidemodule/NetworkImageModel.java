package com.pelmebex.core.base.glidemodule;

/**
 * An image address for Glide; loaded through the UrlLoader registered for UrlModel.
 */
public class NetworkImageModel extends ImageModel {

    public NetworkImageModel(String url) {
        super(url);
    }
}
