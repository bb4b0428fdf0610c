/*
 * Handles the details of one group: when a group is already cached under groupId, that cached
 * entry is merged into the fresh response, and the result goes to processGroups as a one-element
 * list under callbackGroupId, which can differ from groupId.
 */
package de.weldetia.stashcat.chat;

import de.weldetia.stashcat.callbacks.GroupListeners;
import de.weldetia.stashcat_api.model.user.Group;

import java.util.ArrayList;

class GroupInfoListener implements GroupListeners.GroupsInfoListener {
    final UserDataManager userGroupManager;
    final long groupId;
    final long callbackGroupId;

    GroupInfoListener(UserDataManager userGroupManager, long groupId, long callbackGroupId) {
        this.userGroupManager = userGroupManager;
        this.groupId = groupId;
        this.callbackGroupId = callbackGroupId;
    }

    @Override
    public void onSuccess(Group response) {
        Group oldGroup = userGroupManager.userGroups.get(groupId);
        if (oldGroup != null) response.merge(oldGroup);
        ArrayList<Group> list = new ArrayList<>(1);
        list.add(response);
        userGroupManager.processGroups(list, callbackGroupId);
    }

    /**
     * Failures are ignored, so the cache stays as it was.
     */
    @Override
    public void onError() {

    }
}
