// Stand-in for androidx.emoji.text.EmojiCompat under its obfuscated name "b_2": a(Config) = init; the emoji views are plain text views, so init reports success to the registered callbacks on the main thread.
package androidx.emoji.a;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class b_2 {
    private static volatile b_2 sInstance;

    private b_2(Config config) {
        List<InitCallback> callbacks = new ArrayList<>(config.mInitCallbacks);
        new Handler(Looper.getMainLooper()).post(() -> {
            for (InitCallback callback : callbacks) {
                callback.a();
            }
        });
    }

    public static b_2 a(Config config) {
        if (sInstance == null) {
            synchronized (b_2.class) {
                if (sInstance == null) {
                    sInstance = new b_2(config);
                }
            }
        }
        return sInstance;
    }

    public abstract static class Config {
        final List<InitCallback> mInitCallbacks = new ArrayList<>();
        boolean mReplaceAll;

        protected Config() {
        }

        /** setReplaceAll */
        public Config a(boolean replaceAll) {
            mReplaceAll = replaceAll;
            return this;
        }

        /** registerInitCallback */
        public Config a(InitCallback initCallback) {
            mInitCallbacks.add(initCallback);
            return this;
        }
    }

    public abstract static class InitCallback {
        /** onInitialized */
        public void a() {
        }

        /** onFailed */
        public void a(Throwable throwable) {
        }
    }
}
