/*
 * Turns a file's share state into texts, colors, flags and click handlers for a UI listener, and
 * starts share actions through one ShareActions instance. ShareActions is built with a
 * FileShareListener that points back here, so its share-change callbacks re-enter
 * updateShareState. Every click handler checks connectivity first, then calls the close listener
 * on the UI thread before acting; in FileDrawerViewController that cancels a running rename.
 */
package de.weldetia.stashcat.filedrawer;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.dialog.LinkPasswordDialog;
import de.weldetia.stashcat.files.ComponentUtils;
import de.weldetia.stashcat.files.DateUtils;
import de.weldetia.stashcat.files.SystemUtils;
import de.weldetia.stashcat.files.ViewUtils;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.other.NetworkUtils;
import de.weldetia.stashcat.share.ShareActions;
import de.weldetia.stashcat_api.model.cloud.File;
import de.weldetia.stashcat_api.model.cloud.Share;
import de.jalvirio.stashcat.stashlog.StashLogger;

import java.util.Date;

/**
 *
 * Performs file sharing operations
 *
 * main functions:
 * {@link #createShare(long, boolean, ShareActions.ShareListener)}
 *
 * {@link #shareFile(File)}
 *
 */
public class FileShareViewController {

    /**
     * May be null; updateShareState then returns without touching anything.
     */
    private FileShareViewControllerUIListener uiListener = null;
    FragmentActivity activity;
    /**
     * Package-visible so that LinkCreateListener can create links through it.
     */
    ShareActions shareManager;
    private FileShareViewControllerListener listener;

    public FileShareViewController(FragmentActivity activity, FileShareViewControllerListener listener, FileShareViewControllerUIListener uiListener) {
        this.activity = activity;
        this.listener = listener;
        this.uiListener = uiListener;
        shareManager = new ShareActions(activity, new FileShareListener(this, uiListener, activity));
    }

    void updateShareState(long fileId, boolean isFolder, Share share) {
        final boolean canShare = App.getAppComponent().isShareAllowed();

        if (uiListener == null) {
            return;
        }

        final String status;
        final String secured;
        final String link;
        View.OnClickListener actionListener = null;
        View.OnClickListener shareMenuListener = null;
        final int titleColor;
        final boolean fileMode;
        final boolean shareAvailable;
        final boolean existingShare;
        final String dateCreated;
        // share exists
        if (share.isShared() && canShare) {

            // Revoked is a literal status-string match; a revoked share keeps its menu but turns
            // submit off and uses the background_link_share title color.
            boolean revoked = share.getStatus().equals("revoked");
            boolean secure = share.isPasswordProtected();

            status = activity.getString(revoked ? R.string.frm_revoked : R.string.frm_active);
            secured = activity.getString(secure ? R.string.yes : R.string.no);

            link = share.getUrl();
            StashLogger.debug("Sharing", share.getUrl());
            titleColor = revoked ? R.color.background_link_share : R.color.defaultEditTextColor;

            // The menu receives the revoked and isFolder flags captured at this moment, not values
            // reread on click.
            shareMenuListener = v -> {
                if (NetworkUtils.isConnected(activity)) {
                    notifyListener();
                    shareManager.showShareMenu(v, fileId, revoked, isFolder);
                } else {
                    SystemUtils.showNoInternetDialog(activity);
                }
            };

            fileMode = !revoked;
            StashLogger.debug("Sharing", "llSharing set to: %b", !revoked);
            // Copies the share URL captured here, so a later share change needs another
            // updateShareState call to take effect.
            actionListener = v -> {
                // copy link to clipboard
                if (NetworkUtils.isConnected(activity)) {
                    notifyListener();
                    ComponentUtils.copyToClipboard(share.getUrl());
                } else {
                    SystemUtils.showNoInternetDialog(activity);
                }
            };
            shareAvailable = true;
            existingShare = true;
            // A missing creation time falls back to now, so the relative timestamp describes the
            // current moment.
            if (share.getCreated() != null) {
                dateCreated = DateUtils.formatRelativeTimestamp(activity, share.getCreated());
            } else {
                Date now = new Date(System.currentTimeMillis());
                dateCreated = DateUtils.formatRelativeTimestamp(activity, now);
            }
        }
        // no existing Share
        else {
            status = activity.getString(R.string.no);
            secured = activity.getString(R.string.no);
            dateCreated = "";
            link = activity.getString(R.string.frm_create_link);
            titleColor = R.color.defaultEditTextColor;
            existingShare = false;
            // With sharing disallowed, both flags are false and actionListener stays null, so
            // setClickListeners removes the link click handler.
            if (!canShare) {
                fileMode = false;
                shareAvailable = false;
            } else {
                fileMode = true;
                shareAvailable = true;
                // Opens the password dialog, whose LinkCreateListener creates the link for this
                // fileId and isFolder.
                actionListener = v -> {
                    if (NetworkUtils.isConnected(activity)) {
                        notifyListener();
                        LinkPasswordDialog dialog = LinkPasswordDialog.newInstance(
                                new LinkCreateListener(this, fileId, isFolder));
                        dialog.show(activity.getSupportFragmentManager(), "dialog_link_password");
                    } else {
                        SystemUtils.showNoInternetDialog(activity);
                    }
                };
            }
        }
        // Example: an active share without a password gives status active, secured no, its URL,
        // fileMode true, shareAvailable true, and buttons visible with existingShare true.
        uiListener.showShareInfo(status, secured, link, titleColor, dateCreated);

        uiListener.setClickListeners(actionListener, shareMenuListener);

        uiListener.setSubmitEnabled(fileMode);
        uiListener.onShareStateChanged(shareAvailable);
        uiListener.setButtonVisibility(true, existingShare);
    }

    /**
     * retrieves current share status and updates gui if needed
     */
    void createShare(long fileId, boolean isFolder, ShareActions.ShareListener listener) {
        // Only requests the status; the UI changes later, when ShareActions reports back.
        shareManager.setShareStatus(fileId, isFolder, listener);
    }

    /**
     * starts sharing of a File
     *
     * @param file that should be Shared
     */
    public void shareFile(File file) {
        shareManager.showFileInfo(file);
    }

    public interface FileShareViewControllerUIListener {
        /**
         * called to set click listeners (or remove them)
         *
         * @param actionListener      listener for click on the link action (copy or create link). may be null to remove the listener
         * @param shareMenuListener   clicklistener for sharing-menu button
         */
        void setClickListeners(View.OnClickListener actionListener, View.OnClickListener shareMenuListener);

        /**
         * update share info elements in ui
         * @param state status-text to display
         * @param secured secured-text to display
         * @param link url to display in view
         * @param titleColor color-id for States-text
         * @param dateCreated date when shared
         */
        void showShareInfo(String state, String secured, String link, int titleColor, String dateCreated);

        /**
         * share-mode switched
         */
        void onShareStateChanged(boolean fileMode);

        /**
         * called to enable/disable buttons related to share info
         */
        void setButtonVisibility(boolean b, boolean existingShare);

        /**
         * called to enable/disable share request submit controls
         */
        void setSubmitEnabled(boolean enabled);
    }

    /**
     * Lets every share click close the caller's pending work first; it does nothing without a
     * listener.
     */
    private void notifyListener() {
        if (listener != null) {
            ViewUtils.runOnUiThreadSafely(activity, () -> listener.onClosed());
        }
    }

    public interface FileShareViewControllerListener {
        void onClosed();
    }


}
