/*
 * Feeds FileUtils' download progress back into FilesFragment through the owning FileItemListener.
 * Download state marks the row at pos as selected or not in the fragment's file adapter. The
 * status icon and download layout come from the fragment's file drawer controller, and setLoading
 * does nothing.
 */
package de.weldetia.stashcat.chatlist;

import android.widget.ImageView;
import android.widget.LinearLayout;

import de.weldetia.stashcat.files.FileUtils;

class FilePreviewListenerAdapter implements FileUtils.FileListener {

    final FileItemListener owner;

    FilePreviewListenerAdapter(FileItemListener f) { owner = f; }

    @Override
    public void setDownloadState(boolean active, int pos) {
        // The row at pos stays marked as selected while its download is active.
        owner.fragment.fileAdapter.setItemSelected(pos, active);
    }

    @Override
    public void setLoading(boolean active) { }

    @Override
    public ImageView getStatusIcon() {
        return owner.fragment.fileDrawerController.getDownloadIcon();
    }

    @Override
    public LinearLayout getDownloadLayout() { return owner.fragment.fileDrawerController.getDownloadLayout(); }

}
