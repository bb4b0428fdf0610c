package de.weldetia.stashcat_api.params.notifications;

import de.weldetia.stashcat_api.params.RequestParams;

import java.util.Map;

/**
 * Request with an invite id
 */
public class InviteRequest extends RequestParams {
    /** The id of the invite */
    private long inviteId;

    public InviteRequest(long inviteId) {
        this.inviteId = inviteId;
    }

    /**
     * Adds invite_id to the base parameters; the id is sent as its decimal string.
     */
    @Override
    public Map<String, String> toParams() {
        Map<String, String> map = super.toParams();
        map.put("invite_id", "" + inviteId);
        return map;
    }
}
