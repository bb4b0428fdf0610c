/*
 * Success delivers a single Group; the error callback carries nothing.
 */
package de.weldetia.stashcat.callbacks.api;

import de.weldetia.stashcat_api.model.user.Group;

public interface GroupsInfoListener
{
    void onError();
    void onSuccess(Group group);
}
