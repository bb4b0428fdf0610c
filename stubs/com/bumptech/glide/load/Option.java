// Stand-in for Glide's load.Option: the key type of RequestOptions.set (no option is defined here).
package com.bumptech.glide.load;

public final class Option<T> {

    /**
     * No Option can be made here, unlike Glide's Option.memory and Option.disk.
     */
    private Option() {
    }
}
