/*
 * Describes a request about one folder within a scope, given as a ScopeType and that scope's id,
 * with a flag for folders only. The scope type and id can also be read back through getters.
 * toParams writes all four values into the base parameters.
 */
package de.weldetia.stashcat_api.files;

import de.weldetia.stashcat_api.model.enums.ScopeType;
import de.weldetia.stashcat_api.params.RequestParams;

import java.util.Map;

public class FolderTypeParams extends RequestParams {
    private long folderId;
    private ScopeType type;
    private long typeId;
    private boolean folderOnly;

    public FolderTypeParams(long folderId, ScopeType type, long typeId, boolean folderOnly) {
        this.folderId = folderId;
        this.type = type;
        this.typeId = typeId;
        this.folderOnly = folderOnly;
    }

    public long getTypeId() {
        return typeId;
    }

    public ScopeType getType() {
        return type;
    }

    @Override
    public Map<String, String> toParams() {
        Map<String, String> ret = super.toParams();
        ret.put("folder_id", folderId + "");
        // type must be non-null, since getText is called on it.
        ret.put("type", type.getText());
        ret.put("type_id", typeId + "");
        // The flag is sent as "1" or "0", not as true or false.
        ret.put("folder_only", folderOnly ? "1" : "0");
        return ret;
    }
}
