/*
 * Adds one folder id, as decimal text under "folder_id", to the parameters the base class builds.
 */
package de.weldetia.stashcat_api.files;

import de.weldetia.stashcat_api.params.RequestParams;

import java.util.Map;

public class FolderIdParams extends RequestParams {

    private long folderId;

    public FolderIdParams(long folderId) {
        this.folderId = folderId;
    }

    @Override
    public Map<String, String> toParams() {
        Map<String, String> ret = super.toParams();
        ret.put("folder_id", folderId + "");
        return ret;
    }
}
