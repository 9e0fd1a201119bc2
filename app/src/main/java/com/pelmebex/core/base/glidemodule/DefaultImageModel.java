package com.pelmebex.core.base.glidemodule;

/**
 * The picture address as the server gave it.
 */
public class DefaultImageModel extends BaseImageModel {

    public DefaultImageModel(String url) {
        super(url);
    }
}
