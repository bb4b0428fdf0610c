/*
 * Success delivers a Channel; failure delivers an ApiError with the failure details.
 */
package de.weldetia.stashcat.callbacks.api;

import de.weldetia.stashcat_api.error.ApiError;
import de.weldetia.stashcat_api.model.channel.Channel;

public interface RenameChannelListener
{
    void onError(ApiError error);
    void onSuccess(Channel channel);
}
