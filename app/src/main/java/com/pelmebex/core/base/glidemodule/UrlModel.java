/*
 * Holds an image address and bases equality and hash code on it, so two models with the same
 * address, null included, match as keys.
 */
package com.pelmebex.core.base.glidemodule;

/**
 * An image address for Glide, loaded through UrlLoader.
 */
public class UrlModel {

    private final String url;

    public UrlModel(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public boolean equals(Object o) {
        // Any UrlModel or subclass with the same url counts as equal; the subclass is not
        // compared.
        return o instanceof UrlModel && (url == null ? ((UrlModel) o).url == null : url.equals(((UrlModel) o).url));
    }

    @Override
    public int hashCode() {
        return url == null ? 0 : url.hashCode();
    }

    @Override
    public String toString() {
        return url;
    }
}
