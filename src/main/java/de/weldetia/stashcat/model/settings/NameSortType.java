/*
 * Pairs each name sort choice with a stored int id and a localized label; findByKey turns a stored
 * id back into the constant, so 1 gives LAST_NAME, and returns null for an id with no constant.
 */
package de.weldetia.stashcat.model.settings;

import android.content.Context;

import de.weldetia.stashcat.R;

import java.util.HashMap;
import java.util.Map;

public enum NameSortType {
    FIRST_NAME(0),
    LAST_NAME(1);

    private static final Map<Integer, NameSortType> map = new HashMap<>();

    static {
        for (NameSortType type : NameSortType.values()) {
            map.put(type.getTypeId(), type);
        }
    }

    private int index;

    NameSortType(int i) {
        index = i;
    }

    public int getTypeId() {
        return index;
    }

    public static NameSortType findByKey(int key) {
        return map.get(key);
    }

    public String getText(Context context) {
        switch (this) {
            case FIRST_NAME:
                return context.getString(R.string.sort_firstname);
            case LAST_NAME:
                return context.getString(R.string.sort_lastname);
        }

        // Returned only for a constant without a case above; both current constants return
        // earlier.
        return "";
    }

}
