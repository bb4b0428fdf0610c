/*
 * Success delivers a list of channels together with a list of users; the error callback carries
 * nothing.
 */
package de.weldetia.stashcat.callbacks.api;

import de.weldetia.stashcat_api.model.channel.Channel;
import de.weldetia.stashcat_api.model.user.User;

import java.util.List;

public interface SubscriptedChannelsListener
{
    void onError();

    void onSuccess(List<Channel> channels, List<User> user);
}
