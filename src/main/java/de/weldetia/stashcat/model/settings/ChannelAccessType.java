/*
 * Lists the channel access options. Each carries a string resource for its label, whether joining
 * needs a password, and the matching API ChannelType. Options can be looked up by constant name.
 */
package de.weldetia.stashcat.model.settings;

import android.content.Context;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat_api.model.enums.ChannelType;

import java.util.HashMap;
import java.util.Map;

public enum ChannelAccessType {
    PUBLIC(R.string.public_string, false, ChannelType.PUBLIC),
    PASSWORD_PROTECTED(R.string.password_protected, true, ChannelType.PASSWORD),
    /**
     * The label is chosen once, when the enum is first loaded, from the encryption setting at that
     * moment; it needs the app component to be ready by then.
     */
    INVITATION(App.getAppComponent().getAppearanceSettings().isEncryptionEnabled() ? R.string.encrypted : R.string.closed, false, ChannelType.CLOSED),
    COMPANY(R.string.company_channel, false, ChannelType.COMPANY);

    /**
     * Keyed by name(), so findByKey("COMPANY") returns COMPANY, and any other string, including a
     * lower-case one, returns null.
     */
    private static final Map<String, ChannelAccessType> map = new HashMap<>();
    private int typeStringResource;
    private boolean needsPassword;
    private ChannelType channelType;

    static {
        for (ChannelAccessType type : values()) {
            map.put(type.name(), type);
        }
    }

    ChannelAccessType(int stringResource, boolean need_password, ChannelType type) {
        this.typeStringResource = stringResource;
        this.needsPassword = need_password;
        this.channelType = type;
    }

    public static ChannelAccessType findByKey(String type) {
        return map.get(type);
    }

    /**
     * Resolves the label through the global app context, so it follows the device language at call
     * time.
     */
    public String getText() {
        return App.getAppContext().getString(typeStringResource);
    }

    public String getText(Context context) {
        return context.getString(typeStringResource);
    }

    public boolean needsPassword() {
        return needsPassword;
    }

    public ChannelType getChannelType() {
        return channelType;
    }

    /**
     * Returning the label lets adapters that call toString() show the localized text.
     */
    @Override
    public String toString() {
        return getText();
    }
}
