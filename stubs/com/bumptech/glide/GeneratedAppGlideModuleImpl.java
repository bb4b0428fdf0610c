// Stand-in for the class Glide's annotation processor generates from the app's @GlideModule (de.weldetia.stashcat.other.MyAppGlideModule): runs its registerComponents and builds its GlideRequestManagers. The app classes are found by name, so stubs/ compiles on its own.
package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.module.AppGlideModule;

import java.lang.reflect.Constructor;

/**
 * Unlike Glide's generated class, which calls the app's module and request manager constructors
 * directly, this stub looks both classes up by name, so a missing class fails when this object is
 * constructed.
 */
final class GeneratedAppGlideModuleImpl extends AppGlideModule implements Glide.RequestManagerFactory {

    private static final String APP_MODULE = "de.weldetia.stashcat.other.MyAppGlideModule";
    private static final String APP_REQUEST_MANAGER = "de.weldetia.stashcat.other.GlideRequestManager";

    private final AppGlideModule appGlideModule;
    private final Constructor<? extends RequestManager> requestManagerConstructor;

    GeneratedAppGlideModuleImpl() throws ReflectiveOperationException {
        appGlideModule = Class.forName(APP_MODULE).asSubclass(AppGlideModule.class).getDeclaredConstructor().newInstance();
        requestManagerConstructor = Class.forName(APP_REQUEST_MANAGER).asSubclass(RequestManager.class)
                .getConstructor(Glide.class, Lifecycle.class, RequestManagerTreeNode.class, Context.class);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public RequestManager build(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context) {
        try {
            return requestManagerConstructor.newInstance(glide, lifecycle, treeNode, context);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + APP_REQUEST_MANAGER, e);
        }
    }
}
