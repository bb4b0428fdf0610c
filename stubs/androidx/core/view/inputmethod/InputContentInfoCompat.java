// Stand-in for androidx.core.view.inputmethod.InputContentInfoCompat: its members live in the obfuscated-name class e_2, which it extends.
package androidx.core.view.inputmethod;

import android.view.inputmethod.InputContentInfo;

import androidx.core.h.c.e_2;

public final class InputContentInfoCompat extends e_2 {
    InputContentInfoCompat(InputContentInfo info) {
        super(info);
    }
}
