// Stand-in for androidx.multidex.MultiDex under its obfuscated name "a_2": a(Context) = install; the runtime loads every dex itself.
package androidx.multidex;

import android.content.Context;
import android.util.Log;

public final class a_2 {
    private a_2() {
    }

    public static void a(Context context) {
        Log.i("MultiDex", "The runtime loads every dex file itself; nothing to install.");
    }
}
