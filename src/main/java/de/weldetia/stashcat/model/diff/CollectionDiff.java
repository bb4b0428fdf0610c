/*
 * Base for the diff classes; it compares two id collections as sets and splits them into added,
 * common and removed ids. Duplicates collapse and order is lost, because every collection is
 * copied into a HashSet first.
 */
package de.weldetia.stashcat.model.diff;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public abstract class CollectionDiff {
    /**
     * Example: old [1,2,2,5] and new [2,3] give common {2}, added {3} and removed {1,5}. Neither
     * argument may be null, because both are passed to HashSet constructors.
     */
    protected CollectionDiffResult diff(Collection oldIds, Collection newIds) {
        Set<Long> addedIds = new HashSet<>(newIds);
        Set<Long> removedIds = new HashSet<>(oldIds);
        Set<Long> commonIds = new HashSet<>(addedIds);
        commonIds.retainAll(removedIds);

        addedIds.removeAll(commonIds);
        removedIds.removeAll(commonIds);

        return new CollectionDiffResult(addedIds, commonIds, removedIds);
    }

    public static class CollectionDiffResult {

        /**
         * Only subclasses and this package can build results; common is kept, but only added and
         * removed have getters.
         */
        protected CollectionDiffResult(Collection addedIds, Collection commonIds, Collection removedIds) {
            added = addedIds;
            common = commonIds;
            removed = removedIds;
        }

        final Collection added;
        final Collection common;
        final Collection removed;

        public Collection getAdded() {
            return added;
        }

        public Collection getRemoved() {
            return removed;
        }
    }

}
