/*
 * Works out which member ids a group gained and lost between an old and a new snapshot. A null old
 * group makes all current members count as added, with an empty removed list.
 */
package de.weldetia.stashcat.model.diff;

import de.weldetia.stashcat_api.model.user.Group;

import java.util.ArrayList;
import java.util.Collection;

public class GroupDiff extends CollectionDiff {

    private final Collection<Long> addedIds;
    private final Collection<Long> removedIds;
    private final Group group;

    /**
     * newGroup must not be null; its members are read in both branches.
     */
    public GroupDiff(Group oldGroup, Group newGroup) {
        this.group = newGroup;
        if (oldGroup != null) {
            CollectionDiffResult result = diff(oldGroup.getMembers(), newGroup.getMembers());
            addedIds = result.getAdded();
            removedIds = result.getRemoved();
        } else {
            addedIds = newGroup.getMembers();
            removedIds = new ArrayList<>();
        }
    }

    public Collection<Long> getAddedIds() {
        return addedIds;
    }

    public Collection<Long> getRemovedIds() {
        return removedIds;
    }

    public Group getGroup() {
        return group;
    }
}
