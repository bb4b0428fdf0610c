/*
 * Base for sign-in parameters. On top of RequestParams it adds the app name, the encrypted and
 * key-transfer flags as "1"/"0", and the domain only when it is not empty. The map carries
 * device_id but no client_key.
 */
package de.weldetia.stashcat_api.params.auth;

import de.weldetia.stashcat_api.ApiConfig;
import de.weldetia.stashcat_api.params.RequestParams;

import java.util.Map;

public abstract class BaseAuthParams extends RequestParams {

    private final boolean encrypted;
    private final boolean keyTransferSupported;
    private final String domain;

    public BaseAuthParams(boolean encrypted, boolean keyTransferSupported, String domain) {
        this.encrypted = encrypted;
        this.keyTransferSupported = keyTransferSupported;
        this.domain = domain;
    }

    @Override
    public Map<String, String> toParams() {
        Map<String, String> params = super.toParams();
        params.put("app_name", ApiConfig.getDeviceId());
        params.put("encrypted", encrypted ? "1" : "0");
        params.put("key_transfer_support", keyTransferSupported ? "1" : "0");
        // domain must not be null; pass "" to leave it out.
        if (!domain.isEmpty()) {
            params.put("domain", domain);
        }
        return params;
    }

    @Override
    public boolean needsClientKey() {
        return false;
    }

    /**
     * Overridden because the inherited needsDeviceId follows needsClientKey, which is false here.
     */
    @Override
    public boolean needsDeviceId() {
        return true;
    }
}
