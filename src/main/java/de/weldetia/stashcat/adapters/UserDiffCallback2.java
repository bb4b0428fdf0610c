/*
 * Sorting and diff rules for a SortedList of users. Users are ordered by UserChatComparator
 * according to the user interface settings for name type and sort order. Two entries count as the
 * same item when equals holds, and their contents count as equal when isChanged reports no change.
 */
package de.weldetia.stashcat.adapters;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedListAdapterCallback;

import de.weldetia.stashcat.files.UserChatComparator;
import de.weldetia.stashcat.adapter.SelectableListAdapter;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.settings2.UiSettings2;
import de.weldetia.stashcat_api.model.user.User;

class UserDiffCallback2 extends SortedListAdapterCallback<User> {
    final SelectableListAdapter<User, ?> adapter;

    UserDiffCallback2(SelectableListAdapter<User, ?> messageListAdapter,
                      RecyclerView.Adapter adapter) {
        super(adapter);
        this.adapter = messageListAdapter;
    }

    @Override
    public int compare(User oldUser, User newUser) {
        // The settings are read on every comparison, so comparisons follow the name type and order
        // that are set at that moment.
        UiSettings2 settings = App.getAppComponent().getUiSettings();
        return UserChatComparator
                .compareUsers(oldUser, newUser, settings.getSortNameType(), settings.getSortNameOrder());

    }

    @Override
    public boolean areContentsTheSame(User oldUser, User newUser) {
        return !oldUser.isChanged(newUser);
    }

    @Override
    public boolean areItemsTheSame(User oldUser, User newUser) {
        return oldUser.equals(newUser);
    }
}
