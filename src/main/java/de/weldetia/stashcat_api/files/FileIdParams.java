/*
 * Adds one file id, as decimal text under "file_id", to the parameters the base class builds.
 */
package de.weldetia.stashcat_api.files;

import de.weldetia.stashcat_api.params.RequestParams;

import java.util.Map;

public class FileIdParams extends RequestParams {

    private long fileId;

    public FileIdParams(long fileId) {
        this.fileId = fileId;
    }

    @Override
    public Map<String, String> toParams() {
        Map<String, String> ret = super.toParams();
        ret.put("file_id", fileId + "");
        return ret;
    }
}
