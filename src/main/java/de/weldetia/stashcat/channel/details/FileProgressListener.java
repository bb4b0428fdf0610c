/*
 * Reflects a file open or download in the tapped chat views. It enables or disables the container,
 * and the icon when one exists.
 */
package de.weldetia.stashcat.channel.details;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.weldetia.stashcat.files.FileUtils;

class FileProgressListener implements FileUtils.FileListener {

    final ViewGroup container;
    final ImageView icon;
    final ChatItemClickListener owner;

    FileProgressListener(ChatItemClickListener owner, ViewGroup container, ImageView icon) {
        this.owner = owner;
        this.container = container;
        this.icon = icon;
    }

    @Override
    public void setDownloadState(boolean isDownloading, int downloadState) {
        // Only the boolean is used: the container is disabled while downloading, and downloadState
        // has no effect.
        container.setEnabled(!isDownloading);
    }

    @Override
    public void setLoading(boolean enabled) {
        // The icon is optional; when it is null, only the container changes.
        if (icon != null)
            icon.setEnabled(enabled);
        container.setEnabled(enabled);
    }

    @Override
    public LinearLayout getDownloadLayout() {
        // No download layout or status icon is provided; callers get null from both getters.
        return null;
    }

    @Override
    public ImageView getStatusIcon() {
        return null;
    }

}
