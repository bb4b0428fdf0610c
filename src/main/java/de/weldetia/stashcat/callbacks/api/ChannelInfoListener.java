/*
 * Success delivers a Channel together with a user list; errors carry nothing.
 */
package de.weldetia.stashcat.callbacks.api;

import de.weldetia.stashcat_api.model.channel.Channel;
import de.weldetia.stashcat_api.model.user.User;

import java.util.List;

public interface ChannelInfoListener
{
    void onError();
    void onSuccess(Channel channel, List<User> users);
}
