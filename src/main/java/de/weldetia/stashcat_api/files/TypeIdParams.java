/*
 * Identifies a scope by its ScopeType and id, and adds them to the base parameters as "type"
 * through getText and "type_id" as decimal text.
 */
package de.weldetia.stashcat_api.files;

import de.weldetia.stashcat_api.model.enums.ScopeType;
import de.weldetia.stashcat_api.params.RequestParams;

import java.util.Map;

public class TypeIdParams extends RequestParams {
    private ScopeType type;
    private long typeId;

    public TypeIdParams(ScopeType type, long typeId) {
        this.type = type;
        this.typeId = typeId;
    }

    @Override
    public Map<String, String> toParams() {
        Map<String, String> ret = super.toParams();
        // A null type would throw here.
        ret.put("type", type.getText());
        ret.put("type_id", typeId + "");
        return ret;
    }
}
