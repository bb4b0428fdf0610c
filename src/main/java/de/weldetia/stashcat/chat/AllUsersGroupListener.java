/*
 * Turns a successful user listing for one chat into a synthetic group named "all" that holds every
 * listed user's ID, then hands the users and that one-element group list to the shared
 * UserDataManager. On failure it only clears the manager's groups-updating flag.
 */
package de.weldetia.stashcat.chat;

import de.weldetia.stashcat.callbacks.ListingListeners;
import de.weldetia.stashcat_api.model.user.Group;
import de.weldetia.stashcat_api.model.user.User;

import java.util.ArrayList;
import java.util.List;

class AllUsersGroupListener implements ListingListeners.ListingListener {
    final UserDataManager userGroupManager;
    final long chatId;

    AllUsersGroupListener(UserDataManager userGroupManager, long chatId) {
        this.userGroupManager = userGroupManager;
        this.chatId = chatId;
    }

    @Override
    public void onSuccess(List<User> users) {
        ArrayList<Group> allUsersGroups = new ArrayList<>(1);
        // The group id is the negated chat id, so chatId 42 gives group id -42.
        Group allGroup = new Group(-chatId, "all", new ArrayList<Long>(userGroupManager.extractUserIDs(users)));
        allGroup.setCount(users.size());
        allUsersGroups.add(allGroup);

        // Users are processed before the group that lists their IDs, and the pending group-task
        // counter drops before the group is processed.
        userGroupManager.processUsers(users);
        userGroupManager.updateGroupTasks.decrementAndGet();
        userGroupManager.processGroups(allUsersGroups, chatId);
    }

    @Override
    public void onError() {
        userGroupManager.isGroupsUpdating = false;
    }
}
