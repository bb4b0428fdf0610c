// Stand-in for Glide's DiskCacheStrategy under its obfuscated name load.b.q: its constants q.b/c/d/e are DiskCacheStrategy's.
package com.bumptech.glide.load.b;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public abstract class q extends DiskCacheStrategy {

    private q() {
        super(false, false);
    }
}
