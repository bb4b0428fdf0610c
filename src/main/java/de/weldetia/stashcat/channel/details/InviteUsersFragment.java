/*
 * Lets the user pick contacts to invite into a channel and send them an invitation, with an
 * optional message. The channel is read from the fragment arguments. The first load and each
 * swipe-to-refresh then ask ChannelActions for the users who can still be invited, and
 * AvailableInvitesCallback receives the results. The floating button slides a message field in and
 * out, and ChatTextWatcher watches the field's edits. When sendInvitations runs, the selected ids
 * go straight to the channel API for unencrypted channels, or to UserKeyDistributor with the
 * channel key for encrypted ones.
 */
package de.weldetia.stashcat.channel.details;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.common.primitives.Longs;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.actions.ChannelActions;
import de.weldetia.stashcat.files.ComponentUtils;
import de.weldetia.stashcat.files.ViewUtils;
import de.weldetia.stashcat.files.ApiProvider;
import de.weldetia.stashcat.other.UserKeyDistributor;
import de.weldetia.stashcat_api.model.base.BaseChat;
import de.weldetia.stashcat_api.model.channel.Channel;
import de.weldetia.stashcat_api.params.channel.ChannelSearchParams;
import de.weldetia.stashcat_api.params.channel.ChannelUsersParams;

public class InviteUsersFragment extends BaseInviteFragment implements SwipeRefreshLayout.OnRefreshListener {
    boolean isLoading;
    String message;
    Channel channel;
    SwipeRefreshLayout swipeRefresh;
    private FloatingActionButton fab;
    private EditText messageField;
    /**
     * True while the message field is slid in; the fab click handler flips it and swaps the button
     * icon to match.
     */
    private boolean editMode;

    /**
     * Returns a navigation bundle rather than a fragment. The outer bundle names this class under
     * "targetFragment" and nests the chat arguments under "params".
     */
    public static Bundle newInstance(BaseChat chat) {
        Bundle args = new Bundle();
        args.putParcelable("chat", chat);
        Bundle u = new Bundle();
        u.putSerializable("targetFragment", InviteUsersFragment.class);
        u.putBundle("params", args);
        return u;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_invite_users, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void loadArguments(@NonNull Bundle args) {
        // Reads getArguments() instead of the passed bundle. A missing bundle or chat returns
        // early, leaving channel null and skipping the state reset below.
        Bundle sent = getArguments();
        if (sent == null) return;
        channel = sent.getParcelable("chat");
        if (channel == null) return;

        // Starts collapsed, with the message field hidden and the keyboard flag cleared.
        editMode = false;
        keyboardShown = false;
    }

    @Override
    protected void setupToolbar(@NonNull AppCompatActivity appCompatActivity) {
        applyToolbarTitle(appCompatActivity, (String) getText(R.string.title_invite_new_contacts));
    }

    @Override
    protected void initViews(@NonNull View view, @NonNull Context context) {
        super.initViews(view, context);
        messageField = view.findViewById(R.id.et_message);
        fab = view.findViewById(R.id.fab);
        swipeRefresh = view.findViewById(R.id.swipe_refresh);
        swipeRefresh.setColorSchemeResources(R.color.colorPrimary);
        swipeRefresh.setOnRefreshListener(this);

        final InviteUsersFragment fragment = this;
        fab.setOnClickListener((clickedView) -> {
            // The first click slides the message field in and shows a down arrow; the next click
            // slides it out, restores the edit icon and hides the keyboard. Context and activity
            // are null-checked because the fragment can be detached when the click arrives.
            if (!fragment.editMode) {
                ViewUtils.slideInView(fragment.getActivity(), fragment.messageField);
                fragment.editMode = true;
                if (fragment.getContext() != null)
                    fragment.fab.setImageDrawable(ContextCompat.getDrawable(fragment.getContext(), R.drawable.ic_keyboard_arrow_down_white_24px));
            } else {
                ViewUtils.slideOutView(fragment.getActivity(), fragment.messageField);
                fragment.editMode = false;
                if (fragment.getContext() != null)
                    fragment.fab.setImageDrawable(ContextCompat.getDrawable(fragment.getContext(), R.drawable.ic_mode_edit_white_24px));
                if (fragment.getActivity() != null)
                    ViewUtils.hideKeyboard(fragment.getActivity(), fragment.messageField);
            }
        });

        messageField.addTextChangedListener(new ChatTextWatcher(this));

        isLoading = false;
    }

    @Override
    protected void loadData(@NonNull Bundle data) {
        // Clears the inherited loading state before the first fetch of invitable users.
        setLoading(tag, false);
        sendInviteRequest(true);
    }

    protected void sendInviteRequest(boolean initial) {
        // Queries the invitable users of this channel with an empty search string and zero for
        // both numeric arguments; every call sends the same query, whatever initial is.
        ChannelSearchParams params = new ChannelSearchParams("", channel.getId(), 0L, 0L);
        ChannelActions.getAvailableInvites(params, new AvailableInvitesCallback(this));
    }

    @Override
    protected void sendInvitations() {
        // The selected ids become a primitive array, and its length picks the plural form of the
        // toast text. For example, 3 selected users request quantity 3.
        long[] ids = Longs.toArray(adapter.getSelectedIds());
        String inviteNotification = getResources().getQuantityString(R.plurals.sending_invitation, ids.length);
        if (getActivity() != null)
            ViewUtils.showToast(getActivity(), inviteNotification, Toast.LENGTH_SHORT);
        // Unencrypted channels get the invite directly, including the optional message. Encrypted
        // channels go through UserKeyDistributor with the channel key, and the message is not
        // passed on that path.
        if (!channel.isEncrypted())
            submitInvitation(new ChannelUsersParams(channel.getId(), ids, message));
        else
            inviteUsers(ids);
    }

    /**
     * Submits the invitation and reports the result to the user
     */
    void submitInvitation(ChannelUsersParams params) {
        final InviteUsersFragment finalFragment = this;
        // The success callback hops to the UI thread and rechecks the activity, because the
        // fragment may have left the screen before the answer arrives. A true result toasts
        // success and leaves through onBackPressed; false only toasts the failure and stays on
        // this screen.
        ApiProvider.getApi().getChannelApi().createInvite(params, result -> {
            ViewUtils.runOnUiThreadSafely(finalFragment.getActivity(), () -> {
                final FragmentActivity activity = finalFragment.getActivity();
                if (activity == null) return;

                if (result) {
                    ViewUtils.showToast(activity,
                            finalFragment.getResources().getString(R.string.info_invite_member_success),
                            Toast.LENGTH_LONG);
                    finalFragment.getActivity().onBackPressed();
                } else {
                    ViewUtils.showToast(activity,
                            finalFragment.getResources().getString(R.string.info_invite_member_failure),
                            Toast.LENGTH_LONG);
                }
            });
        }, (error) -> {
            // The error goes to the shared API error handler first; the dialog is shown only while
            // an activity is still attached.
            ComponentUtils.handleApiError(error);
            if (finalFragment.getActivity() != null)
                ViewUtils.showErrorDialog(finalFragment.getActivity(), error);
        });
    }

    private void inviteUsers(long[] inviteeIds) {
        // The distributor is created and not kept; UserKeyErrorCallback, bound to this fragment,
        // is handed in with the invitee ids.
        new UserKeyDistributor(inviteeIds, channel.getKey(), new UserKeyErrorCallback(this));
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh repeats the same available-invites query as the first load.
        sendInviteRequest(false);
    }
}
