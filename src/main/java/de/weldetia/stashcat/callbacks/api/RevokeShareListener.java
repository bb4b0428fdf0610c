/*
 * Success delivers a Share; the error callback carries no data.
 */
package de.weldetia.stashcat.callbacks.api;

import de.weldetia.stashcat_api.model.cloud.Share;

public interface RevokeShareListener
{
    void onError();
    void onSuccess(Share share);
}
