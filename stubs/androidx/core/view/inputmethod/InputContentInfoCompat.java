// Stand-in for androidx.core.view.inputmethod.InputContentInfoCompat: wraps the platform InputContentInfo.
package androidx.core.view.inputmethod;

import android.content.ClipDescription;
import android.net.Uri;
import android.view.inputmethod.InputContentInfo;

/**
 * Forwards every call to the wrapped platform InputContentInfo.
 */
public final class InputContentInfoCompat {
    private final InputContentInfo mInfo;

    InputContentInfoCompat(InputContentInfo info) {
        mInfo = info;
    }

    public Uri getContentUri() {
        return mInfo.getContentUri();
    }

    public ClipDescription getDescription() {
        return mInfo.getDescription();
    }

    public Uri getLinkUri() {
        return mInfo.getLinkUri();
    }

    public void requestPermission() {
        mInfo.requestPermission();
    }

    public void releasePermission() {
        mInfo.releasePermission();
    }
}
