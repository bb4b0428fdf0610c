/*
 * Connects FileMoveController to FilesFragment. When a move starts or ends, it shows or hides the
 * fragment's move area. When the move state changes, it switches the file list adapter's selection
 * mode for the given file id.
 */
package de.weldetia.stashcat.chatlist;

import de.weldetia.stashcat.adapter.lists.FileListAdapter;
import de.weldetia.stashcat.share.FileMoveController;

class FileMoveHandler implements FileMoveController.FileMoveListener {

    final FilesFragment fragment;

    FileMoveHandler(FilesFragment f) { fragment = f; }

    @Override
    public void onMoveActiveChanged(boolean active) { fragment.setMoveAreaVisible(active); }

    /**
     * The adapter is fetched through fragment.getFab(); if that returns null, the change is
     * dropped.
     */
    @Override
    public void onMoveStateChanged(boolean active, long file_id) {
        FileListAdapter adapter = fragment.getFab();
        if (adapter != null) adapter.setSelectionMode(active, file_id);
    }

}
