/*
 * Supplies the file listener for files opened from the list. Every method is a no-op, so loading
 * and download state are not shown anywhere.
 */
package de.weldetia.stashcat.channel.details;

import android.widget.ImageView;
import android.widget.LinearLayout;

import de.weldetia.stashcat.files.FileUtils;

class FilePreviewCallback implements FileUtils.FileListener {

    final FileAdapterCallback adapterCallback;

    FilePreviewCallback(FileAdapterCallback adapterCallback) {
        this.adapterCallback = adapterCallback;
    }

    @Override
    public void setLoading(boolean z) {
    }

    @Override
    public void setDownloadState(boolean z, int i) {
    }

    /**
     * The opener gets null for both the download layout and the status icon.
     */
    @Override
    public LinearLayout getDownloadLayout() {
        return null;
    }

    @Override
    public ImageView getStatusIcon() {
        return null;
    }
}
