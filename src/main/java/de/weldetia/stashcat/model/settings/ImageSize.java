/*
 * Image size options, each with an int id, a reverse lookup from id, and a localized label.
 */
package de.weldetia.stashcat.model.settings;

import android.content.Context;

import de.weldetia.stashcat.R;

import java.util.HashMap;
import java.util.Map;

public enum ImageSize {
    /**
     * The ids are also the lookup keys: findByKey(1920) returns MEDIUM, findByKey(-1) returns
     * ORIGINAL, and any other value returns null.
     */
    SMALL(1280), MEDIUM(1920), LARGE(2560), ORIGINAL(-1);
    private static final Map<Integer, ImageSize> map = new HashMap<>();
    private int index;

    static {
        for (ImageSize type : values()) {
            map.put(type.getTypeId(), type);
        }
    }

    ImageSize(int typeIndex) {
        this.index = typeIndex;
    }

    public int getTypeId() {
        return index;
    }

    public static ImageSize findByKey(int type) {
        return map.get(type);
    }

    public String getText(Context context) {
        switch (this) {
            case SMALL:
                return context.getString(R.string.small);
            case MEDIUM:
                return context.getString(R.string.medium);
            case LARGE:
                return context.getString(R.string.large);
            case ORIGINAL:
                return context.getString(R.string.original);
        }
        // Each constant has a case, so this empty fallback only matters when a new constant lacks
        // one.
        return "";
    }
}
