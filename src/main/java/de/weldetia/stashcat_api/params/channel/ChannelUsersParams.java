package de.weldetia.stashcat_api.params.channel;

import de.weldetia.stashcat_api.model.channel.ChannelKey;
import de.weldetia.stashcat_api.params.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * The class describes the parameters for adding users to a channel.
 */
public class ChannelUsersParams extends RequestParams {

    /**
     * Array of the user IDs of the users to be added to the channel.
     */
    private final long[] userIds;

    /**
     * Array of the user Objects of the users to be added to the channel.
     */
    private final ChannelKey[] users;

    /**
     * ID des Channels.
     * Channel ID.
     */
    private final long channelId;

    /**
     * Channel Einladungstext
     * Channel Invitation Text
     */
    private final String text;


    /**
     * Parameterconstructor der Klasse.
     * Parameter constructor of the class.
     *
     * @param channelId ID des Channels
     *                  ID of the channel.
     * @param userIds   Array der User IDs
     *                  Array of the user IDs.
     * @param text      Channel Einladungstext
     *                  Channel invitation text.
     */
    public ChannelUsersParams(long channelId, long[] userIds, String text) {
        this.channelId = channelId;
        this.text = text;
        this.userIds = userIds;
        // Exactly one of userIds and users is non-null; toParams picks the list by that.
        this.users = null;
    }


    /**
     * Parameterconstructor der Klasse.
     * Parameter constructor of the class.
     *
     * @param channelId ID des Channels
     *                  ID of the channel.
     * @param users     Array der Benutzer
     *                  Array of the users.
     * @param text      Channel Einladungstext
     *                  Channel invitation text.
     */
    public ChannelUsersParams(long channelId, ChannelKey[] users, String text) {
        this.channelId = channelId;
        this.text = text;
        this.userIds = null;
        this.users = users;
    }

    /**
     * Converts the array of IDs into a string containing the JSON.
     *
     * @param ids Array of user IDs.
     */
    private String toIdString(long[] ids) {
        JSONArray array = new JSONArray();
        for (long id : ids) {
            // Builds a JSON array of numbers, e.g. ids {3, 7} give "[3,7]".
            array.put(id);
        }
        return array.toString();
    }


    /**
     * Converts the array of users into a string containing the JSON.
     *
     * @param users Array of users.
     */
    private String toUserString(ChannelKey[] users) {
        JSONArray array = new JSONArray();
        for (ChannelKey user : users) {
            JSONObject json = user.toJson();
            // Users whose toJson returns null are skipped, so the array can be shorter than the
            // input.
            if (json != null) {
                array.put(json);
            }
        }
        return array.toString();
    }

    @Override
    public Map<String, String> toParams() {
        String jsonUsers;

        // IDs or Users?
        if (userIds != null) {
            // userIds takes priority; with both null, toUserString is called on null and throws.
            jsonUsers = toIdString(userIds);
        } else {
            jsonUsers = toUserString(users);
        }

        Map<String, String> params = super.toParams();
        params.put("channel_id", channelId + "");
        // The users list is sent as a JSON string inside a form parameter, not as separate fields.
        params.put("users", jsonUsers);
        params.put("text", text);
        return params;
    }
}
