/*
 * Completes a company-groups fetch. On success it lowers the shared pending group-task counter,
 * passes the groups to processGroups under groupId, records the current time as the groups update
 * time in the storage settings and clears isGroupsUpdating. On failure it only clears that flag.
 */
package de.weldetia.stashcat.chat;

import de.weldetia.stashcat.callbacks.GroupListeners;
import de.weldetia.stashcat.settings2.StorageTimeSettings;
import de.weldetia.stashcat_api.model.user.Group;

import java.util.Date;
import java.util.List;

class GroupsFetchListener implements GroupListeners.GetCompanyGroupsListener {
    final UserDataManager userGroupManager;
    final long groupId;
    final StorageTimeSettings callback;

    GroupsFetchListener(UserDataManager userGroupManager, long groupId, StorageTimeSettings callback) {
        this.userGroupManager = userGroupManager;
        this.groupId = groupId;
        this.callback = callback;
    }

    @Override
    public void onSuccess(List<Group> groups) {
        userGroupManager.updateGroupTasks.decrementAndGet();
        userGroupManager.processGroups(groups, groupId);
        callback.setGroupsUpdateTime(new Date());
        userGroupManager.isGroupsUpdating = false;
    }

    @Override
    public void onError() {
        // The stored update time is left unchanged here.
        userGroupManager.isGroupsUpdating = false;
    }
}
