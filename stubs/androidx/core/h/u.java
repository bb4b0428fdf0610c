// Stand-in for androidx.core.view.ViewCompat under its obfuscated name "u": c(View,int) = setImportantForAccessibility.
package androidx.core.h;

import android.view.View;

public class u {
    protected u() {
    }

    public static void c(View view, int mode) {
        view.setImportantForAccessibility(mode);
    }
}
