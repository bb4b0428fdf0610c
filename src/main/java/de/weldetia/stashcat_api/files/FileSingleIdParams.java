/*
 * Adds a single file id under "file_id" to the base parameters; for the same id its output matches
 * that of FileIdParams.
 */
package de.weldetia.stashcat_api.files;

import de.weldetia.stashcat_api.params.RequestParams;

import java.util.Map;

public class FileSingleIdParams extends RequestParams {
    private long fileId;

    public FileSingleIdParams(long fileId) {
        this.fileId = fileId;
    }

    @Override
    public Map<String, String> toParams() {
        Map<String, String> ret = super.toParams();
        ret.put("file_id", fileId + "");
        return ret;
    }
}
