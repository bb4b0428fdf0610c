/*
 * Badge display modes, each with a stable int id (0–2) that can be stored and turned back into the
 * mode, plus a localized label.
 */
package de.weldetia.stashcat.model.settings;

import android.content.Context;

import de.weldetia.stashcat.R;

import java.util.HashMap;
import java.util.Map;

public enum ChatBadgeMode {
    SECTION(0), ALL(1), ALL_WITH_NOTIFICATION(2);
    private static final Map<Integer, ChatBadgeMode> map = new HashMap<>();
    private int index;

    static {
        for (ChatBadgeMode type : values()) {
            map.put(type.getTypeId(), type);
        }
    }

    ChatBadgeMode(int typeIndex) {
        this.index = typeIndex;
    }

    public int getTypeId() {
        return index;
    }

    /**
     * Unknown ids such as 3 return null rather than a default mode.
     */
    public static ChatBadgeMode findByKey(int type) {
        return map.get(type);
    }

    public String getText(Context context) {
        switch (this) {
            case ALL_WITH_NOTIFICATION:
                return context.getString(R.string.chat_badge_all_with_notification);
            case ALL:
                return context.getString(R.string.chat_badge_all);
            case SECTION:
                return context.getString(R.string.chat_badge_section);
        }
        // Reached only if a constant is added without a case above.
        return "";
    }
}
