// Stand-in for Glide's load.Key: a signature whose toString() becomes part of the cache key.
package com.bumptech.glide.load;

/**
 * Declares no updateDiskCacheKey, unlike Glide's Key, which requires it.
 */
public interface Key {
}
