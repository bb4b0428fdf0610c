// Stand-in for Glide: one per app, holds the Registry, a memory and a disk cache, and the RequestManagers.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.module.AppGlideModule;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Glide {

    /** Builds the RequestManagers; the app's generated module supplies its own kind. */
    interface RequestManagerFactory {
        RequestManager build(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context);
    }

    private static volatile Glide glide;

    private final Context context;
    private final Registry registry = new Registry();
    private final LruCache<String, Bitmap> memoryCache;
    private final File diskCacheDir;
    private final RequestManagerFactory requestManagerFactory;
    private final Map<Context, RequestManager> requestManagers = new WeakHashMap<>();
    private final Map<View, SingleRequest<?>> runningRequests = new WeakHashMap<>();
    final ExecutorService executor = Executors.newFixedThreadPool(2, runnable -> {
        Thread thread = new Thread(runnable, "glide-stand-in");
        thread.setDaemon(true);
        return thread;
    });
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Glide(Context context, RequestManagerFactory requestManagerFactory) {
        this.context = context;
        this.requestManagerFactory = requestManagerFactory;
        this.diskCacheDir = new File(context.getCacheDir(), "image_manager_disk_cache");
        // Glide sizes its memory cache from the screen size; this stub takes an eighth of the heap
        // limit in bitmap bytes, so a 256 MiB limit gives 32 MiB.
        int maxBytes = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8);
        this.memoryCache = new LruCache<String, Bitmap>(maxBytes) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public static Glide get(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Glide keeps one instance until it is torn down, whereas this stub replaces the instance
        // whenever the application context differs.
        if (glide == null || glide.context != appContext) {
            synchronized (Glide.class) {
                // a new application (as in each Robolectric test) gets its own Glide
                if (glide == null || glide.context != appContext) {
                    AppGlideModule module = loadGeneratedModule();
                    Glide created = new Glide(appContext, module instanceof RequestManagerFactory
                            ? (RequestManagerFactory) module : RequestManager::new);
                    if (module != null) {
                        module.registerComponents(appContext, created, created.registry);
                    }
                    glide = created;
                }
            }
        }
        return glide;
    }

    /** The module Glide's annotation processor makes from the app's @GlideModule, if there is one. */
    private static AppGlideModule loadGeneratedModule() {
        try {
            return (AppGlideModule) Class.forName("com.bumptech.glide.GeneratedAppGlideModuleImpl")
                    .getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException e) {
            return null;
        } catch (java.lang.reflect.InvocationTargetException e) {
            if (e.getCause() instanceof ClassNotFoundException) {
                // the app has no @GlideModule class to generate from
                return null;
            }
            throw new IllegalStateException("Cannot create the generated Glide module", e);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create the generated Glide module", e);
        }
    }

    public static RequestManager with(Context context) {
        return get(context).requestManager(context);
    }

    public static RequestManager with(View view) {
        return with(view.getContext());
    }

    private synchronized RequestManager requestManager(Context context) {
        RequestManager manager = requestManagers.get(context);
        if (manager == null) {
            // Glide ties each manager to an activity or fragment lifecycle; this stub passes null
            // for both the lifecycle and the tree node.
            manager = requestManagerFactory.build(this, null, null, context);
            requestManagers.put(context, manager);
        }
        return manager;
    }

    public Registry getRegistry() {
        return registry;
    }

    /**
     * Glide throws when this is called off the main thread; this stub runs on any thread.
     */
    public void clearMemory() {
        memoryCache.evictAll();
    }

    /**
     * Glide throws when this is called on the main thread; this stub deletes the files on
     * whichever thread calls it.
     */
    public void clearDiskCache() {
        File[] files = diskCacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    LruCache<String, Bitmap> getMemoryCache() {
        return memoryCache;
    }

    File getDiskCacheDir() {
        return diskCacheDir;
    }

    /** Starts a request for a view, cancelling the one the view had. */
    synchronized void track(View view, SingleRequest<?> request) {
        SingleRequest<?> previous = runningRequests.put(view, request);
        if (previous != null) {
            previous.cancel();
        }
    }

    /** Cancels the view's request, if any, and empties the view. */
    synchronized void clear(View view) {
        SingleRequest<?> previous = runningRequests.remove(view);
        if (previous != null) {
            previous.cancel();
        }
        if (view instanceof android.widget.ImageView) {
            ((android.widget.ImageView) view).setImageDrawable(null);
        }
    }

    synchronized void finished(View view, SingleRequest<?> request) {
        if (runningRequests.get(view) == request) {
            runningRequests.remove(view);
        }
    }
}
