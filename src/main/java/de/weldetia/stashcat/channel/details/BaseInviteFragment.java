package de.weldetia.stashcat.channel.details;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.adapters.UserSelectionAdapter;
import de.weldetia.stashcat.customs.CustomLinearLayoutManager;
import de.weldetia.stashcat.files.KeyboardWatcher;
import de.weldetia.stashcat.files.ViewUtils;
import de.weldetia.stashcat.fragments.BaseFragment;
import de.weldetia.stashcat_api.model.user.User;
import de.jalvirio.stashcat.stashlog.StashLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the screens that pick users from a list and invite them (see InviteUsersFragment). After
 * the view is created it reads the arguments, sets up the toolbar and the views, and loads the
 * data, in that order; the toolbar's apply action sends the invitations for the selected users.
 */
public abstract class BaseInviteFragment extends BaseFragment {

    /**
     * Taken from the runtime class, so log lines name the concrete invite screen and not this
     * base.
     */
    protected String tag = getClass().getSimpleName();

    /**
     * The selectable list of the users that can be invited.
     */
    protected UserSelectionAdapter adapter;

    /**
     * The users offered for invitation, as last loaded.
     */
    protected List<User> invitableUsers = new ArrayList<>();

    /**
     * Whether the soft keyboard is open; it is closed before the invitations are sent.
     */
    protected boolean keyboardShown = false;

    /**
     * Stays null until the options menu is created; updateApplyItem does nothing before that.
     */
    private MenuItem applyMenuItem;

    protected abstract void loadArguments(@NonNull Bundle args);

    protected abstract void setupToolbar(@NonNull AppCompatActivity appCompatActivity);

    protected abstract void loadData(@NonNull Bundle data);

    /**
     * Sends the invitations for the users selected in {@link #adapter}.
     */
    protected abstract void sendInvitations();

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);

        // A missing arguments bundle becomes an empty one, so loadArguments and loadData never get
        // null; both receive the same bundle.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        loadArguments(args);

        FragmentActivity activity = getActivity();
        // The toolbar is only set up when the host is an AppCompatActivity; otherwise this step is
        // skipped.
        if (activity instanceof AppCompatActivity) {
            setupToolbar((AppCompatActivity) activity);
        }
        // Views come before loadData, so the adapter over invitableUsers exists by the time data
        // is loaded.
        initViews(view, view.getContext());
        loadData(args);
    }

    /**
     * Sets up the user list (R.id.recyclerView) and the progress bar (R.id.progressBar).
     */
    protected void initViews(@NonNull View view, @NonNull Context context) {
        progressBar = view.findViewById(R.id.progressBar);

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new CustomLinearLayoutManager(context, RecyclerView.VERTICAL, false));
        adapter = new UserSelectionAdapter(invitableUsers, true, true);
        // Every selection change re-evaluates whether the apply action is enabled.
        adapter.setOnItemClickListener(selection -> updateApplyItem());
        recyclerView.setAdapter(adapter);

        // Keeps keyboardShown current so the apply action knows whether the keyboard must be
        // closed first.
        KeyboardWatcher.observe(getActivity(), isVisible -> keyboardShown = isVisible);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_create_chan, menu);
        applyMenuItem = menu.findItem(R.id.action_apply);
        applyMenuItem.setOnMenuItemClickListener(item -> {
            FragmentActivity activity = getActivity();
            // The keyboard is closed before sending, and only when it is open and the fragment
            // still has an activity.
            if (keyboardShown && activity != null) {
                ViewUtils.hideKeyboardFromActivity(activity);
            }
            sendInvitations();
            return true;
        });
        // The menu can be created after users were already selected, so the enabled state is set
        // right away.
        updateApplyItem();
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The apply action is only enabled while at least one user is selected.
     */
    private void updateApplyItem() {
        if (applyMenuItem != null && adapter != null) {
            applyMenuItem.setEnabled(!adapter.getSelectedIds().isEmpty());
        }
    }

    protected void applyToolbarTitle(@NonNull AppCompatActivity appCompatActivity, String title) {
        ActionBar actionBar = appCompatActivity.getSupportActionBar();
        // Without an action bar the title and up arrow are left unchanged.
        if (actionBar == null) return;
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24px);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(title);
    }

    /**
     * Shows or hides the progress bar; the change is logged under the caller's tag.
     */
    protected void setLoading(String logTag, boolean loading) {
        StashLogger.debug(logTag, "loading: %b", loading);
        setProgressVisible(loading);
    }
}
