package de.weldetia.stashcat.callbacks;

import java.io.File;

/**
 * Receives the result of a download: the local file, or an error text.
 */
public interface FileCallbacks {
    void onFileReady(File file);
    void onError(String error);

    /*
        The listeners of the file requests (see actions/FileActions); each one is the listener of
        the same name in callbacks/api.
     */
    interface FileMoveListener extends de.weldetia.stashcat.callbacks.api.FileMoveListener {
    }

    interface FileRenameListener extends de.weldetia.stashcat.callbacks.api.FileRenameListener {
    }

    interface FileDeleteListener extends de.weldetia.stashcat.callbacks.api.FileDeleteListener {
    }

    interface CreateShareListener extends de.weldetia.stashcat.callbacks.api.CreateShareListener {
    }

    interface GetShareListener extends de.weldetia.stashcat.callbacks.api.GetShareListener {
    }

    interface RevokeShareListener extends de.weldetia.stashcat.callbacks.api.RevokeShareListener {
    }

    interface ReactivateShareListener extends de.weldetia.stashcat.callbacks.api.ReactivateShareListener {
    }

    interface DeleteShareListener extends de.weldetia.stashcat.callbacks.api.DeleteShareListener {
    }
}
