// Stand-in for androidx.core.view.inputmethod.EditorInfoCompat: MIME types an editor accepts from the keyboard.
package androidx.core.view.inputmethod;

import android.view.inputmethod.EditorInfo;

public final class EditorInfoCompat {
    private EditorInfoCompat() {
    }

    public static void setContentMimeTypes(EditorInfo editorInfo, String[] contentMimeTypes) {
        // This field exists from API 25 on; EditorInfoCompat keeps the types in extras below that.
        editorInfo.contentMimeTypes = contentMimeTypes;
    }
}
