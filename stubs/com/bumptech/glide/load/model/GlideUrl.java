// Stand-in for Glide's GlideUrl: an image URL, the model the registered URL loader fetches.
package com.bumptech.glide.load.model;

public class GlideUrl {

    private final String url;

    public GlideUrl(String url) {
        this.url = url;
    }

    public String toStringUrl() {
        // Returns the URL unescaped, unlike Glide, which escapes unsafe characters.
        return url;
    }

    @Override
    public String toString() {
        return url;
    }
}
