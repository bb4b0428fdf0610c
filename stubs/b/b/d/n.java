// Stand-in for Facebook SoLoader (obfuscated b.b.d.n; a(Context, boolean) = init(context, nativeExopackage)): this host loads no Android native library, so init only records, once, where libraries would be looked up (the app's native library dir, then the system's); the exopackage flag names no directory here.
package b.b.d;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class n {

    private static List<File> soSources;

    private n() {
    }

    /** init: sets up the library search directories on the first call; later calls change nothing. */
    public static synchronized void a(Context context, boolean nativeExopackage) {
        if (soSources != null) {
            return;
        }
        List<File> dirs = new ArrayList<>();
        String appLibs = context.getApplicationInfo().nativeLibraryDir;
        if (appLibs != null) {
            dirs.add(new File(appLibs));
        }
        dirs.add(new File("/system/lib"));
        soSources = Collections.unmodifiableList(dirs);
    }
}
