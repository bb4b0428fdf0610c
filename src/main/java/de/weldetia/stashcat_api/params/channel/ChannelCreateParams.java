package de.weldetia.stashcat_api.params.channel;

import de.weldetia.stashcat_api.model.enums.ChannelType;
import de.weldetia.stashcat_api.model.enums.PermissionLevel;
import de.weldetia.stashcat_api.params.RequestParams;

import java.util.Map;

/**
 * Class describing the parameters for an action to create an Channel.
 */
public class ChannelCreateParams extends RequestParams {

    /**
     * ID der Unternehmens
     * Company ID
     */
    private final long companyId;

    /**
     * Name des Channels
     * Channel-Name
     */
    private final String channelName;

    /**
     * Beschreibung/Subheadline des Chats
     * Description/Subheadline of the chat (O)
     */
    private final String description;

    /**
     * Channel password
     * Password for the channel
     */
    private final String password;

    /**
     * Channel encryption key
     * Key for the chat encryption
     */
    private final String encryptionKey;

    /**
     * Schreiberechte (O)
     * Write settings
     */
    private PermissionLevel writable = PermissionLevel.UNSET;

    /**
     * Einladerechte (O)
     * Invite settings
     */
    private PermissionLevel inviteable = PermissionLevel.UNSET;

    /**
     * Typ des Channels
     * Type of channel (O)
     */
    private ChannelType type = ChannelType.UNSET;

    /**
     * Sichtbarkeit des Channels (O)
     * Visibility of the channel (O)
     */
    private byte visible = -1; // -1: unset

    /**
     * Flag: Beitritt erfordert eine Anfrage; gesetzt für geschlossene Channels.
     * Flag: joining requires a request; set for closed channels.
     */
    private final boolean requestRequired;

    /**
     * Parameterconstructor der Klasse.
     * Parameter constructor of the class.
     *
     * @param companyId     ID der Unternehmens
     *                      The company ID.
     * @param channelName   Channel-Name
     *                      Channel name.
     * @param description   Beschreibung/Subheadline des Chats  (O)
     *                      Description/Subheadline of the chat.
     * @param password      Channel password
     *                      Channel password.
     * @param encryptionKey Channel encryption key
     *                      Key for the chat encryption.
     * @param type          Type of channel
     *                      Type of channel.
     */
    public ChannelCreateParams(long companyId, String channelName, String description, String password, String encryptionKey, ChannelType type) {
        this.companyId = companyId;
        this.channelName = channelName;
        this.description = description;
        this.password = password;
        this.type = type;
        // Line breaks are removed, e.g. a Base64 key wrapped at 76 characters becomes one line; a
        // null key throws here.
        this.encryptionKey = encryptionKey.replace("\n", "");
        // Derived from the type only: closed channels require a join request.
        this.requestRequired = type == ChannelType.CLOSED;
    }

    /**
     * Allows to change the Writesettings after construction.
     *
     * @param writable Writesettings
     */
    public void setWritable(PermissionLevel writable) {
        this.writable = writable;
    }

    /**
     * Allows to change the Inviteable Setting after construction.
     *
     * @param inviteable Invite setting.
     */
    public void setInviteable(PermissionLevel inviteable) {
        this.inviteable = inviteable;
    }

    @Override
    public Map<String, String> toParams() {
        Map<String, String> params = super.toParams();
        params.put("company", Long.toString(this.companyId));
        params.put("channel_name", this.channelName);
        // Description must be non-null; an empty one is left out.
        if (!this.description.isEmpty()) {
            params.put("description", this.description);
        }
        params.put("encryption_key", this.encryptionKey);

        // UNSET and UNKNOWN are both left out so the server uses its default type.
        if (this.type != ChannelType.UNSET && this.type != ChannelType.UNKNOWN) {
            params.put("type", this.type.getTypeString());
        }

        // Password and encryption key are always sent, even when empty.
        params.put("password", this.password);
        if (this.writable != PermissionLevel.UNKNOWN && this.writable != PermissionLevel.UNSET) {
            params.put("writable", this.writable.getType());
        }
        if (this.inviteable != PermissionLevel.UNKNOWN && this.inviteable != PermissionLevel.UNSET) {
            params.put("inviteable", this.inviteable.getType());
        }
        // visible is never changed from -1 in this class, so this branch is not taken; if it were,
        // 0 maps to "1" and any other value to "0".
        if (this.visible != -1) {
            params.put("visible", this.visible == 0 ? "1" : "0");
        }
        // Always sent, as "1" for closed channels and "0" otherwise.
        params.put("request_required", this.requestRequired ? "1" : "0");

        return params;
    }
}
