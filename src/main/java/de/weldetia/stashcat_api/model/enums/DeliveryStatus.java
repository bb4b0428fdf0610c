/*
 * Translates numeric delivery states 0 to 5 into constants through a table built when the enum
 * loads.
 */
package de.weldetia.stashcat_api.model.enums;

import java.util.HashMap;
import java.util.Map;

public enum DeliveryStatus {
    NONE(0),
    SENDING(1),
    TRANSMITTED(2),
    DELIVERED(3),
    READ(4),
    FAILED(5);

    private static final Map<Integer, DeliveryStatus> map = new HashMap<>();
    static {
        for (DeliveryStatus type : DeliveryStatus.values()) {
            map.put(type.getIndex(), type);
        }
    }

    private int index;

    DeliveryStatus(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Returns null for any index outside 0..5, such as 6 or -1, so callers must check the result.
     */
    public static DeliveryStatus findByKey(int index) {
        return map.get(index);
    }
}
