/*
 * Holds the view holder and the message it was built with, and reads the holder's chat listener at
 * click time, doing nothing while that listener is null. A preview click passes the file, its
 * preview image and container along with the message; the other click is passed on with the
 * message only.
 */
package de.weldetia.stashcat.viewholders.message;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import de.weldetia.stashcat.adapters.FileAdapter;
import de.weldetia.stashcat_api.model.cloud.File;
import de.weldetia.stashcat_api.model.messages.Message;

// forwards clicks on the files of a file message to the chat listener of its view holder
class FileClickListener implements FileAdapter.OnItemClickListener {
    final FileMessageViewHolder owner;
    final Message message;

    FileClickListener(FileMessageViewHolder owner, Message message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void onItemClickWithPreview(File item, ImageView previewImage, ViewGroup container) {
        if (owner.itemClickListener != null) {
            owner.itemClickListener.onImageClick(message, item, previewImage, container);
        }
    }

    @Override
    public void onItemClick(View view, File file) {
        if (owner.itemClickListener != null) {
            owner.itemClickListener.onItemLongClick(view, message);
        }
    }
}
