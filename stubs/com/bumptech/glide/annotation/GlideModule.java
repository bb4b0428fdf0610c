// Stand-in for Glide's @GlideModule: marks the app's AppGlideModule (GeneratedAppGlideModuleImpl stands in for what the processor makes of it).
package com.bumptech.glide.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.CLASS)
public @interface GlideModule {
}
