// Stand-in for Glide's manager.Lifecycle: only a constructor parameter type of RequestManager here (the stand-in does not follow lifecycles).
package com.bumptech.glide.manager;

public interface Lifecycle {
}
