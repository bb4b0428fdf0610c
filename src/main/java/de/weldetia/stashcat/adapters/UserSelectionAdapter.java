/*
 * Lets the user pick users from a sorted list, either one or several at a time. Data goes through
 * updateData, and onDataPrepared removes the placeholder user with id 0 and the signed-in user
 * before the data is shown. Each view holder reports taps to onUserClicked, which toggles the
 * selection and sends the selected ids to the OnItemClickListener. It also gives a fast scroll bar
 * the first letter of each row's display name.
 */
package de.weldetia.stashcat.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.SortedList.BatchedCallback;

import com.turingtechnologies.materialscrollbar.INameableAdapter;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.adapter.SelectableListAdapter;
import de.weldetia.stashcat.c.d.user.UserViewHolder;
import de.weldetia.stashcat.customs.BooleanHolder;
import de.weldetia.stashcat.files.ChatTextUtils;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat_api.model.user.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

public class UserSelectionAdapter extends SelectableListAdapter<User, UserViewHolder> implements INameableAdapter {

    private OnItemClickListener itemClickListener;
    /**
     * A method reference, so every view holder reports taps to this adapter's onUserClicked.
     */
    private UserViewHolder.OnItemClickListener selectionListener = this::onUserClicked;
    private BooleanHolder headerHelper;
    private boolean multiSelect;

    public interface OnItemClickListener {
        void onSelectionChanged(Collection<Long> currentSelection);
    }

    public UserSelectionAdapter(@NonNull final Collection<User> users, boolean allowClearSelection, boolean multiSelect) {
        initAdapter(User.class, new BatchedCallback(new UserDiffCallback2(this, this)));
        // Shared with every view holder. It carries whether the selection may be cleared.
        headerHelper = new BooleanHolder(allowClearSelection);
        // When the selection cannot be cleared, at most one user can be selected.
        if (!allowClearSelection) setMaxSelection(1);
        updateData(users);
        this.multiSelect = multiSelect;
    }

    @NonNull
    @Override
    public UserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int layoutId) {
        return new UserViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_user_selection, parent, false), multiSelect, selectionListener, headerHelper);
    }

    @Override
    public void onViewRecycled(@NonNull UserViewHolder holder) {
        super.onViewRecycled(holder);
        // Clears the holder's state before the holder is reused for another user.
        holder.reset();
    }

    // Drops the user with id 0 and the own user from the list
    @Override
    protected void onDataPrepared(Collection<User> users) {
        // A set, so if the own user id is 0 it holds a single id and the loop stops after one
        // match.
        TreeSet<Long> excludedIds = new TreeSet<>();
        excludedIds.add(0L);
        excludedIds.add(App.getAppComponent().getAuthSettings().getUserId());

        // Matches are collected first and removed after the loop, because removing from users
        // while looping over it would break the iteration.
        List<User> matches = new ArrayList<>(excludedIds.size());

        for (User u : users) {
            if (excludedIds.contains(u.getId())) {
                matches.add(u);
            }
            // Stops once every excluded id has been found. For example, with ids 0 and 42 the loop
            // ends at the second match.
            if (matches.size() == excludedIds.size()) break;
        }

        users.removeAll(matches);
    }

    @Override
    protected String getSearchText(User user) {
        return user.getFirstName() + user.getLastName();
    }

    /**
     * The listener receives the full set of selected ids after each toggle, not only the user that
     * changed.
     */
    private void onUserClicked(User user) {
        toggleSelection(user);
        if (itemClickListener != null) {
            itemClickListener.onSelectionChanged(getSelectedIds());
        }

        onItemsChanged();
    }

    public void setOnItemClickListener(@Nullable OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public Character getCharacterForElement(int position) {
        // The fast scroll bar shows the first character of the display name. An empty list, a
        // negative position or an empty name gives a space.
        if (items.size() > 0 && position >= 0) {
            String value = ChatTextUtils.getDisplayName(items.get(position));
            if (value.length() > 0) {
                return value.charAt(0);
            }
        }
        return ' ';
    }

    private void onItemsChanged() {
    }
}
