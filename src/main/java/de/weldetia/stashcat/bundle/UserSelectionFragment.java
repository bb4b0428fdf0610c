/*
 * Lists the cached users of UserDataManager in a selectable list and keeps the apply menu item
 * enabled only while at least one user is picked. Apply runs createConversation, which turns the
 * picked ids into an array and hands them to ChatCreator. On success the new conversation opens in
 * a TopBarActivity and this activity finishes. On error the progress view is hidden, apply is
 * enabled again and an error dialog opens.
 */
package de.weldetia.stashcat.bundle;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.activities.BaseActivity;
import de.weldetia.stashcat.activities.TopBarActivity;
import de.weldetia.stashcat.adapters.UserSelectionAdapter;
import de.weldetia.stashcat.channel.details.ChatFragment;
import de.weldetia.stashcat.chat.UserDataManager;
import de.weldetia.stashcat.customs.CustomLinearLayoutManager;
import de.weldetia.stashcat.files.ViewUtils;
import de.weldetia.stashcat.fragments.BaseFragment;
import de.weldetia.stashcat.other.ChatCreator;
import de.weldetia.stashcat_api.error.ApiError;
import de.weldetia.stashcat_api.model.messages.Conversation;
import de.weldetia.stashcat_api.model.user.User;

import java.util.ArrayList;
import java.util.Set;

/**
 * Starts a new conversation: the user picks colleagues of the company and the conversation with
 * them is created (see ChatCreator) and opened in place of this screen.
 */
public class UserSelectionFragment extends BaseFragment {

    private UserSelectionAdapter adapter;
    private View progressView;
    private MenuItem applyMenuItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call the apply item of the options menu would not be created.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.dialog_fragment_user_selection, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView title = view.findViewById(R.id.dialogTitle);
        title.setText(R.string.chats);
        progressView = view.findViewById(R.id.progressBar);
        // The progress view stays hidden until a conversation is being created.
        progressView.setVisibility(View.GONE);

        ArrayList<User> users = UserDataManager.INSTANCE.getUsersArray();
        // The cache also holds the placeholder for unknown users (id -1), who is no colleague to pick.
        users.removeIf(user -> user.getId() < 1);
        adapter = new UserSelectionAdapter(users, true, true);
        // Each change of the selection recomputes whether apply is enabled.
        adapter.setOnItemClickListener(selection -> updateApplyItem());
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new CustomLinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_create_chan, menu);
        applyMenuItem = menu.findItem(R.id.action_apply);
        applyMenuItem.setOnMenuItemClickListener(item -> {
            createConversation();
            return true;
        });
        // The item gets the right state as soon as it exists, for example disabled when nothing is
        // picked yet.
        updateApplyItem();
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void updateApplyItem() {
        // Selections can change before the menu exists; then the item is set later by
        // onCreateOptionsMenu.
        if (applyMenuItem != null) {
            applyMenuItem.setEnabled(!adapter.getSelectedIds().isEmpty());
        }
    }

    private void createConversation() {
        Set<Long> selection = adapter.getSelectedIds();
        // An empty selection does nothing, even though the disabled item should not be clickable
        // then.
        if (selection.isEmpty()) {
            return;
        }
        // The Set<Long> is unboxed into a long array for ChatCreator, in the set's iteration
        // order; for example {4, 9} gives an array of length 2.
        long[] userIds = new long[selection.size()];
        int i = 0;
        for (long id : selection) {
            userIds[i++] = id;
        }
        progressView.setVisibility(View.VISIBLE);
        applyMenuItem.setEnabled(false);

        new ChatCreator().createChat(userIds, new ChatCreator.ChatCreationListener() {
            @Override
            public void onError(ApiError error) {
                ViewUtils.runOnUiThreadSafely(getActivity(), () -> {
                    progressView.setVisibility(View.GONE);
                    // Apply comes back on only if the selection is still not empty.
                    updateApplyItem();
                    ViewUtils.showErrorDialog(getActivity(), error);
                });
            }

            @Override
            public void onConversationCreated(boolean channel, Conversation conversation) {
                FragmentActivity activity = getActivity();
                // A detached fragment has no activity, so the test fails and nothing is opened;
                // otherwise the conversation opens through ChatFragment's arguments and this
                // screen closes.
                if (activity instanceof BaseActivity) {
                    ((BaseActivity) activity).startActivityWithExtras(TopBarActivity.class, ChatFragment.buildArguments(conversation));
                    activity.finish();
                }
            }
        });
    }
}
