/*
 * Carries a file id and a new name, and adds them as "file_id" and "name" to the base request
 * parameters.
 */
package de.weldetia.stashcat_api.files;

import de.weldetia.stashcat_api.params.RequestParams;

import java.util.Map;

public class FileRenameParams extends RequestParams {

    private long fileId;
    private String name;

    public FileRenameParams(long fileId, String name) {
        this.fileId = fileId;
        this.name = name;
    }

    @Override
    public Map<String, String> toParams() {
        Map<String, String> ret = super.toParams();
        ret.put("file_id", fileId + "");
        // The name is put as given, with no trimming or checks.
        ret.put("name", name);
        return ret;
    }
}
