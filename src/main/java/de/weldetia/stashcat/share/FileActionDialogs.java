package de.weldetia.stashcat.share;

import android.app.AlertDialog;
import android.content.DialogInterface;

import androidx.fragment.app.FragmentActivity;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.actions.FileActions;
import de.weldetia.stashcat.chat.FileDataManager;
import de.weldetia.stashcat.dialog.CreateFolderDialog;
import de.weldetia.stashcat.files.FileCrypto;
import de.weldetia.stashcat.files.FileUtils;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.model.MainListFileModel;
import de.weldetia.stashcat_api.model.cloud.File;
import de.weldetia.stashcat_api.model.enums.ScopeType;

/**
 * A controller class for showing "delete" or "create folder" dialogs
 * and notifying {@link FileActionListener}
 */
public class FileActionDialogs {

    /**
     * The activity needed for using dialogs
     */
    FragmentActivity activity;

    /**
     * A listener for notifying after deleting actions
     */
    private FileActionListener listener;

    /**
     * Create a {@link FileActionDialogs} controller with the given activity and listener
     *
     * @param activity the activity needed for using dialogs
     * @param listener a listener for notifying after deleting actions
     */
    public FileActionDialogs(FragmentActivity activity, FileActionListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Show a "create folder" dialog in the personal scope (see {@link #showCreateFolderDialogForScope(long, ScopeType, long)} for more)
     *
     * @param context_id the id of the current context/channel
     */
    public void showCreateFolderDialog(long context_id) {
        // The personal scope is parented at the current session's user id, so this needs an active
        // session.
        showCreateFolderDialogForScope(context_id, ScopeType.Personal, App.getAppComponent().getSession().getUserId());
    }

    /**
     * Show a create folder dialog with the given type of folder in the given parentId
     *
     * @param context_id   the id of the current context/channel
     * @param type         a scope aka the type of folder
     * @param scope_parent the parent of the folder
     */
    public void showCreateFolderDialogForScope(long context_id, ScopeType type, long scope_parent) {
        CreateFolderDialog dialog = new CreateFolderDialog();
        dialog.setChannelId(context_id);
        dialog.setParentId(scope_parent);
        dialog.setFolderType(type);
        // A created folder is inserted under its own parent id as reported back by the dialog, not
        // under the scope_parent passed in here.
        dialog.setFolderListener(folder -> FileDataManager.INSTANCE.insertFile(folder.getParent_id(), folder));
        // The dialog cannot be dismissed by tapping outside or pressing back, so it only closes
        // through its own buttons.
        dialog.setCancelable(false);
        dialog.show(activity.getSupportFragmentManager(), "CreateNewFolderDialog");
    }

    /**
     * Shows a different dialog for deleting the selected {@link File}, depending on whether it is a folder
     * (see {@link #showDeleteFolderDialog(File)} for more about deleting folders)
     *
     * @param pos       the position of the selected file in the adapter
     * @param fileModel a {@link MainListFileModel} which contains the file to delete
     */
    public void confirmDelete(int pos, MainListFileModel fileModel) {
        // Folders skip the local copy check entirely and always go straight to a remote delete
        // confirmation.
        if (fileModel.getFile().isFolder()) {
            showDeleteFolderDialog(fileModel.getFile());
        } else {
            showDeleteFileDialog(pos, fileModel);
        }
    }

    /**
     * Shows a dialog for deleting the {@link File} folder and all nested {@link File} entries
     *
     * @param file The {@link File} to delete from server
     */
    private void showDeleteFolderDialog(File file) {
        new AlertDialog.Builder(activity)
                .setTitle(activity.getText(R.string.attention))
                .setMessage(activity.getText(R.string.frm_ask_delete_folder))
                .setPositiveButton(activity.getString(R.string.yes), (dialog, which) -> deleteRemote(file))
                .setNegativeButton(activity.getString(R.string.no), null)
                .create().show();
    }

    /**
     * Shows a dialog for deleting a non-folder {@link File},
     * which has different options depending on the permissions of the {@link File}
     * and on whether a local copy exists
     *
     * @param pos       the position of the selected file in the adapter
     * @param fileModel the {@link MainListFileModel} with the selected {@link File} to delete
     */
    private void showDeleteFileDialog(final int pos, final MainListFileModel fileModel) {
        final File file = fileModel.getFile();
        final java.io.File offlineFile = FileUtils.getLocalFile(file);
        // A backup counts as present when either the encrypted copy or the plain local file
        // exists; this decides which of the three dialog layouts is shown.
        final boolean hasBackup = FileCrypto.hasEncryptedCopy(offlineFile) || offlineFile.exists();
        // Despite its name, this listener deletes both the local copy and the server file.
        DialogInterface.OnClickListener deleteNothing = (dialog, which) -> FileActionDialogs.this.deleteFileAndNotify(file, offlineFile);
        // This listener deletes only the local copy (remote is null), then hands the position and
        // model to the listener so the list entry can be refreshed.
        DialogInterface.OnClickListener deleteBackup = (dialog, which) -> {
            FileActionDialogs.this.deleteFileAndNotify(null, offlineFile);
            if (listener != null) {
                listener.confirmDelete(pos, fileModel);
            }
        };
        AlertDialog.Builder ad = new AlertDialog.Builder(activity);
        // With a local copy, removing only that copy is always offered; the full delete button is
        // added only if the server permission allows deleting.
        if (hasBackup) {
            ad.setTitle(activity.getText(R.string.title_delete_file))
                    .setNeutralButton(activity.getString(R.string.abort), null)
                    .setMessage(activity.getText(R.string.intro_delete_file))
                    .setPositiveButton(activity.getString(R.string.frm_delete_file_local), deleteBackup);
            if (file.getPermission().canDelete()) {
                ad.setNegativeButton(activity.getString(R.string.frm_delete_complete), deleteNothing);
            }
        } else if (file.getPermission().canDelete()) {
            ad.setTitle(activity.getText(R.string.attention))
                    .setMessage(activity.getText(R.string.frm_ask_delete_file))
                    .setPositiveButton(activity.getString(R.string.yes), deleteNothing)
                    .setNegativeButton(activity.getString(R.string.no), null);
        } else {
            // No local copy and no delete permission leaves only a cancel button, so nothing can
            // be deleted from this dialog.
            ad.setTitle(R.string.permission_not_allowed).setNeutralButton(R.string.cancel, null);
        }
        ad.create().show();
    }

    /**
     * Delete the local copy and the {@link File} on the server
     *
     * @param remoteFile the {@link File} to delete from server (can be {@code null} for deleting only the local copy)
     * @param localFile  the local {@link java.io.File} to delete
     */
    private void deleteFileAndNotify(File remoteFile, java.io.File localFile) {
        // The local copy is removed first, even when the remote delete later fails; this step does
        // not wait for the server.
        if (localFile != null) {
            FileUtils.deleteFile(localFile);
        }
        if (remoteFile != null) {
            deleteRemote(remoteFile);
        }
    }

    /**
     * Calls the remote delete function of {@link FileActions} and notifies {@link #listener}
     *
     * @param remoteFile The {@link File} to delete from server
     */
    private void deleteRemote(File remoteFile) {
        if (listener != null) {
            // onDeleteStarted fires before the request is sent, so the listener is not told
            // whether the delete succeeded; the result only shows as a toast in
            // FileDeleteCallback.
            listener.onDeleteStarted();
        }
        FileActions.deleteFile(remoteFile, new FileDeleteCallback(this));
    }

    /**
     * A listener for notifying after deleting actions
     */
    public interface FileActionListener {
        /**
         * Called when a delete file or folder call was started
         */
        void onDeleteStarted();

        /**
         * Called after only the local copy of a file was deleted
         */
        void confirmDelete(int pos, MainListFileModel fileModel);
    }
}
