/*
 * Callbacks for the actions offered on a file in the main list; each receives the
 * MainListFileModel of the entry the action was chosen for.
 */
package de.weldetia.stashcat.callbacks.mainlist;

import de.weldetia.stashcat.model.MainListFileModel;

public interface FileActionListener {
    void onOpen(MainListFileModel file);

    void onDownload(MainListFileModel file);

    void onShare(MainListFileModel file);

    void onDelete(MainListFileModel file);

    void onRename(MainListFileModel file);

    void onMoveItem(MainListFileModel file);

    void onFavorite(MainListFileModel file);

    void onInfo(MainListFileModel file);
}
