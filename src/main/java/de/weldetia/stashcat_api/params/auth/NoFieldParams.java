/*
 * Parameters with no fields of their own: toParams yields only device_id, no client_key.
 */
package de.weldetia.stashcat_api.params.auth;

import de.weldetia.stashcat_api.params.RequestParams;

public class NoFieldParams extends RequestParams {

    @Override
    public boolean needsClientKey() {
        return false;
    }

    @Override
    public boolean needsDeviceId() {
        return true;
    }
}
