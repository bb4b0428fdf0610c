// Stand-in for androidx.core.view.inputmethod.InputContentInfoCompat under its obfuscated name "e_2" (a() = getContentUri, b() = getDescription, c() = getLinkUri); wraps the platform InputContentInfo.
package androidx.core.h.c;

import android.content.ClipDescription;
import android.net.Uri;
import android.view.inputmethod.InputContentInfo;

public class e_2 {
    private final InputContentInfo mInfo;

    protected e_2(InputContentInfo info) {
        mInfo = info;
    }

    public Uri a() {
        return mInfo.getContentUri();
    }

    public ClipDescription b() {
        return mInfo.getDescription();
    }

    public Uri c() {
        return mInfo.getLinkUri();
    }

    public ClipDescription getDescription() {
        return b();
    }

    public void requestPermission() {
        mInfo.requestPermission();
    }

    public void releasePermission() {
        mInfo.releasePermission();
    }
}
