// Stand-in for Glide's load.engine.DiskCacheStrategy with its obfuscated constants (a..e); load.b.q is the same class under its short name.
package com.bumptech.glide.load.engine;

public class DiskCacheStrategy {

    /** NONE: nothing is written to the disk cache. */
    public static final DiskCacheStrategy a = new DiskCacheStrategy(false, false);
    public static final DiskCacheStrategy NONE = a;
    /** ALL: fetched data and decoded images are cached. */
    public static final DiskCacheStrategy b = new DiskCacheStrategy(true, true);
    /** DATA: only fetched data is cached. */
    public static final DiskCacheStrategy c = new DiskCacheStrategy(true, false);
    /** RESOURCE: only decoded images are cached. */
    public static final DiskCacheStrategy d = new DiskCacheStrategy(false, true);
    /** AUTOMATIC: fetched (remote) data is cached. */
    public static final DiskCacheStrategy e = new DiskCacheStrategy(true, false);

    private final boolean dataCacheable;
    private final boolean resourceCacheable;

    protected DiskCacheStrategy(boolean dataCacheable, boolean resourceCacheable) {
        this.dataCacheable = dataCacheable;
        this.resourceCacheable = resourceCacheable;
    }

    public boolean isDataCacheable() {
        return dataCacheable;
    }

    public boolean isResourceCacheable() {
        return resourceCacheable;
    }
}
