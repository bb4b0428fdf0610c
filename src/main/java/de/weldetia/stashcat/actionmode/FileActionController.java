/*
 * Keeps one file selection for an action mode started on MainActivity and turns menu clicks into
 * FileActionListener calls. If no mode is running, selectModel starts one with a
 * FileActionCallback. If a mode is running, it switches the selected model and invalidates the
 * mode. The callback then calls onCreateMenu, prepareMenu and handleMenuItem here, and calls
 * clearSelection on destroy. clearSelection resets selectedModel, actionMode and active together,
 * so after destruction the next selection starts a fresh mode.
 */
package de.weldetia.stashcat.actionmode;

import android.content.Context;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.activities.MainActivity;
import de.weldetia.stashcat.customs.BooleanHolder;
import de.weldetia.stashcat.files.FileCrypto;
import de.weldetia.stashcat.files.FileUtils;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.interfaces.files.FileActionListener;
import de.weldetia.stashcat.model.MainListFileModel;
import de.weldetia.stashcat_api.model.cloud.File;

public class FileActionController {
    private ActionMode actionMode;
    private Context context;

    /**
     * Read by FileActionCallback on destroy; when its value is true the listener is not told about
     * the deselection.
     */
    BooleanHolder fileHelper;
    /**
     * Set when the menu is created and cleared in clearSelection, so it tracks whether a mode is
     * live rather than whether a model is selected.
     */
    private boolean active;

    private FileActionListener listener;
    // Currently selected file model or null if none
    private MainListFileModel selectedModel = null;

    /**
     * Konstruktor
     *
     * @param context  Der Context von MainActivity Instance
     * @param listener FileActionListener
     */
    public FileActionController(Context context, FileActionListener listener, BooleanHolder fileHelper) {
        this.context = context;
        this.listener = listener;
        this.fileHelper = fileHelper;
    }

    // Select given file model
    public void selectModel(MainListFileModel fileModel) {
        // A running mode is reused: the new model replaces the old one and the menu is rebuilt.
        if (actionMode != null) {
            switchModel(fileModel);
        } else {
            selectedModel = fileModel;
            updateSelection(true, selectedModel);
            actionMode = ((MainActivity) context).startActionMode(new FileActionCallback(this, fileModel));
        }
    }

    // deselection always reports the currently selected model
    private void updateSelection(boolean selected, MainListFileModel fileModel) {
        if (listener != null) {
            if (selected) {
                listener.onSelect(fileModel);
            } else {
                // Reports selectedModel rather than the argument, so a deselect must happen before
                // selectedModel is reassigned.
                listener.onDeselect(selectedModel);
            }
        }
    }

    // Finish the ActionMode
    public void finishActionMode() {
        if (actionMode != null) { actionMode.finish(); }
    }

    // check current state of action mode controller
    public boolean isActive() {
        return active;
    }

    boolean onCreateMenu(ActionMode mode, Menu menu) {
        active = true;

        // Inflait das menu
        mode.getMenuInflater().inflate(R.menu.menu_file, menu);

        return true;
    }

    boolean prepareMenu(Menu menu, File file) {
        // The passed file is replaced with the current selection's file, so the menu follows a
        // switchModel made after the callback was created.
        file = selectedModel.getFile();
        // Get access to settings
        long companyID = App.getAppComponent().getCompanyPolicySettings().getCompanyId();
        boolean isExportAllowed = App.getAppComponent().getCompanyPolicySettings().getFileExport();
        // Example: company id -1 allows export whatever the policy; company id 7 with file export
        // false hides the export item.
        boolean canExport = companyID == -1 || isExportAllowed;

        java.io.File localFile = FileUtils.getLocalFile(file);
        boolean existsLocally = localFile.exists();
        boolean inputFalse = FileCrypto.hasEncryptedCopy(localFile);

        MenuItem menuFileMove = menu.findItem(R.id.menu_file_move);
        MenuItem menuFileRename = menu.findItem(R.id.menu_file_rename);
        MenuItem menuFileDelete = menu.findItem(R.id.menu_file_delete);
        MenuItem menuFileShare = menu.findItem(R.id.menu_file_share).setVisible(!file.isFolder());
        MenuItem menuFileExport = menu.findItem(R.id.menu_file_export).setVisible(!file.isFolder() && canExport);
        // Save shows only for a non-folder when no local file exists and hasEncryptedCopy returns
        // false.
        MenuItem menuFileSave = menu.findItem(R.id.menu_file_save).setVisible(!file.isFolder() &&
                !existsLocally && !inputFalse);
        // Show all items as actions
        menuFileMove.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuFileRename.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuFileDelete.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuFileShare.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuFileExport.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menuFileSave.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        return true;
    }

    final boolean handleMenuItem(ActionMode mode, MenuItem item, MainListFileModel fileModel) {
        // Guard against a missing selection
        if (selectedModel == null) {
            return true;
        }
        fileModel = selectedModel;

        switch (item.getItemId()) {
            case R.id.menu_file_delete:
                // Actions use selectedModel, which follows any switch made after the
                // callback was created.
                listener.onDelete(fileModel);
                mode.finish();
                break;
            case R.id.menu_file_rename:
                listener.onRename(fileModel);
                mode.finish();
                break;
            case R.id.menu_file_move:
                listener.onMove(fileModel);
                mode.finish();
                break;
            case R.id.menu_file_share:
                listener.onShare(fileModel);
                mode.finish();
                break;
            // The export item maps to onOpen on the listener; every listed item and any unknown id
            // end the mode.
            case R.id.menu_file_export:
                listener.onOpen(fileModel);
                mode.finish();
                break;
            case R.id.menu_file_save:
                listener.onDownload(fileModel);
                mode.finish();
                break;
            default:
                // Close ActionMode
                mode.finish();
                return true;
        }
        return true;
    }

    // clear our selection and notify the listener about the previously selected file if requested
    void clearSelection(boolean notifyListenerOnDeselect) {
        // Inform the listener about the deselection
        if (selectedModel != null && notifyListenerOnDeselect) { updateSelection(false, selectedModel); }

        selectedModel = null;
        actionMode = null;
        active = false;
    }

    // switches selected models and informs the listener
    private void switchModel(MainListFileModel newModel) {
        // The deselect runs while selectedModel still holds the old model, so onDeselect receives
        // the old model and onSelect the new one.
        updateSelection(false, newModel);
        updateSelection(true, newModel);
        selectedModel = newModel;
        actionMode.invalidate();
    }
}
