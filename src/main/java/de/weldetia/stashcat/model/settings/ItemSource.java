/*
 * Sources an item can come from, each with an int id (0–3) that findByKey turns back into the
 * constant, or into null for any other id.
 */
package de.weldetia.stashcat.model.settings;

import java.util.HashMap;
import java.util.Map;

public enum ItemSource {
    CLOUD(0), MESSAGE(1), SHARE(2), CHAT(3);
    private static final Map<Integer, ItemSource> map = new HashMap<>();
    private int index;

    static {
        for (ItemSource source : values()) {
            map.put(source.getTypeId(), source);
        }
    }

    ItemSource(int typeIndex) {
        this.index = typeIndex;
    }

    public int getTypeId() {
        return index;
    }

    public static ItemSource findByKey(int type) {
        return map.get(type);
    }
}
