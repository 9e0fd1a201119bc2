package com.pelmebex.core.base.glidemodule;

/**
 * A picture address for Glide; it loads through UrlLoader like any UrlModel.
 */
public class BaseImageModel extends UrlModel {

    public BaseImageModel(String url) {
        super(url);
    }
}
