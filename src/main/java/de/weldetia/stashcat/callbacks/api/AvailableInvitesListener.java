/*
 * Success delivers a list of users; errors carry no data.
 */
package de.weldetia.stashcat.callbacks.api;

import de.weldetia.stashcat_api.model.user.User;

import java.util.List;

public interface AvailableInvitesListener
{
    void onError();
    void onSuccess(List<User> list);
}
