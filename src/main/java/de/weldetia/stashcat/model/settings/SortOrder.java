/*
 * Pairs each sort direction with a stored int id and a localized label; findByKey maps a stored id
 * back to its constant, so 0 gives UP, and returns null for any other id.
 */
package de.weldetia.stashcat.model.settings;

import android.content.Context;

import de.weldetia.stashcat.R;

import java.util.HashMap;
import java.util.Map;

public enum SortOrder {
    UP(0),
    DOWN(1);

    private static final Map<Integer, SortOrder> map = new HashMap<>();

    static {
        for (SortOrder type : SortOrder.values()) {
            map.put(type.getTypeId(), type);
        }
    }

    private int index;

    SortOrder(int i) {
        index = i;
    }

    public int getTypeId() {
        return index;
    }

    public static SortOrder findByKey(int key) {
        return map.get(key);
    }

    public String getText(Context context) {
        switch (this) {
            case UP:
                return context.getString(R.string.sort_up);
            case DOWN:
                return context.getString(R.string.sort_down);
        }

        // Returned only for a constant without a case above; UP and DOWN both return earlier.
        return "";

    }

}
