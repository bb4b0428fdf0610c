/*
 * Shows the company's user groups and, after a tap, the members of one group in the same
 * RecyclerView by swapping between two adapters. shownGroupId records which list is on screen, and
 * taps, back presses and updates all branch on it. The data comes from UserDataManager's cache.
 * The fragment listens on the manager's event bus while its view exists and reloads the adapters
 * on the UI thread when groups or users change or are cleared. A swipe refresh asks the manager to
 * reload the groups, and the resulting groups event ends both the refresh spinner and the
 * first-load progress.
 */
package de.weldetia.stashcat.chatlist;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.common.eventbus.Subscribe;

import de.weldetia.stashcat.activities.MainActivity;
import de.weldetia.stashcat.activities.TopBarActivity;
import de.weldetia.stashcat.adapter.lists.GroupListAdapter;
import de.weldetia.stashcat.adapter.lists.UserAdapter;
import de.weldetia.stashcat.adapters.ModelListAdapter;
import de.weldetia.stashcat.bundle.ContactFragment;
import de.weldetia.stashcat.chat.UserDataManager;
import de.weldetia.stashcat.files.PermissionChecks;
import de.weldetia.stashcat.files.ViewUtils;
import de.jalvirio.stashcat.stashlog.StashLogger;
import de.weldetia.stashcat_api.model.user.Group;
import de.weldetia.stashcat_api.model.user.User;

/**
 * Contacts tab: the company's user groups, "all" among them. Tapping a group shows its members,
 * tapping a member opens the contact; back from the members returns to the groups.
 */
public class ContactsFragment extends BaseRecyclerFragment<User> {

    public final static String TAG5 = "ContactsFragment";

    private GroupListAdapter groupAdapter;
    private UserAdapter userAdapter;
    /**
     * null while the groups are shown, otherwise the id of the group whose members are shown.
     */
    private Long shownGroupId = null;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Registered while the view exists and unregistered in onDestroyView, so each register is
        // paired with one unregister.
        UserDataManager.getEventBus().register(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        UserDataManager.getEventBus().unregister(this);
    }

    @Override
    protected void initViews(View view) {
        super.initViews(view);
        // Both adapters report to the same click callback, so onItemAction has to use shownGroupId
        // to know which adapter a position belongs to.
        groupAdapter = new GroupListAdapter(viewHolderClicks);
        userAdapter = new UserAdapter(viewHolderClicks);
        recyclerView.setAdapter(groupAdapter);
    }

    @Override
    protected void onViewInflated(View view, Bundle savedInstanceState) {
        super.onViewInflated(view, savedInstanceState);
        // Cached groups are shown at once. The progress indicator only appears when the cache is
        // empty and an update is running, and onGroupsUpdated hides it again.
        groupAdapter.updateData(UserDataManager.INSTANCE.getUserGroups());
        if (groupAdapter.getItemCount() == 0 && UserDataManager.INSTANCE.isGroupsUpdating) {
            showProgress(true);
        }
    }

    @Override
    protected ModelListAdapter getAdapter() {
        // Returns whichever adapter is attached, so a search filters either the groups or the
        // members of the open group.
        if (recyclerView != null) {
            return (ModelListAdapter) recyclerView.getAdapter();
        }
        return null;
    }

    /**
     * Leaves the members of a group for the group list.
     *
     * @return true if the back press was used here
     */
    public boolean handleBackPressed() {
        // Returns false while the groups are already shown, so the caller can handle the back
        // press itself.
        if (shownGroupId == null || recyclerView == null) {
            return false;
        }
        shownGroupId = null;
        recyclerView.setAdapter(groupAdapter);
        return true;
    }

    @Override
    protected void onItemAction(View view, int btn, int pos) {
        if (recyclerView == null) return;

        // With no group open, pos indexes the group list; otherwise it indexes the members of
        // shownGroupId.
        if (shownGroupId == null) {
            Group group = groupAdapter.getItem(pos);
            if (group != null) {
                showGroup(group);
            }
        } else {
            User user = userAdapter.getItem(pos);
            if (user != null && getActivity() != null) {
                // The contact opens in TopBarActivity, with ContactFragment's arguments passed as
                // the intent extras.
                Intent contactIntent = new Intent(getActivity(), TopBarActivity.class);
                contactIntent.putExtras(ContactFragment.newInstance(user));
                startActivity(contactIntent);
            }
        }
    }

    private void showGroup(Group group) {
        StashLogger.debug(TAG5, "showGroup %d", group.getId());
        // Set before the adapter swap, so a click or event that arrives afterwards is read against
        // the member list.
        shownGroupId = group.getId();
        // Cached members come at once; a refresh of the group arrives as GroupsUpdatedEvent.
        userAdapter.updateData(UserDataManager.INSTANCE.getGroupUsers(group.getId()));
        recyclerView.setAdapter(userAdapter);
    }

    @Override
    protected boolean showsFab() {
        // Any result other than FORBIDDEN shows the button.
        return PermissionChecks.canCreateConversation() != PermissionChecks.Result.FORBIDDEN;
    }

    @Override
    void onFabClick(View view) {
        // The cast assumes the host is MainActivity and throws for any other activity.
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            // Checked again at click time, so a button still showing after the permission became
            // FORBIDDEN shows the denial instead.
            if (PermissionChecks.canCreateConversation() != PermissionChecks.Result.FORBIDDEN) {
                activity.showUserSelection();
            } else {
                PermissionChecks.showPermissionDenied(activity);
            }
        }
    }

    @Override
    protected void onSearchQueryChanged(String query) {
        ModelListAdapter adapter = getAdapter();
        if (adapter != null) adapter.filter(query);
    }

    @Override
    public void onRefresh() {
        StashLogger.debug(TAG5, "onRefresh swipe");
        // There is no direct callback; completion arrives as GroupsUpdatedEvent.
        UserDataManager.INSTANCE.updateGroups(false);
    }

    @Subscribe
    public void onGroupsUpdated(UserDataManager.GroupsUpdatedEvent event) {
        // Bus events can arrive off the UI thread, so all adapter work is moved onto it.
        ViewUtils.runOnUiThreadSafely(getActivity(), () -> {
            setRefreshing(false);
            showProgress(false);
            // The adapters are null until initViews has run.
            if (groupAdapter == null) return;
            groupAdapter.updateData(UserDataManager.INSTANCE.getUserGroups());
            // If a group is open, its members are reloaded too, since the group may have changed.
            if (shownGroupId != null) {
                userAdapter.updateData(UserDataManager.INSTANCE.getGroupUsers(shownGroupId));
            }
        });
    }

    @Subscribe
    public void onUsersUpdated(UserDataManager.UsersUpdatedEvent event) {
        ViewUtils.runOnUiThreadSafely(getActivity(), () -> {
            if (userAdapter != null && shownGroupId != null) {
                userAdapter.updateData(UserDataManager.INSTANCE.getGroupUsers(shownGroupId));
            }
        });
    }

    @Subscribe
    public void onGroupsCleared(UserDataManager.GroupsClearedEvent event) {
        ViewUtils.runOnUiThreadSafely(getActivity(), () -> {
            if (groupAdapter == null) return;
            // Both lists are emptied, and handleBackPressed then returns to the group list if
            // members were shown.
            groupAdapter.clearAll();
            userAdapter.clearAll();
            handleBackPressed();
        });
    }
}
