/*
 * Success delivers a Channel; the error callback carries no data.
 */
package de.weldetia.stashcat.callbacks.api;

import de.weldetia.stashcat_api.model.channel.Channel;

public interface AddModeratorStatusListener
{
    void onError();
    void onSuccess(Channel channel);
}
