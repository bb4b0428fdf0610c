// Stand-in for androidx.appcompat.app.AppCompatDelegate: setCompatVectorFromResourcesEnabled.
package androidx.appcompat.app;

public abstract class AppCompatDelegate {
    private static boolean sCompatVectorFromResourcesEnabled;

    public static void setCompatVectorFromResourcesEnabled(boolean enabled) {
        // Only stores the flag; nothing here reads it, unlike appcompat, which uses it when
        // loading drawables.
        sCompatVectorFromResourcesEnabled = enabled;
    }
}
