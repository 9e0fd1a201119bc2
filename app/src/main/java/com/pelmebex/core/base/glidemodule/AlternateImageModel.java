package com.pelmebex.core.base.glidemodule;

/**
 * The picture address for the other loader choice; it loads the same address as DefaultImageModel.
 */
public class AlternateImageModel extends BaseImageModel {

    public AlternateImageModel(String url) {
        super(url);
    }
}
