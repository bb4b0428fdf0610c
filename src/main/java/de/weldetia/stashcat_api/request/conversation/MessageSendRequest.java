/*
 * Turns a Message into the parameters for posting it to a channel or a conversation. The
 * constructor copies the fields it needs from the message, and toParams later adds location,
 * target, text, encryption data, file ids and a verification hash to the base parameters.
 */
package de.weldetia.stashcat_api.request.conversation;

import de.weldetia.stashcat_api.ApiConfig;
import de.weldetia.stashcat_api.certificates.CryptoUtils;
import de.weldetia.stashcat_api.model.cloud.File;
import de.weldetia.stashcat_api.model.enums.ContentType;
import de.weldetia.stashcat_api.model.enums.EntityType;
import de.weldetia.stashcat_api.model.messages.Message;
import de.weldetia.stashcat_api.model.user.Location;
import de.weldetia.stashcat_api.params.RequestParams;
import de.jalvirio.stashcat.stashlog.StashLogger;

import java.util.ArrayList;
import java.util.Map;

public class MessageSendRequest extends RequestParams {
    private EntityType targetKind;
    private long targetId;
    private ArrayList<File> files = new ArrayList<>();
    private String text = "";
    private Location location;
    private ContentType messageType;
    private String iv = "";
    private boolean encrypted = false;
    private long timestamp = 0;

    public MessageSendRequest(Message message) {
        messageType = ContentType.TEXT;
        targetKind = message.getTargetType();
        targetId = message.getTargetId();
        files = message.getFiles();
        text = message.getText();
        location = message.getLocation();
        iv = message.getIv();
        encrypted = message.isEncrypted();
        messageType = message.getType();
        // Stored in milliseconds; this exact value goes into the verification hash below.
        timestamp = message.getTime().getTime();
    }

    /**
     * Only the file ids are sent, as a JSON array in list order; an empty list gives "[]".
     */
    private String toFileIdsJson(ArrayList<File> files) {
        org.json.JSONArray array = new org.json.JSONArray();
        for (File file : files) {
            array.put(file.getId());
        }
        return array.toString();
    }

    @Override
    public Map<String, String> toParams() {
        Map<String, String> ret = super.toParams();

        String fileIdsString = toFileIdsJson(files);
        // Any target kind other than Channel is addressed by conversation_id.
        boolean isChannel = targetKind == EntityType.Channel;

        // Coordinates are only sent when a location exists and reports itself valid.
        if (location != null && location.isValid()) {
            double longitude = location.getLongitude();
            double latitude = location.getLatitude();
            ret.put("longitude", "" + longitude);
            ret.put("latitude", "" + latitude);
        }

        ret.put("target", targetKind.getText());
        ret.put(isChannel ? "channel_id" : "conversation_id", "" + targetId);
        ret.put("text", text);
        // The iv is only sent for encrypted messages, while the encrypted flag itself is always
        // sent.
        if (encrypted) {
            ret.put("iv", iv);
        }
        ret.put("encrypted", encrypted ? "1" : "0");
        ret.put("files", fileIdsString);
        ret.put("type", messageType.getText());

        // text must be non-null here; an empty text sends no verification key.
        if (!text.isEmpty()) {
            // verification is a hash of text + user key + timestamp
            String verification = CryptoUtils.md5Hex(text + ApiConfig.getUserKey() + timestamp);
            StashLogger.debug(MessageSendRequest.class.getSimpleName(), verification);
            ret.put("verification", verification);
        }
        return ret;
    }
}
