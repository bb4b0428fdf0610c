// Stand-in for androidx.multidex.MultiDex: install does nothing; the runtime loads every dex itself.
package androidx.multidex;

import android.content.Context;
import android.util.Log;

public final class MultiDex {
    private MultiDex() {
    }

    public static void install(Context context) {
        // The library extracts and loads secondary dex files on runtimes without native multidex.
        Log.i("MultiDex", "The runtime loads every dex file itself; nothing to install.");
    }
}
