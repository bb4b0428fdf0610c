/*
 * Names a folder and a new parent for it and sends both ids, "parent_id" and "folder_id", on top
 * of the base parameters.
 */
package de.weldetia.stashcat_api.files;

import de.weldetia.stashcat_api.params.RequestParams;

import java.util.Map;

public class FolderMoveParams extends RequestParams {

    private long parentId;
    private long folderId;

    /**
     * The folder comes first in the constructor, then the new parent.
     */
    public FolderMoveParams(long folderId, long parentId) {
        this.parentId = parentId;
        this.folderId = folderId;
    }

    @Override
    public Map<String, String> toParams() {
        Map<String, String> ret = super.toParams();
        ret.put("parent_id", parentId + "");
        ret.put("folder_id", folderId + "");
        return ret;
    }
}
