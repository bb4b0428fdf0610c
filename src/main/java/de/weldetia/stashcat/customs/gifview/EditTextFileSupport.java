/*
 * Lets a keyboard commit rich content, such as images, videos, audio or text, into this emoji edit
 * text. onCreateInputConnection advertises the accepted MIME types and wraps the input connection.
 * Each commit first gets its read permission. If file import is disabled in the appearance
 * settings, the commit ends with a notice. Otherwise it goes on a pool thread to the handler set
 * through setImeContentHandler, picked by the top-level part of its MIME type. The handler's
 * answer decides whether the read permission stays open.
 */
package de.weldetia.stashcat.customs.gifview;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.core.view.inputmethod.EditorInfoCompat;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

import de.weldetia.stashcat.customs.CustomEmojiAppCompatEditText;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.files.FileUploader;
import de.jalvirio.stashcat.stashlog.StashLogger;

public class EditTextFileSupport extends CustomEmojiAppCompatEditText {

    private onReceiveImeContent imeContentHandler;

    public EditTextFileSupport(Context context) {
        super(context);
    }

    public EditTextFileSupport(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextFileSupport(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
        InputConnection ic = super.onCreateInputConnection(editorInfo);
        String[] mimeTypes ={
                "image/jpeg",
                "image/gif",
                "image/png",
                "video/avi",
                "video/mpeg",
                "video/quicktime",
                "video/mp4",
                "video/m4v",
                "audio/mpeg3",
                "audio/mpeg",
                "audio/m4a",
                "audio/wav",
                "audio/x-wav",
                "text/html",
                "text/plain"
        };
        EditorInfoCompat.setContentMimeTypes(editorInfo, mimeTypes);

        final InputConnection iconn = InputConnectionCompat.createWrapper(ic, editorInfo, (inputContentInfo, flags, opts) -> {
            // From API 25 the keyboard may pass a temporary read grant that has to be requested
            // before the content is read; if that throws, returning false rejects the commit.
            if (Build.VERSION.SDK_INT >= 25 && (flags & InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
                try {
                    inputContentInfo.requestPermission();
                } catch (Exception e) {
                    return false;
                }
            }

            // Disabled import still returns true, so the commit counts as handled, and gives the
            // grant back since nothing will read the content.
            if(!App.getAppComponent().getAppearanceSettings().isFileImportAllowed()) {
                FileUploader.showFileImportDenied(getContext(), false);
                inputContentInfo.releasePermission();
                return true;
            }

            // hand the content to the handler on a background thread
            AsyncTask.THREAD_POOL_EXECUTOR.execute( () -> {
                boolean ip = false;
                if (imeContentHandler != null) {
                    // Only the first MIME type of the description counts, split at the slash:
                    // image/png runs onImage, while application/pdf falls to onOther.
                    String[] bConds = inputContentInfo.getDescription().getMimeType(0).split("/");
                    String firstBConds = bConds[0];
                    switch(firstBConds) {
                        case "image": ip = imeContentHandler.onImage(inputContentInfo);break;
                        case "audio": ip = imeContentHandler.onAudio(inputContentInfo);break;
                        case "video": ip = imeContentHandler.onVideo(inputContentInfo);break;
                        case "text": ip = imeContentHandler.onText(inputContentInfo);break;
                        default: ip = imeContentHandler.onOther(inputContentInfo);break;
                    }
                    StashLogger.debug(EditTextFileSupport.class.getSimpleName(), "fileType=" + firstBConds);
                }
                // No handler, or a handler that returned false, means nothing keeps the content,
                // so its permission is released here.
                if (!ip) {
                    inputContentInfo.releasePermission();
                }
            });
            // Returned before the handler has run, so the keyboard sees every commit that got this
            // far as accepted, whatever the handler answers later.
            return true;
        });
        return iconn;
    }

    public void setImeContentHandler(onReceiveImeContent handle) {
        imeContentHandler = handle;
    }

    /**
     * Called on a pool thread, not the main thread. Returning true keeps the read permission open
     * for the callee; false lets the edit text release it.
     */
    public interface onReceiveImeContent {
        boolean onText(InputContentInfoCompat inputContentInfo);
        boolean onImage(InputContentInfoCompat inputContentInfo);
        boolean onVideo(InputContentInfoCompat inputContentInfo);
        boolean onAudio(InputContentInfoCompat inputContentInfo);
        boolean onOther(InputContentInfoCompat inputContentInfo);
    }

}
