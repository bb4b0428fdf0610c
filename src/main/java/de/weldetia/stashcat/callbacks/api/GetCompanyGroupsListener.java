/*
 * Success delivers a list of groups; errors carry no data.
 */
package de.weldetia.stashcat.callbacks.api;

import de.weldetia.stashcat_api.model.user.Group;

import java.util.List;

public interface GetCompanyGroupsListener
{
    void onError();
    void onSuccess(List<Group> groups);
}
