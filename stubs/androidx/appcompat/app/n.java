// Stand-in for androidx.appcompat.app.AppCompatDelegate under its obfuscated name "n": a(boolean) = setCompatVectorFromResourcesEnabled.
package androidx.appcompat.app;

public abstract class n {
    private static boolean sCompatVectorFromResourcesEnabled;

    public static void a(boolean enabled) {
        sCompatVectorFromResourcesEnabled = enabled;
    }
}
