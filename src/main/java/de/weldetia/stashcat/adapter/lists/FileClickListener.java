/*
 * Passes clicks from file rows on to a FileListAdapter and its AdapterListener, looking the
 * position up in the adapter first and ignoring positions that have no item.
 */
package de.weldetia.stashcat.adapter.lists;

import android.view.View;

import de.weldetia.stashcat.adapters.ModelListAdapter;
import de.weldetia.stashcat.model.MainListFileModel;
import de.weldetia.stashcat_api.model.cloud.File;

class FileClickListener implements ModelListAdapter.ViewHolderClicks {
    final FileListAdapter fileAdapter;
    final FileListAdapter.AdapterListener listener;

    FileClickListener(FileListAdapter adapter, FileListAdapter.AdapterListener listener) {
        this.fileAdapter = adapter;
        this.listener = listener;
    }

    @Override
    public void onItemButtonClick(View view, int buttonId, int position) {
        MainListFileModel file = fileAdapter.getItem(position);
        if (file != null) {
            File fileItem = file.getFile();
            // The listener gets the tap first; returning true consumes it, otherwise a folder is
            // opened through the adapter's folder stack.
            if (!listener.onFileTap(fileItem, position) && fileItem.isFolder()) {
                fileAdapter.openFolder(file);
            }
        }
    }

    @Override
    public void onItemClick(View view, int buttonId, int position) {
        MainListFileModel file = fileAdapter.getItem(position);
        if (file != null) {
            listener.onFileOptionsClick(file, position);
        }
    }

    @Override
    public void onItemLongClick(View view, int buttonId, int position) {
        MainListFileModel item = fileAdapter.getItem(position);
        if (item != null) {
            listener.onFileLongClick(item, position);
        }
    }
}
