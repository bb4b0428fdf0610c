/*
 * Gathers what a new folder needs: the parent folder, the folder name, and the scope it belongs
 * to, given as a ScopeType plus that scope's id. toParams adds all four to the base parameters,
 * with the scope written through its getText value.
 */
package de.weldetia.stashcat_api.files;

import de.weldetia.stashcat_api.model.enums.ScopeType;
import de.weldetia.stashcat_api.params.RequestParams;

import java.util.Map;

public class FolderCreateParams extends RequestParams {

    private long parentId;
    private String folderName;
    private ScopeType type;
    private long typeId;

    public FolderCreateParams(long parentId, String folderName, ScopeType type, long typeId) {
        this.parentId = parentId;
        this.folderName = folderName;
        this.type = type;
        this.typeId = typeId;
    }

    @Override
    public Map<String, String> toParams() {
        Map<String, String> ret = super.toParams();
        ret.put("parent_id", parentId + "");
        ret.put("folder_name", folderName);
        // type must not be null, since getText is called on it here.
        ret.put("type", type.getText());
        ret.put("type_id", typeId + "");
        return ret;
    }
}
