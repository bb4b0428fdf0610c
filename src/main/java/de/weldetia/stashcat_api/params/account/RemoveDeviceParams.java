package de.weldetia.stashcat_api.params.account;

import de.weldetia.stashcat_api.params.RequestParams;

import java.util.Map;

/**
 * Parameters for removing a device
 */
public class RemoveDeviceParams extends RequestParams {

    /**
     * Gerät eines Benutzers, welches entfernt werden soll.
     * Device of a user that should be removed.
     */
    private String deviceToRemove;

    /**
     * Der Konstruktor zum Entfernen eines Geräts.
     * Constructor to remove a device.
     * @param deviceToRemove Gerät eines Benutzers, welches entfernt werden soll.
     *                       Device of a user that should be removed.
     */
    public RemoveDeviceParams(String deviceToRemove) {
        // Held as given; toParams sends it under "device_to_remove" next to the client key and
        // device id from the base class.
        this.deviceToRemove = deviceToRemove;
    }

    @Override
    public Map<String, String> toParams() {
        Map<String, String> params = super.toParams();
        // Put after super.toParams(), so it would replace a base entry of the same name.
        params.put("device_to_remove", deviceToRemove);
        return params;
    }
}
