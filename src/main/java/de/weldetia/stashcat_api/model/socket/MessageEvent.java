/*
 * Parses a socket message event from a server JSON object into an optional message, an optional
 * receiver user and an entity type. Each nested object becomes null when its key is absent.
 */
package de.weldetia.stashcat_api.model.socket;

import de.weldetia.stashcat_api.utils.ServerJsonObject;
import de.weldetia.stashcat_api.model.enums.EntityType;
import de.weldetia.stashcat_api.model.messages.Message;
import de.weldetia.stashcat_api.model.user.User;

@SuppressWarnings({"unused", "EqualsAndHashcode", "FieldCanBeLocal"})
public class MessageEvent {

    private Message message;
    private User receiver;
    private EntityType type;

    public MessageEvent(ServerJsonObject data) {
        ServerJsonObject jsonMessage = data.optJSONObject("message");
        message = jsonMessage != null ? new Message(jsonMessage) : null;

        // The receiver is read under the key "reciever", so renaming the key here changes which
        // payload field is matched.
        ServerJsonObject jsonReceiver = data.optJSONObject("reciever");
        receiver = jsonReceiver != null ? new User(jsonReceiver) : null;

        type = EntityType.findByKey(data.optString("type"));
    }

    public Message getMessage() {
        return message;
    }

    public EntityType getType() {
        return type;
    }
}
