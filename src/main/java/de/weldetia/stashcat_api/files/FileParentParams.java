/*
 * Pairs a file id with a parent id and sends both as decimal text, under "file_id" and
 * "parent_id", on top of the base parameters.
 */
package de.weldetia.stashcat_api.files;

import de.weldetia.stashcat_api.params.RequestParams;

import java.util.Map;

public class FileParentParams extends RequestParams {

    private long fileId;
    private long parentId;

    /**
     * The file id comes first, then the parent.
     */
    public FileParentParams(long fileId, long parentId) {
        this.fileId = fileId;
        this.parentId = parentId;
    }

    @Override
    public Map<String, String> toParams() {
        Map<String, String> ret = super.toParams();
        ret.put("file_id", fileId + "");
        ret.put("parent_id", parentId + "");
        return ret;
    }
}
