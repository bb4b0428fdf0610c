package de.weldetia.stashcat.share;

import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.actions.FileActions;
import de.weldetia.stashcat.adapter.lists.FileListAdapter;
import de.weldetia.stashcat.files.ViewUtils;
import de.weldetia.stashcat.model.MainListFileModel;
import de.weldetia.stashcat_api.model.cloud.File;
import de.jalvirio.stashcat.stashlog.StashLogger;

/**
 * A controller class for notifying and using {@link FileMoveListener}
 */
public class FileMoveController {

    /**
     * The tag for logging
     */
    private final String tag = getClass().getSimpleName();

    /**
     * The activity needed for displaying toasts, finding button views and executing UI functions
     */
    FragmentActivity activity;

    /**
     * A listener for notifying about move state changes
     */
    private FileMoveListener listener;

    /**
     * The {@link MainListFileModel} to move
     */
    MainListFileModel selectedFile;

    /**
     * The button to start moving
     */
    private Button moveButton;

    /**
     * The adapter of the shown file list
     */
    private FileListAdapter cloudState;

    /**
     * A flag whether a move operation is currently active
     */
    private boolean moveActive = false;

    /**
     * A flag whether the move button was clicked
     */
    private boolean moveButtonClicked = false;

    /**
     * The id of the folder being moved, or -1
     */
    private long pending = -1L;

    /**
     * Creates a new FileMoveController with the given activity, listener and adapter
     *
     * @param activity   the activity for displaying and executing
     * @param listener   a listener for notifying
     * @param cloudState the adapter of the shown file list
     */
    public FileMoveController(FragmentActivity activity, FileMoveListener listener, FileListAdapter cloudState) {
        this.activity = activity;
        this.listener = listener;
        this.cloudState = cloudState;
        bindButtons();
    }

    /**
     * Binds the actions of the move and abort buttons
     */
    private void bindButtons() {
        moveButton = activity.findViewById(R.id.bn_move_do);
        moveButton.setOnClickListener(view -> {
            // Guards against double taps sending several move requests; the flag is cleared only
            // in finishMove or when no file is selected.
            if (moveButtonClicked) {
                return;
            }
            moveButtonClicked = true;
            // The target folder is read from the adapter at click time, so it is whatever folder
            // is currently shown.
            final File target = cloudState.getCurrentFolder().getFile();
            if (selectedFile == null) {
                moveButtonClicked = false;
                return;
            }
            // The button's enabled state, set by checkToMove, is the only thing that stops a move
            // into the same folder.
            FileActions.moveFile(selectedFile.getFile(), target.getId(), new FileMoveCallback(this, target));
        });
        Button abort = activity.findViewById(R.id.bn_move_abort);
        abort.setOnClickListener(view -> finishMove());
    }

    /**
     * @return true if a move operation is currently active
     */
    public boolean isMoveActive() {
        return moveActive;
    }

    /**
     * Start a move operation for the given {@link MainListFileModel}
     *
     * @param selectedFile the {@link MainListFileModel} to move
     */
    public void startMove(MainListFileModel selectedFile) {
        this.selectedFile = selectedFile;
        setMoveActive(true);
        checkToMove();
    }

    /**
     * Checks if {@link #selectedFile} is movable and updates {@link #moveButton}
     */
    public boolean checkToMove() {
        // Before startMove, or after finishMove, selectedFile may be null; returning early here
        // avoids dereferencing it.
        if (!moveActive) {
            return false;
        }
        StashLogger.info(tag, "checkToMove");
        // A folder also may not be moved into itself, so folders need both checks; a file only
        // needs a parent that differs from the shown folder.
        boolean moveable = selectedFile.getFile().isFolder() ? isFolderMovable(selectedFile) : isInDifferentFolder(selectedFile);
        cloudState.select(selectedFile);
        moveButton.setEnabled(moveable);
        // pending is only set by isFolderMovable, so for plain files it stays -1 in this
        // notification.
        notifyMoveState(moveActive, pending);
        return moveable;
    }

    /**
     * Finish the move operation
     */
    final void finishMove() {
        // The fields are reset right away, but the active flag and the click guard are only reset
        // on the UI thread; a click in between is still ignored by the guard.
        cloudState.deselect(selectedFile);
        selectedFile = null;
        pending = -1L;
        ViewUtils.runOnUiThreadSafely(activity, () -> {
            setMoveActive(false);
            notifyMoveState(moveActive, pending);
            moveButtonClicked = false;
        });
    }

    /**
     * Checks if {@link #selectedFile} is movable
     *
     * @param fileModel the {@link MainListFileModel} to check
     * @return true if {@link #selectedFile} is in a different folder
     */
    private boolean isInDifferentFolder(MainListFileModel fileModel) {
        return fileModel.getFile().getParent_id() != cloudState.getCurrentFolderId();
    }

    /**
     * Checks if the folder can be moved and remembers its id in {@link #pending}
     *
     * @param fileModel the {@link MainListFileModel} to check
     * @return true if neither the folder itself nor its parent is the current folder
     */
    private boolean isFolderMovable(MainListFileModel fileModel) {
        long adapterId = cloudState.getCurrentFolderId();
        // Example: moving folder 7 (parent 3) is blocked while folder 7 or folder 3 is shown, and
        // allowed in folder 5.
        final boolean canMove = fileModel.getId() != adapterId && fileModel.getFile().getParent_id() != adapterId;
        // The id is recorded even when the move is not allowed, so listeners can mark the moved
        // folder in either case.
        pending = fileModel.getId();
        return canMove;
    }

    /**
     * Set {@link #moveActive} and notifies {@link #listener}
     *
     * @param active true if the move operation is active, false if not
     */
    private void setMoveActive(boolean active) {
        this.moveActive = active;
        // This is called directly, not posted to the UI thread, so it runs on the caller's thread,
        // unlike notifyMoveState.
        listener.onMoveActiveChanged(moveActive);
    }

    /**
     * Notifies {@link #listener} about the move state on the UI thread
     *
     * @param active true if the move operation is active, false if not
     * @param folder the id of the folder being moved, or -1
     */
    private void notifyMoveState(boolean active, long folder) {
        ViewUtils.runOnUiThreadSafely(activity, () -> listener.onMoveStateChanged(active, folder));
    }

    /**
     * A listener for checking when the move operation starts and changes
     */
    public interface FileMoveListener {
        /**
         * Called when the move operation state changes
         *
         * @param active true if the move operation is currently active, false if not
         */
        void onMoveActiveChanged(boolean active);

        /**
         * Called when the move operation state was changed
         *
         * @param active true if the move operation is currently active, false if not
         * @param folder the id of the folder being moved, or -1
         */
        void onMoveStateChanged(boolean active, long folder);
    }
}
