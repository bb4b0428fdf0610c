/*
 * Maps the lowercase storage unit strings "kb" through "tb" onto constants through a table built
 * when the enum loads.
 */
package de.weldetia.stashcat_api.model.enums;

import java.util.HashMap;
import java.util.Map;

public enum StorageUnit {
    KB("kb"),
    MB("mb"),
    GB("gb"),
    TB("tb");

    private static final Map<String, StorageUnit> map = new HashMap<>();
    static {
        for (StorageUnit type : StorageUnit.values()) {
            map.put(type.getText(), type);
        }
    }

    private String text;

    StorageUnit(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /**
     * Matching is exact, so "KB" or null returns null.
     */
    public static StorageUnit findByKey(String type) {
        return map.get(type);
    }
}
