// Stand-in for Glide's load.engine.DiskCacheStrategy with its constants.
package com.bumptech.glide.load.engine;

public class DiskCacheStrategy {

    /** NONE: nothing is written to the disk cache. */
    public static final DiskCacheStrategy NONE = new DiskCacheStrategy(false, false);
    /** ALL: fetched data and decoded images are cached. */
    public static final DiskCacheStrategy ALL = new DiskCacheStrategy(true, true);
    /** DATA: only fetched data is cached. */
    public static final DiskCacheStrategy DATA = new DiskCacheStrategy(true, false);
    /** RESOURCE: only decoded images are cached. */
    public static final DiskCacheStrategy RESOURCE = new DiskCacheStrategy(false, true);
    /** AUTOMATIC: fetched (remote) data is cached. */
    public static final DiskCacheStrategy AUTOMATIC = new DiskCacheStrategy(true, false);

    private final boolean dataCacheable;
    private final boolean resourceCacheable;

    protected DiskCacheStrategy(boolean dataCacheable, boolean resourceCacheable) {
        this.dataCacheable = dataCacheable;
        this.resourceCacheable = resourceCacheable;
    }

    /**
     * Takes no DataSource, unlike Glide, whose AUTOMATIC answers by source.
     */
    public boolean isDataCacheable() {
        return dataCacheable;
    }

    public boolean isResourceCacheable() {
        return resourceCacheable;
    }
}
