package de.weldetia.stashcat.share;

import android.app.Activity;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.files.ComponentUtils;
import de.weldetia.stashcat.files.ServerMessageTranslator;
import de.weldetia.stashcat.files.ViewUtils;
import de.weldetia.stashcat_api.endpoints.ApiClient;
import de.weldetia.stashcat_api.files.FileRenameParams;
import de.weldetia.stashcat_api.files.FolderRenameParams;
import de.weldetia.stashcat_api.model.cloud.File;
import de.jalvirio.stashcat.stashlog.StashLogger;

/**
 * A controller class for renaming files and notifying when a file is renamed
 */
public class FileRenameController {

    /**
     * The API client for renaming files
     */
    private ApiClient repository;

    /**
     * The tag for logging
     */
    private final String tag = getClass().getSimpleName();

    /**
     * The activity needed for actions on it
     */
    private Activity activity;

    /**
     * A listener for notifying after renaming actions
     */
    private FileRenameActionsListener listener;

    /**
     * The {@link EditText} for entering the new name
     */
    private EditText nameInput;

    /**
     * A flag to know if any item is being renamed currently
     */
    private boolean isRenaming = false;

    /**
     * The list position of the item being renamed
     */
    private int renamePosition = -1;

    /**
     * The name of the {@link File} before renaming
     */
    private String originalName = "";

    /**
     * Create a {@link FileRenameController} with the given activity, input and listener
     *
     * @param activity  the activity needed for the keyboard and executing actions on it
     * @param nameInput the {@link EditText} for entering a new name
     * @param listener  a listener for notifying after renaming actions
     */
    public FileRenameController(Activity activity, EditText nameInput, FileRenameActionsListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.nameInput = nameInput;
        this.repository = ApiClient.getInstance();
    }

    /**
     * Activates the rename mode for the {@link File} at the given position,
     * or restores the previous name if rename mode is already active
     *
     * @param position the list position of the {@link File} to rename
     * @param file     the {@link File} to rename
     */
    public void startRename(final int position, final File file) {
        // A second call while renaming cancels the first rename and restores its name instead of
        // starting a new one; the new position and file are ignored.
        if (isRenaming) {
            restoreName(renamePosition);
            return;
        }
        isRenaming = true;
        renamePosition = position;
        // Only the name without the extension is edited; renameFile adds the extension back.
        originalName = file.getNameWithoutExt();
        // The listener method names are swapped relative to what they signal: onRenameEnd is the
        // start signal here.
        listener.onRenameEnd();
        nameInput.setFocusable(true);
        nameInput.setFocusableInTouchMode(true);
        nameInput.requestFocus();
        nameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        nameInput.setSingleLine(true);
        // setSingleLine limits input to one logical line; setLines(2) with no horizontal scrolling
        // lets long names wrap visually over two rows.
        nameInput.setLines(2);
        nameInput.setHorizontallyScrolling(false);
        nameInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        nameInput.setSelection(nameInput.getText().length());
        ViewUtils.showKeyboard(activity, nameInput);

        nameInput.setOnEditorActionListener((textView, actionId, keyEvent) -> {

            boolean handled = false;
            // IME_NULL also covers the enter key on hardware keyboards, which send no IME action.
            if (EditorInfo.IME_ACTION_DONE == actionId || actionId == EditorInfo.IME_NULL) {
                renameItem(position, originalName, file);
                handled = true;
            }
            return handled;
        });
    }

    /**
     * Call to rename the selected {@link File}
     *
     * @param position the position of the {@link File} to be renamed
     * @param name     the current name of the {@link File} to be renamed
     * @param file     the {@link File} to rename
     */
    private void renameItem(final int position, final String name, final File file) {
        listener.onRenameStart();
        // An empty input, or a name equal to the old one ignoring case, sends no request: the old
        // name is put back and rename mode stays active.
        if (nameInput.getText().length() <= 0 || nameInput.getText().toString().equalsIgnoreCase(name)) {
            nameInput.setText(name);
            return;
        }

        // The list is told the rename was sent before the server answers; a failure only shows as
        // a field error and does not undo this.
        listener.onRenameFinished(position, true);
        if (file.isFolder()) {
            // Folder names are trimmed; file names get their extension first and the whole result
            // is trimmed, so spaces before the dot are kept.
            renameFolder(position, file, nameInput.getText().toString().trim());
        } else {
            String newName = nameInput.getText().toString();
            if (file.hasExtension()) {
                newName += "." + file.getExt();
            }
            StashLogger.info(tag, newName);
            renameFile(position, file, newName.trim());
        }
    }

    /**
     * Call to rename the selected non-folder {@link File}
     *
     * @param position the position of the {@link File} to be renamed
     * @param file     the {@link File} to be renamed
     * @param name     the new name including the extension
     */
    private void renameFile(final int position, final File file, final String name) {
        FileRenameParams params = new FileRenameParams(file.getId(), name);
        FileRenameController self = this;

        repository.getFileApi().renameFile(
                params,
                success -> {
                    // On success the result is handled on the UI thread, and onRenameResult then
                    // posts again itself.
                    if (success) {
                        ViewUtils.runOnUiThreadSafely(self.activity, () -> onRenameResult(position, file, name, success));
                    } else {
                        // Failures keep rename mode active so the user can correct the name; the
                        // error shows on the input for 5000 ms.
                        ViewUtils.runOnUiThreadSafely(self.activity, () -> ViewUtils.showFieldError(nameInput, R.string.error_rename_file_failed, 5000L));
                    }
                },
                error -> {
                    ComponentUtils.handleApiError(error);
                    ViewUtils.runOnUiThreadSafely(self.activity, () -> ViewUtils.showFieldErrorText(nameInput, ServerMessageTranslator.translateError(error), 5000L));
                });
    }

    /**
     * Call to rename the selected folder
     *
     * @param position the position of the {@link File} to be renamed
     * @param folder   the {@link File} to be renamed
     * @param name     the new name of the {@link File} to be renamed
     */
    private void renameFolder(final int position, final File folder, String name) {
        FolderRenameParams params = new FolderRenameParams(folder.getId(), name);
        FileRenameController self = this;

        repository.getFileApi().renameFolder(
                params,
                success -> {
                    if (success) {
                        // Unlike renameFile, this calls onRenameResult straight from the callback
                        // thread; it posts its own listener calls, so this works either way.
                        onRenameResult(position, folder, name, success);
                    } else {
                        ViewUtils.runOnUiThreadSafely(self.activity, () -> ViewUtils.showFieldError(nameInput, R.string.error_rename_folder_failed, 5000L));
                    }
                },
                error -> {
                    ComponentUtils.handleApiError(error);
                    ViewUtils.runOnUiThreadSafely(self.activity, () -> ViewUtils.showFieldErrorText(nameInput, ServerMessageTranslator.translateError(error), 5000L));
                });
    }

    /**
     * Restores the previous {@link File} name before renaming
     *
     * @param position the list position of the item being renamed
     */
    private void restoreName(int position) {
        if (isRenaming) {
            stopRename(position);
            // The old name is restored after stopping, so the text change happens while the field
            // is no longer focusable.
            nameInput.setText(originalName);
        }
    }

    /**
     * Cancel renaming and stop it
     */
    public void cancelRename() {
        // A position of -1 makes notifyRenameFinished skip the finished callback, so cancelling
        // only sends the start signal.
        stopRename(-1);
    }

    /**
     * Stops all rename actions
     *
     * @param position the list position of the item being renamed
     */
    private void stopRename(int position) {
        isRenaming = false;
        ViewUtils.hideKeyboard(activity, nameInput);
        nameInput.setFocusableInTouchMode(false);
        nameInput.setFocusable(false);
        notifyRenameStart();
        notifyRenameFinished(position, false);
    }

    /**
     * If a {@link File} was renamed: update it, then stop rename mode
     *
     * @param position the list position of the renamed item
     * @param file     the {@link File} to rename
     * @param name     the new name of the selected item
     * @param success  true if the {@link File} was renamed, false otherwise
     */
    private void onRenameResult(int position, File file, String name, boolean success) {
        if (success) {
            // A copy gets the new name, so the File object the caller passed in keeps its old
            // name.
            File newFile = new File(file);
            newFile.setName(name);
            notifyItemRenamed(position, newFile);
        }
        ViewUtils.runOnUiThreadSafely(activity, () -> FileRenameController.this.stopRename(position));
    }

    /**
     * Notifies {@link #listener} via {@link FileRenameActionsListener#onRenameStart()}
     */
    private void notifyRenameStart() {
        ViewUtils.runOnUiThreadSafely(activity,
                () -> listener.onRenameStart());
    }

    /**
     * Notifies {@link #listener} that renaming is over
     *
     * @param pos     the list position of the renamed item
     * @param success if the {@link File} was renamed, false otherwise
     */
    private void notifyRenameFinished(int pos, boolean success) {
        // Negative positions mean there is no list item to update.
        if (pos < 0) {
            return;
        }
        ViewUtils.runOnUiThreadSafely(activity,
                () -> listener.onRenameFinished(pos, success));
    }

    /**
     * Notifies {@link #listener} when an item in the list was renamed
     *
     * @param pos  the list position of the renamed item
     * @param file the new {@link File} after renaming
     */
    private void notifyItemRenamed(int pos, File file) {
        ViewUtils.runOnUiThreadSafely(activity,
                () -> listener.onItemRenamed(pos, file));
    }

    /**
     * A listener for notifying after renaming actions
     */
    public interface FileRenameActionsListener {
        /**
         * Called when a new name is submitted and when rename mode stops
         */
        void onRenameStart();

        /**
         * Called when an item in the list was renamed
         *
         * @param pos  the list position of the renamed item
         * @param file the {@link File} after renaming
         */
        void onItemRenamed(int pos, File file);

        /**
         * Called when a rename request is sent or rename mode stops
         *
         * @param pos     the list position of the renamed item
         * @param success true when a rename request is sent, false when rename mode stops
         */
        void onRenameFinished(int pos, boolean success);

        /**
         * Called when rename mode starts
         */
        void onRenameEnd();
    }

}
