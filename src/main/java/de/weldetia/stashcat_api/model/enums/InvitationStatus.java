/*
 * Maps the three invitation status strings to constants through a table built when the enum loads.
 */
package de.weldetia.stashcat_api.model.enums;

import java.util.HashMap;
import java.util.Map;

public enum InvitationStatus {
    DECLINED("declined"),
    ACCEPTED("accepted"),
    OPEN("open");

    private static final Map<String, InvitationStatus> map = new HashMap<>();
    static {
        for (InvitationStatus type : InvitationStatus.values()) {
            map.put(type.getType(), type);
        }
    }

    private String type;

    InvitationStatus(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * There is no fallback constant, so null or any string other than "declined", "accepted" or
     * "open" returns null.
     */
    public static InvitationStatus findByKey(String type) {
        return map.get(type);
    }
}
