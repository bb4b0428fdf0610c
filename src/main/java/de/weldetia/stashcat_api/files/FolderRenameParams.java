/*
 * Carries a folder id and a new name, and adds them as "folder_id" and "name" to the base
 * parameters.
 */
package de.weldetia.stashcat_api.files;

import de.weldetia.stashcat_api.params.RequestParams;

import java.util.Map;

public class FolderRenameParams extends RequestParams {

    private long folderId;
    private String name;

    public FolderRenameParams(long folderId, String name) {
        this.folderId = folderId;
        this.name = name;
    }

    @Override
    public Map<String, String> toParams() {
        Map<String, String> ret = super.toParams();
        ret.put("folder_id", folderId + "");
        // The name is passed through unchanged.
        ret.put("name", name);
        return ret;
    }
}
