// Stand-in for androidx.core.view.inputmethod.InputConnectionCompat: wraps an InputConnection so committed keyboard content reaches an OnCommitContentListener.
package androidx.core.view.inputmethod;

import android.os.Bundle;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputContentInfo;

/**
 * Hands committed content to the listener first and passes it on to the wrapped connection only
 * when the listener declines; editorInfo goes unused.
 */
public final class InputConnectionCompat {
    public static final int INPUT_CONTENT_GRANT_READ_URI_PERMISSION = InputConnection.INPUT_CONTENT_GRANT_READ_URI_PERMISSION;

    public interface OnCommitContentListener {
        boolean onCommitContent(InputContentInfoCompat inputContentInfo, int flags, Bundle opts);
    }

    private InputConnectionCompat() {
    }

    public static InputConnection createWrapper(InputConnection inputConnection, EditorInfo editorInfo,
            OnCommitContentListener listener) {
        return new InputConnectionWrapper(inputConnection, false) {
            @Override
            public boolean commitContent(InputContentInfo inputContentInfo, int flags, Bundle opts) {
                if (listener.onCommitContent(new InputContentInfoCompat(inputContentInfo), flags, opts)) {
                    return true;
                }
                return super.commitContent(inputContentInfo, flags, opts);
            }
        };
    }
}
