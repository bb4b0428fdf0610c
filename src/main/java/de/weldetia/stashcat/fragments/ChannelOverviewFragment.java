/*
 * Shows the channels of the company from the session in a swipe-to-refresh list and acts on row
 * taps. A load asks the channel API for the recommended channels and then for the visible ones,
 * and fills a new ChannelListAdapter each time. The rows call back through one OnItemClickListener
 * that opens, joins or requests each channel. A join or request that succeeds either opens the
 * channel as a chat, closing this screen, or reloads the list. Every API callback that touches
 * views goes through ViewUtils.runOnUiThreadSafely with the current activity.
 */
package de.weldetia.stashcat.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.activities.BaseActivity;
import de.weldetia.stashcat.activities.TopBarActivity;
import de.weldetia.stashcat.adapters.ChannelListAdapter;
import de.weldetia.stashcat.channel.details.ChatFragment;
import de.weldetia.stashcat.chat.ChatManager;
import de.weldetia.stashcat.chat.DataHolder;
import de.weldetia.stashcat.customs.CustomLinearLayoutManager;
import de.weldetia.stashcat.dialog.MembershipDialogs;
import de.weldetia.stashcat.files.ComponentUtils;
import de.weldetia.stashcat.files.ViewUtils;
import de.weldetia.stashcat.other.ListDividerDecoration;
import de.weldetia.stashcat_api.error.ApiError;
import de.weldetia.stashcat_api.model.base.BaseChat;
import de.weldetia.stashcat_api.model.channel.Channel;
import de.weldetia.stashcat_api.model.enums.EntityType;
import de.weldetia.stashcat_api.params.channel.ChannelOptionalPasswordParams;
import de.weldetia.stashcat_api.params.channel.CompanyParams;


/**
 * The join-channel screen: lists the recommended and all visible channels of the active company.
 * A channel the user is a member of opens as a chat, an open channel is joined (asking for the
 * password where the channel has one), and for a closed channel a membership request is sent.
 */
public class ChannelOverviewFragment extends ViewInitFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * What a tap on a channel row asks for; which one depends on the membership and the channel
     * type (see viewholders/channel/ChannelViewHolder).
     */
    public interface OnItemClickListener {
        void onOpenChannel(Channel channel);

        void onJoinChannel(Channel channel);

        void onRequestAccess(Channel channel);
    }

    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * A single listener instance is handed to every adapter that loadChannels builds, so each
     * reload keeps the same row actions.
     */
    private final OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onOpenChannel(Channel channel) {
            openChannel(channel);
        }

        @Override
        public void onJoinChannel(Channel channel) {
            // A channel with a password gets a password prompt first; any other open channel is
            // joined with a null password.
            if (channel.isPassword()) {
                askPasswordAndJoin(channel);
            } else {
                joinChannel(channel, null);
            }
        }

        @Override
        public void onRequestAccess(Channel channel) {
            // A pending request can be withdrawn; otherwise the request is sent.
            if (channel.isRequestPending()) {
                // The list is reloaded only when the dialog reports true, so a cancelled
                // withdrawal leaves the rows as they were.
                MembershipDialogs.showRevokeMembershipDialog(getContext(), channel.getId(), result -> {
                    if (result) {
                        ViewUtils.runOnUiThreadSafely(getActivity(), () -> loadChannels());
                    }
                });
            } else {
                requestMembership(channel);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_channel_overview, container, false);
    }

    /**
     * This screen takes no arguments; the company comes from the session when the list loads.
     */
    @Override
    protected void readArguments(Bundle arguments) {
    }

    @Override
    protected void initToolbar(AppCompatActivity activity) {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            // The custom toolbar view is turned off so the plain title and the back arrow set
            // below show.
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24px);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(activity.getString(R.string.bn_join_channel));
        }
    }

    @Override
    protected void initViews(View view, Context context) {
        progressBar = view.findViewById(R.id.progressBar);

        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new CustomLinearLayoutManager(context, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new ListDividerDecoration(context, true));

        swipeRefresh = view.findViewById(R.id.swipe_refresh);
        swipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        swipeRefresh.setOnRefreshListener(this);

        // The first load starts as soon as the views exist; a pull to refresh runs the same load
        // again.
        loadChannels();
    }

    @Override
    public void onRefresh() {
        loadChannels();
    }

    /**
     * Loads the recommended channels, then all visible channels, into a fresh list (the adapter
     * only appends sections).
     */
    private void loadChannels() {
        // Setting a new adapter drops the rows of an earlier load right away, before any response
        // arrives.
        final ChannelListAdapter adapter = new ChannelListAdapter(itemClickListener);
        recyclerView.setAdapter(adapter);
        setProgressVisible(true);

        final CompanyParams params = new CompanyParams(getSession().getCompanySettings().getCompanyId());
        // The visible channels are only requested once the recommended ones have arrived. A
        // failure of the first request therefore skips the second, and either failure ends in
        // onLoadFailed.
        getApi().getChannelApi().getRecommendedChannels(params, recommended -> {
            ViewUtils.runOnUiThreadSafely(getActivity(), () -> adapter.setRecommendedChannels(recommended));
            getApi().getChannelApi().getVisibleChannels(params, channels ->
                    ViewUtils.runOnUiThreadSafely(getActivity(), () -> {
                        adapter.setAllChannels(channels);
                        // The progress bar and refresh spinner stay on until this second response,
                        // so the list counts as loaded only with both sections.
                        onLoadFinished();
                    }), this::onLoadFailed);
        }, this::onLoadFailed);
    }

    private void onLoadFinished() {
        setProgressVisible(false);
        // swipeRefresh is only assigned in initViews, and this also runs from the failure path.
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
    }

    private void onLoadFailed(ApiError error) {
        // The error is passed on first; hiding the progress then goes through the UI thread, like
        // the success path.
        ComponentUtils.handleApiError(error);
        ViewUtils.runOnUiThreadSafely(getActivity(), this::onLoadFinished);
    }

    /**
     * Opens the channel as a chat in place of this screen, preferring the copy the chat cache
     * holds.
     */
    private void openChannel(Channel channel) {
        FragmentActivity activity = getActivity();
        // Without a BaseActivity, which covers a detached fragment whose activity is null, the tap
        // does nothing.
        if (!(activity instanceof BaseActivity)) return;
        // The copy in the ChatManager cache is used when there is one; otherwise the channel
        // object from the list or join response opens.
        BaseChat cached = ChatManager.INSTANCE.getChat(channel.getId(), EntityType.Channel);
        ((BaseActivity) activity).startActivityWithExtras(TopBarActivity.class,
                ChatFragment.buildArguments(cached != null ? cached : channel));
        // Finishing the activity makes the chat take the place of this screen instead of stacking
        // on top of it.
        activity.finish();
    }

    private void askPasswordAndJoin(Channel channel) {
        Context context = getContext();
        // The dialog needs a context, so a detached fragment ignores the tap.
        if (context == null) return;
        final EditText passwordInput = new EditText(context);
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // The typed text is sent as it stands, even when it is empty; the negative button only
        // dismisses the dialog.
        new AlertDialog.Builder(context)
                .setTitle(channel.getName())
                .setMessage(R.string.password_protected)
                .setView(passwordInput)
                .setPositiveButton(R.string.bn_join_channel, (dialog, which) ->
                        joinChannel(channel, passwordInput.getText().toString()))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Joins the channel (with the password, where one is given); the joined channel goes into the
     * chat cache and is opened.
     */
    private void joinChannel(Channel channel, String password) {
        setProgressVisible(true);
        getApi().getChannelApi().joinChannel(new ChannelOptionalPasswordParams(channel.getId(), password),
                (joined, success) -> ViewUtils.runOnUiThreadSafely(getActivity(), () -> {
                    setProgressVisible(false);
                    // Both the success flag and a returned channel are needed. The server's
                    // channel, not the tapped row, is stored in DataHolder and opened, so
                    // openChannel can find it in the chat cache.
                    if (success && joined != null) {
                        DataHolder.INSTANCE.insertChannel(joined);
                        openChannel(joined);
                    } else {
                        showToast(R.string.server_short_error_joining_channel);
                    }
                }), this::onRequestFailed);
    }

    /**
     * A closed channel takes a join as a membership request; the list is reloaded so the channel
     * shows as pending.
     */
    private void requestMembership(Channel channel) {
        setProgressVisible(true);
        // The request uses the same join call as an open channel, always without a password.
        getApi().getChannelApi().joinChannel(new ChannelOptionalPasswordParams(channel.getId(), null),
                (result, success) -> ViewUtils.runOnUiThreadSafely(getActivity(), () -> {
                    setProgressVisible(false);
                    if (success) {
                        showToast(R.string.channel_pending_membership_request);
                        // The reload replaces the list so the row shows its new pending state.
                        loadChannels();
                    } else {
                        showToast(R.string.server_short_error_joining_channel);
                    }
                }), this::onRequestFailed);
    }

    private void onRequestFailed(ApiError error) {
        ComponentUtils.handleApiError(error);
        setProgressVisible(false);
        ViewUtils.showErrorDialog(getActivity(), error);
    }

    private void showToast(int textId) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            Toast.makeText(activity, textId, Toast.LENGTH_LONG).show();
        }
    }
}
