/*
 * Names one file or folder by id, and the boolean picks the field: id 7 with isFolder true becomes
 * "folder_id"="7", otherwise "file_id"="7".
 */
package de.weldetia.stashcat_api.files;

import de.weldetia.stashcat_api.params.RequestParams;

import java.util.Map;

public class ItemIdParams extends RequestParams {
    private long itemId;
    private boolean isFolder;

    public ItemIdParams(long itemId, boolean isFolder) {
        this.itemId = itemId;
        this.isFolder = isFolder;
    }

    @Override
    public Map<String, String> toParams() {
        Map<String, String> ret = super.toParams();
        ret.put((isFolder ? "folder_id" : "file_id"), itemId + "");
        return ret;
    }
}
