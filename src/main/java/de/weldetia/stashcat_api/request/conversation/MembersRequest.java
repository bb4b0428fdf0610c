package de.weldetia.stashcat_api.request.conversation;

import de.weldetia.stashcat_api.model.channel.ChannelKey;
import de.weldetia.stashcat_api.params.RequestParams;
import de.jalvirio.stashcat.stashlog.StashLogger;

import java.util.Map;

/**
 * Sends the key data of members joining a conversation or channel as one JSON array.
 */
public class MembersRequest extends RequestParams {

    private ChannelKey[] members;


    public MembersRequest(ChannelKey[] members) {
        this.members = members;
    }

    /**
     * Diese Methode erstellt ein JSON-Array, um die zu einer Konversation
     * hinzuzufügenden Nutzer zu verarbeiten
     *
     * @param membersList Nutzer welche einer Konversation, bzw. einem Channel beitreten sollen
     * @return String des Jsons
     */
    private String buildMembersJson(ChannelKey[] membersList) {


        //JSONArray of the members' key pairs
        org.json.JSONArray usersArray = new org.json.JSONArray();

        //go through all members and add them to the way requested JSONArray
        for (ChannelKey member : membersList) {
            org.json.JSONObject json = member.toJson();
            // One member without JSON stops the whole build. The request then carries "" as
            // members instead of a partial list.
            if (json != null) {
                usersArray.put(json);
            } else {
                StashLogger.error(MembersRequest.class.getSimpleName(), "JSONObject UserKeyPair = null!");
                return "";
            }
        }
        String votum = usersArray.toString();

        return votum;
    }

    @Override
    public Map<String, String> toParams() {
        Map<String, String> ret = super.toParams();
        // An empty member array gives "[]".
        ret.put("members", buildMembersJson(members));
        return ret;
    }

}
