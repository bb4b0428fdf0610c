/*
 * Kinds of notification, each with an int code, plus two lookups. One maps a stored code back to
 * the constant, the other maps an API MessageType to the constant; both fall back to UNKNOWN.
 */
package de.weldetia.stashcat.model.settings;

import de.weldetia.stashcat_api.model.enums.MessageType;

import java.util.HashMap;
import java.util.Map;

public enum NotificationType {
    /**
     * Codes 4 to 8 are unused, so findByInteger(5) yields UNKNOWN and findByInteger(9) yields
     * PROGRESS.
     */
    INVITATION(0), KEY_REQUEST(1), NEW_DEVICE(2), MEMBERSHIP_REQUEST(3),PROGRESS(9),
    UNKNOWN(10);
    private static final Map<Integer, NotificationType> map = new HashMap<>();
    private int type;

    static {
        for (NotificationType msg : values()) {
            map.put(msg.getType(), msg);
        }
    }

    NotificationType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public static NotificationType findByInteger(int type) {
        NotificationType t = map.get(type);
        if (t == null) {
            return NotificationType.UNKNOWN;
        } else {
            return t;
        }
    }

    /**
     * Message types without a case map to UNKNOWN; a null type throws NullPointerException at the
     * switch.
     */
    public static NotificationType findByNotiType(MessageType type) {
        switch (type) {
            case INVITE:
                return NotificationType.INVITATION;
            case KEY_REQUEST:
                return NotificationType.KEY_REQUEST;
            case NEW_DEVICE:
                return NotificationType.NEW_DEVICE;
            case MEMBERSHIP_REQUEST:
                return NotificationType.MEMBERSHIP_REQUEST;
            case PLACEHOLDER_LOAD_MORE:
                return NotificationType.PROGRESS;
        }

        return NotificationType.UNKNOWN;
    }
}
