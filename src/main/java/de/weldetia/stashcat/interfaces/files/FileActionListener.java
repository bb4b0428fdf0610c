package de.weldetia.stashcat.interfaces.files;

import de.weldetia.stashcat.model.MainListFileModel;

/**
 * Told about the selection and the actions of the file action mode; each call receives the list
 * entry it concerns.
 */
public interface FileActionListener {
    /**
     * Called when an entry joins the action mode selection; onDeselect when it leaves it.
     */
    void onSelect(MainListFileModel file);

    void onDeselect(MainListFileModel file);

    void onRename(MainListFileModel file);

    void onDelete(MainListFileModel file);

    void onMove(MainListFileModel file);

    /**
     * Hands the file to another app (the export action).
     */
    void onOpen(MainListFileModel file);

    void onShare(MainListFileModel file);

    /**
     * Saves a copy of the file on the device (the save action).
     */
    void onDownload(MainListFileModel file);
}
