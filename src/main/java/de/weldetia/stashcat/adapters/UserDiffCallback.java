/*
 * Sort and change checks for a sorted list of users.
 */
package de.weldetia.stashcat.adapters;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedListAdapterCallback;

import de.weldetia.stashcat.files.UserChatComparator;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.settings2.UiSettings2;
import de.weldetia.stashcat_api.model.user.User;

class UserDiffCallback extends SortedListAdapterCallback<User> {
	final UserListAdapter owner;

	UserDiffCallback(UserListAdapter owner, RecyclerView.Adapter adapter) {
		super(adapter);
		this.owner = owner;
	}

	@Override
	public int compare(User user, User other) {

		UiSettings2 settings = App.getAppComponent().getUiSettings();
		return UserChatComparator.compareUsers(user, other, settings.getSortNameType(), settings.getSortNameOrder());
	}

	@Override
	public boolean areContentsTheSame(User user, User other) {
		return !user.isChanged(other);
	}

	@Override
	public boolean areItemsTheSame(User old, User newItem) {
		return old.equals(newItem);
	}
}
