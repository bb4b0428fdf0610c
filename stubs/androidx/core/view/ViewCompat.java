// Stand-in for androidx.core.view.ViewCompat: setImportantForAccessibility.
package androidx.core.view;

import android.view.View;

/**
 * Forwards directly to View.setImportantForAccessibility.
 */
public class ViewCompat {
    protected ViewCompat() {
    }

    public static void setImportantForAccessibility(View view, int mode) {
        view.setImportantForAccessibility(mode);
    }
}
