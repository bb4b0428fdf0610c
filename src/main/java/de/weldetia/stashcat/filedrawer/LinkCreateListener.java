/*
 * Receives the outcome of the link password dialog and creates the share link through the parent's
 * ShareActions, showing a short toast first. It is built in updateShareState with the file id as
 * linkId and the folder flag as isPublic.
 */
package de.weldetia.stashcat.filedrawer;

import android.widget.Toast;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.dialog.LinkPasswordDialog;

class LinkCreateListener implements LinkPasswordDialog.LinkPasswordProtectionListener {
    final FileShareViewController parent;
    final long linkId;
    final boolean isPublic;

    LinkCreateListener(FileShareViewController parent, long linkId, boolean isPublic) {
        this.parent = parent;
        this.linkId = linkId;
        this.isPublic = isPublic;
    }

    @Override
    public void onPasswordSet(String password) {
        Toast.makeText(parent.activity, R.string.dialog_link_create_secure_toast,
                Toast.LENGTH_SHORT).show();
        parent.shareManager.shareWithPassword(linkId, isPublic, password);
    }

    @Override
    public void onPasswordCleared() {
        Toast.makeText(parent.activity, R.string.dialog_link_create_toast,
                Toast.LENGTH_SHORT).show();
        // A cleared password passes an empty string to the same shareWithPassword call.
        parent.shareManager.shareWithPassword(linkId, isPublic, "");
    }
}
