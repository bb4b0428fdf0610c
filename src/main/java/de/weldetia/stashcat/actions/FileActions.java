/*
 * Performs move, rename and delete on cloud File items and manages shares, through
 * getApi().getFileApi(). Move, rename and delete check file.isFolder() and send either the folder
 * endpoint or the file endpoint, each with its own params type built from file.getId(). Listeners
 * get back the same File object that was passed in, so callers can match replies to items. Share
 * calls work from a raw item id plus an isFile flag instead of a File. Every error callback calls
 * ComponentUtils.handleApiError before reaching the listener.
 */
package de.weldetia.stashcat.actions;

import de.weldetia.stashcat.files.ComponentUtils;
import de.weldetia.stashcat.callbacks.FileCallbacks;
import de.weldetia.stashcat_api.endpoints.FileApi;
import de.weldetia.stashcat_api.files.FileIdParams;
import de.weldetia.stashcat_api.files.FileParentParams;
import de.weldetia.stashcat_api.files.FileRenameParams;
import de.weldetia.stashcat_api.files.FolderIdParams;
import de.weldetia.stashcat_api.files.FolderMoveParams;
import de.weldetia.stashcat_api.files.FolderRenameParams;
import de.weldetia.stashcat_api.files.ItemIdParams;
import de.weldetia.stashcat_api.files.PasswordParams;
import de.weldetia.stashcat_api.model.cloud.File;

public abstract class FileActions extends ApiAccessor {

    /**
     * A null file ends the call silently, and no listener method runs.
     */
    public static void moveFile(File file, long destinationFolderId, FileCallbacks.FileMoveListener listener) {
        if (file == null) { return; }
        // Folders and regular files use different endpoints and params (FolderMoveParams vs
        // FileParentParams), both built from the item id and the destination folder id.
        if (file.isFolder()) {
            moveFolder(file, destinationFolderId, listener);
        } else {
            moveRegularFile(file, destinationFolderId, listener);
        }
    }

    private static void moveFolder(File file, long destinationFolderId, FileCallbacks.FileMoveListener listener) {
        FolderMoveParams params = new FolderMoveParams(file.getId(), destinationFolderId);
        // A false result and an API error both end in onError(file); only the error path also goes
        // through handleApiError.
        getApi().getFileApi().moveFolder(params, success -> {
            if (success) {
                listener.onSuccess(file);
            } else {
                listener.onError(file);
            }
        }, error -> {
            ComponentUtils.handleApiError(error);
            listener.onError(file);
        });
    }

    private static void moveRegularFile(File file, long destinationFolderId, FileCallbacks.FileMoveListener listener) {
        FileParentParams params = new FileParentParams(file.getId(), destinationFolderId);
        getApi().getFileApi().moveFile(params, success -> {
            if (success) {
                listener.onSuccess(file);
            } else {
                listener.onError(file);
            }
        }, error -> {
            ComponentUtils.handleApiError(error);
            listener.onError(file);
        });
    }

    public static void renameFile(File file, String newName, FileCallbacks.FileRenameListener listener) {
        // Rejects an empty name, or one equal to getNameWithoutExt() ignoring case, without
        // contacting the server; e.g. if that returns "Report", then "REPORT" fails here. A null
        // newName throws from length(), and a null file throws once the name is non-empty.
        if (newName.length() <= 0 || newName.equalsIgnoreCase(file.getNameWithoutExt())) {
            listener.onError(file);
            return;
        }
        if (file.isFolder()) {
            renameFolder(file, newName, listener);
        } else {
            renameRegularFile(file, newName, listener);
        }
    }


    private static void renameFolder(File file, String newName, FileCallbacks.FileRenameListener listener) {
        FolderRenameParams params = new FolderRenameParams(file.getId(), newName);
        getApi().getFileApi().renameFolder(params, success -> {
            if (success) {
                // onSuccess gets both the File and the new name; this method does not change the
                // File itself.
                listener.onSuccess(file, newName);
            } else {
                listener.onError(file);
            }
        }, error -> {
            ComponentUtils.handleApiError(error);
            // A server rejection (false) calls onError(file), while an API error calls the
            // two-argument onError(file, error), so listeners can tell the cases apart.
            listener.onError(file, error);
        });
    }

    private static void renameRegularFile(File file, String newName, FileCallbacks.FileRenameListener listener) {
        FileRenameParams params = new FileRenameParams(file.getId(), newName);
        getApi().getFileApi().renameFile(params, success -> {
            if (success) {
                listener.onSuccess(file, newName);
            } else {
                listener.onError(file);
            }
        }, error -> {
            ComponentUtils.handleApiError(error);
            listener.onError(file, error);
        });
    }

    /**
     * The file must not be null, because isFolder() is called on it before any request.
     */
    public static void deleteFile(File file, FileCallbacks.FileDeleteListener listener) {
        if (file.isFolder()) {
            deleteFolder(file, listener);
        } else {
            deleteRegularFile(file, listener);
        }
    }

    private static void deleteFolder(File file, FileCallbacks.FileDeleteListener listener) {
        FolderIdParams params = new FolderIdParams(file.getId());
        // Folder and file deletes report through the same listener, with the same
        // boolean-to-callback mapping as the moves.
        getApi().getFileApi().deleteFolder(params, success -> {
            if (success) {
                listener.onSuccess(file);
            } else {
                listener.onError(file);
            }
        }, error -> {
            ComponentUtils.handleApiError(error);
            listener.onError(file);
        });
    }

    private static void deleteRegularFile(File file, FileCallbacks.FileDeleteListener listener) {
        FileIdParams params = new FileIdParams(file.getId());
        getApi().getFileApi().deleteFile(params, success -> {
            if (success) {
                listener.onSuccess(file);
            } else {
                listener.onError(file);
            }
        }, error -> {
            ComponentUtils.handleApiError(error);
            listener.onError(file);
        });
    }


    /**
     * PasswordParams carries the item id, the isFile flag and the share password.
     */
    public static void createShare(long itemId, boolean isFile, String password, FileCallbacks.CreateShareListener listener) {
        PasswordParams params = new PasswordParams(itemId, isFile, password);
        // The cast gives the method reference the target type FileApi.ShareListener; createShare
        // and getShare both deliver their result through that type.
        getApi().getFileApi().createShare(params, (FileApi.ShareListener) listener::onSuccess, error -> {
            ComponentUtils.handleApiError(error);
            listener.onError();
        });
    }

    public static void getShare(long fileId, boolean isFile, FileCallbacks.GetShareListener listener) {
        ItemIdParams params = new ItemIdParams(fileId, isFile);
        getApi().getFileApi().getShare(params, (FileApi.ShareListener) listener::onSuccess, error -> {
            ComponentUtils.handleApiError(error);
            // getShare passes the error object to the listener; createShare, revokeShare and
            // reactivateShare call onError() without it.
            listener.onError(error);
        });
    }


    public static void revokeShare(long fileId, boolean isFile, FileCallbacks.RevokeShareListener listener) {
        ItemIdParams params = new ItemIdParams(fileId, isFile);
        // revokeShare and reactivateShare forward the API result unchanged by method reference.
        getApi().getFileApi().revokeShare(params, listener::onSuccess, error -> {
            ComponentUtils.handleApiError(error);
            listener.onError();
        });
    }

    public static void reactivateShare(long fileId, boolean isFile, FileCallbacks.ReactivateShareListener listener) {
        ItemIdParams params = new ItemIdParams(fileId, isFile);
        getApi().getFileApi().reactivateShare(params, listener::onSuccess, error -> {
            ComponentUtils.handleApiError(error);
            listener.onError();
        });
    }

    public static void deleteShare(long fileId, boolean isFile, FileCallbacks.DeleteShareListener listener) {
        ItemIdParams params = new ItemIdParams(fileId, isFile);
        // The cast fixes the lambda's type to FileApi.DeleteListener, whose boolean result is
        // mapped to onSuccess or onError.
        getApi().getFileApi().deleteShare(params, (FileApi.DeleteListener) success -> {
            if (success) {
                listener.onSuccess();
            } else {
                listener.onError();
            }
        }, error -> {
            ComponentUtils.handleApiError(error);
            listener.onError();
        });
    }
}
