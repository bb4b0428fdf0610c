/*
 * Success delivers a Share; failure delivers an ApiError with its details.
 */
package de.weldetia.stashcat.callbacks.api;

import de.weldetia.stashcat_api.error.ApiError;
import de.weldetia.stashcat_api.model.cloud.Share;

public interface GetShareListener
{
    void onSuccess(Share share);
    void onError(ApiError error);
}
