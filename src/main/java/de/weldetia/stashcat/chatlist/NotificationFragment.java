/*
 * Shows the account's notifications in a list and turns each kind into a dialog: invitations to
 * accept or decline, new device sign-ins that can be deactivated, channel membership requests
 * answered per user, requests to send missing keys to a user, and unknown types that can only be
 * deleted. The list data comes from the NotificationDataManager singleton. It is loaded when the
 * view is inflated, then replaced, extended or shortened by event-bus events and filtered locally
 * by the search query. NotificationScrollListener drives paging and writes this fragment's
 * visible-range fields and loadingMore flag. Answers go through the manager's update or delete
 * methods rather than editing the list directly.
 */
package de.weldetia.stashcat.chatlist;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.collect.Lists;
import com.google.common.eventbus.Subscribe;
import com.google.common.primitives.Longs;

import com.google.android.material.snackbar.Snackbar;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.adapters.ModelListAdapter;
import de.weldetia.stashcat.adapters.UserSelectionAdapter;
import de.weldetia.stashcat.adapter.SelectableListAdapter;
import de.weldetia.stashcat.adapter.lists.NotificationAdapter;
import de.weldetia.stashcat.chat.ChatManager;
import de.weldetia.stashcat.chat.NotificationDataManager;
import de.weldetia.stashcat.chat.UserDataManager;
import de.weldetia.stashcat.customs.CustomLinearLayoutManager;
import de.weldetia.stashcat.files.ApiProvider;
import de.weldetia.stashcat.files.ChatTextUtils;
import de.weldetia.stashcat.files.ComponentUtils;
import de.weldetia.stashcat.files.DateUtils;
import de.weldetia.stashcat.files.DeviceUtils;
import de.weldetia.stashcat.files.ViewUtils;
import de.weldetia.stashcat.fragments.BaseFragment;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.other.UserKeyDistributor;
import de.weldetia.stashcat_api.endpoints.AccountApi;
import de.weldetia.stashcat_api.endpoints.ApiClient;
import de.weldetia.stashcat_api.error.ApiError;
import de.weldetia.stashcat_api.model.account.ActiveDevice;
import de.weldetia.stashcat_api.model.base.BaseChat;
import de.weldetia.stashcat_api.model.channel.Channel;
import de.weldetia.stashcat_api.model.enums.InvitationStatus;
import de.weldetia.stashcat_api.model.enums.MessageType;
import de.weldetia.stashcat_api.model.notfication.Content;
import de.weldetia.stashcat_api.model.notfication.MembershipRequestChild;
import de.weldetia.stashcat_api.model.notfication.Notification;
import de.weldetia.stashcat_api.model.user.User;
import de.weldetia.stashcat_api.params.account.RemoveDeviceParams;
import de.weldetia.stashcat_api.params.channel.ChannelUserParams;
import de.weldetia.stashcat_api.params.notifications.InviteRequest;
import de.jalvirio.stashcat.stashlog.StashLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

public class NotificationFragment extends BaseRecyclerFragment<Notification>
{

    static final String TAG = "NotificationFragment";
    private NotificationDataManager notificationManager = NotificationDataManager.INSTANCE;
    /**
     * Visible range of the list, written by NotificationScrollListener on every scroll;
     * visibleCount is lastVisible - firstVisible + 1.
     */
    int firstVisible;
    int lastVisible;
    int visibleCount;
    /**
     * Set by NotificationScrollListener when it asks for the next page, so further scroll events
     * do not send duplicate requests.
     */
    boolean loadingMore;

    /**
     * Returns null before initViews has created the list or after the view is gone, so every
     * caller checks for null.
     */
    protected NotificationAdapter getNotificationAdapter()
    {
        if (recyclerView != null)
        {
            return (NotificationAdapter) recyclerView.getAdapter();
        }
        return null;
    }


    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Unregistering here pairs with the register call in onCreateView, so no event reaches a
        // fragment without a view.
        NotificationDataManager.getEventBus().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Registered before the view exists so that no update is missed between creating the view
        // and filling it.
        NotificationDataManager.getEventBus().register(this);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void onViewInflated(View inflatedView, Bundle savedInstanceState)
    {
        super.onViewInflated(inflatedView, savedInstanceState);

        // Fills the list from the manager's current data; the spinner shows only while the list is
        // still empty and a load is running.
        NotificationAdapter adapter = getNotificationAdapter();
        if (adapter != null)
        {
            adapter.updateData(notificationManager.getNotificationsArray());
            if (adapter.getItemCount() == 0 && notificationManager.isNotificationsUpdating)
            {
                setProgressVisible(true);
            }
        }
    }

    @Override
    protected void initViews(View rootView)
    {
        super.initViews(rootView);

        // Maps the adapter's row callbacks to dialogs. onClick sends missing keys, onDecline opens
        // the device dialog, onAccept opens the invite dialog, onDelete opens the unknown-type
        // dialog and onDetails opens the membership request dialog.
        NotificationAdapter adapter = new NotificationAdapter(null,
                new NotificationFragment.OnNotificationClickListener()
                {
                    @Override
                    public void onClick(View v, Notification notification)
                    {
                        showSendKeysWarning(notification);
                    }

                    @Override
                    public void onDecline(View v, Notification notification)
                    {
                        onDeviceClick(v, notification);
                    }

                    @Override
                    public void onAccept(View v, Notification notification)
                    {
                        onNotificationClick(v, notification);
                    }

                    @Override
                    public void onDelete(View v, Notification notification)
                    {
                        showUnknownDialog(notification);
                    }

                    @Override
                    public void onDetails(View v, Notification notification)
                    {
                        showMembershipRequest(v, notification);
                    }
                });

        recyclerView.setAdapter(adapter);

        LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();

        // Assumes the recycler already has a LinearLayoutManager; the cast fails with any other
        // layout manager type.
        recyclerView.addOnScrollListener(new NotificationScrollListener(this, adapter, llm));
    }

    /**
     * Open invitations get the accept/decline dialog; answered ones only show their text.
     * Notifications without content do nothing.
     */
    private void onNotificationClick(View v, Notification notification)
    {
        if (notification.getContent() != null)
        {
            if (notification.getContent().getStatus() == InvitationStatus.OPEN)
            {
                showInviteResponseDialog(v, notification);
            } else
            {
                showInviteDialog(notification);
            }
        }
    }

    /**
     * Only notifications that carry a device open the new-device dialog.
     */
    final void onDeviceClick(View v, Notification notification)
    {
        if (notification.getDevice() != null)
        {
            showNewDeviceDialog(v, notification);
        }
    }

    /**
     * Asks for confirmation before sending the keys this user lacks; does nothing if the
     * notification has no user.
     */
    private void showSendKeysWarning(Notification notification)
    {
        final User user = notification.getUser();
        if (user == null)
        {
            return;
        }

        String message = getString(R.string.warning_send_keys_to_user, ChatTextUtils.getDisplayName(
                notification.getUser()));
        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.warning)
                .setMessage(message)
                .setPositiveButton(R.string.ok, (dialog1, which) -> sendMissingKeys(notification.getId(), user))
                .setNegativeButton(R.string.no, null)
                .create();
        dialog.show();
    }

    /**
     * Fallback for types the list cannot show: the user can only close the dialog or delete the
     * notification.
     */
    private void showUnknownDialog(Notification notification)
    {
        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.unknown)
                .setMessage(getString(R.string.notification_type_unknown))
                .setPositiveButton(R.string.ok, null)
                .setNeutralButton(R.string.delete, (dialog1, which) ->
                {
                    notificationManager.deleteAnsweredNotification(notification.getId());
                })
                .create();
        dialog.show();
    }

    private void showNewDeviceDialog(View v, Notification notification)
    {
        final ActiveDevice newActiveDevice = notification.getDevice();
        if ( newActiveDevice != null)
        {
            final String title = getString(R.string.new_device_signed_in);
            // Only the text before the first dash of the app name is shown, so an app name "abc-1"
            // appears as "abc"; a name without a dash is shown whole.
            String deviceMessage = getString(R.string.notification_new_device_message,
                    DeviceUtils.getClientName(getContext(), newActiveDevice),
                    newActiveDevice.getIpAddress(),
                    newActiveDevice.getAppName().split("-")[0],
                    DateUtils.formatDateTime(getContext(), notification.getTime())
            );

            AlertDialog.Builder dialog = new AlertDialog.Builder(getContext())
                    .setTitle(title)
                    .setMessage(deviceMessage)
                    .setPositiveButton(R.string.ok, null)
                    .setNeutralButton(R.string.delete, (dialog1, which) ->
                    {
                        notificationManager.deleteAnsweredNotification(notification.getId());
                    });

            // the device this app runs on cannot be deactivated from here
            if (!App.getAppComponent().getLoginSettings().getDeviceId().equals(newActiveDevice.getDeviceId()))
            {
                dialog.setNegativeButton(R.string.deactivate_device, (dialog1, which) -> deactivateDevice(v, newActiveDevice, notification.getId()));
            }

            dialog.create().show();
        }
    }

    /**
     * Assumes the notification's child is a MembershipRequestChild, so calling this for another
     * type throws ClassCastException. With no channel it returns; with no remaining request ids
     * the notification is deleted as already answered.
     */
    final void showMembershipRequest(View v, Notification notification)
    {
        MembershipRequestChild membershipRequestChild = (MembershipRequestChild) notification.getChild();
        Channel channel = membershipRequestChild.getChannel();
        if (channel == null)
        {
            return;
        }
        if (channel.getRequestIds().size() < 1)
        {
            notificationManager.deleteAnsweredNotification(notification.getId());
            return;
        }

        String dialogTitle = channel.getName();

        UserDataManager manager = UserDataManager.INSTANCE;
        // Requesting users, resolved from their ids; this collection is also what
        // UserUnselectedListener counts to keep a lone requester selected.
        Collection idsArray = manager.getUsersFromArray(channel.getRequestIds());
        UserSelectionAdapter selectionAdapter = new UserSelectionAdapter(idsArray, true, true);
        selectionAdapter.setOnItemUnselectedListener(new UserUnselectedListener(this, idsArray, selectionAdapter));

        View dialogView = getLayoutInflater().inflate(R.layout.dialog_fragment_user_selection, null);

        RecyclerView recyclerView = dialogView.findViewById(R.id.recycler_view);
        LinearLayoutManager magicLayoutManager = new CustomLinearLayoutManager(v.getContext());
        recyclerView.setLayoutManager(magicLayoutManager);

        recyclerView.setAdapter(selectionAdapter);

        TextView titleView = dialogView.findViewById(R.id.dialogTitle);
        titleView.setText(dialogTitle);

        TextView descriptionView = dialogView.findViewById(R.id.dialogDescription);
        // The plural form is chosen from the number of pending requests.
        String description = getResources().getQuantityString(R.plurals.member_request_plural, channel.getRequestIds().size());
        descriptionView.setText(description);

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
        builder.setView(dialogView);
        // Accept and decline get null listeners here and real click listeners in onShowListener. A
        // listener set directly on the button replaces the default handler, so the dialog stays
        // open while the requests run.
        builder.setPositiveButton(R.string.accept, null);
        builder.setNegativeButton(R.string.toDecline, null);
        builder.setNeutralButton(R.string.cancel, (dialogInterface, i) ->
        {

        });

        final androidx.appcompat.app.AlertDialog dialog = builder.create();

        dialog.getWindow().setBackgroundDrawableResource(R.color.row_default);

        // Buttons exist only once the dialog is shown, so their state and listeners are set up
        // here. pendingCount is shared by accept, through ChannelKeyDistributor, and by decline,
        // and counts the outstanding requests of the current action.
        dialog.setOnShowListener(dialogInterface ->
        {
            final AtomicInteger pendingCount = new AtomicInteger();
            final androidx.appcompat.app.AlertDialog alertDialog = (androidx.appcompat.app.AlertDialog) dialogInterface;
            final Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            final Button button1 = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);

            // Both answer buttons are enabled exactly while at least one user is selected.
            selectionAdapter.setOnItemSelectionClearedListener((SelectableListAdapter.OnItemSelectionClearedListener) () ->
            {
                button.setEnabled(false);
                button1.setEnabled(false);
            });
            selectionAdapter.addOnItemSelectionStartedListener(() ->
            {
                button.setEnabled(true);
                button1.setEnabled(true);
            });
            // A single requester is preselected, which also enables the buttons; with several
            // requesters nothing is selected and both buttons start disabled.
            if (idsArray.size() == 1)
            {
                selectionAdapter.select(((ArrayList<User>) idsArray).get(0).getId());
            } else
            {
                button.setEnabled(false);
                button1.setEnabled(false);
            }

            // Accept disables both buttons to block a second click, then encrypts the channel's
            // key for every selected user. ChannelKeyDistributor sends the approvals or re-enables
            // the buttons if key lookup fails.
            button.setOnClickListener(view ->
            {
                final TreeSet<Long> selectedIds = selectionAdapter.getSelectedIds();
                button.setEnabled(false);
                button1.setEnabled(false);

                // TreeSet iteration is ascending, so the id array is sorted.
                final long[] array = Longs.toArray(selectedIds);

                // The channel key comes from ChatManager's copy of the channel, not from the
                // notification's channel object.
                new UserKeyDistributor(array,
                        ChatManager.INSTANCE.getChannel(channel.getId()).getKey(),
                        new ChannelKeyDistributor(NotificationFragment.this, pendingCount, channel, dialog, button, button1));
            });

            // Decline sends one request per selected user and counts the replies down. With two
            // users, the second reply, success or error, brings the counter to zero, closes the
            // dialog and reloads the notifications.
            button1.setOnClickListener(view ->
            {
                final TreeSet<Long> idArray = selectionAdapter.getSelectedIds();
                pendingCount.set(idArray.size());
                button.setEnabled(false);
                button1.setEnabled(false);
                for (Long userid : idArray)
                {
                    ChannelUserParams params = new ChannelUserParams(channel.getId(), userid);
                    BaseFragment.getApi().getChannelApi().declineMembershipRequest(
                            params, success ->
                            {
                                if (pendingCount.decrementAndGet() <= 0)
                                {
                                    dialog.dismiss();
                                    NotificationDataManager.INSTANCE.updateNotifications(false);
                                }
                            }, error ->
                            {
                                if (pendingCount.decrementAndGet() <= 0)
                                {
                                    dialog.dismiss();
                                    NotificationDataManager.INSTANCE.updateNotifications(false);
                                }
                                ComponentUtils.handleApiError(error);
                            }
                    );
                }
            });
        });
        dialog.show();
    }

    protected ModelListAdapter getAdapter()
    {
        throw new AbstractMethodError();
    }

    /**
     * Read-only view of an answered invitation; the neutral button deletes the notification.
     */
    private void showInviteDialog(Notification notification)
    {
        String title = getString(R.string.invite);

        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(title)
                .setMessage(buildInviteText(notification))
                .setPositiveButton(getString(R.string.ok), null)
                .setNeutralButton(R.string.delete, (dialog1, which) ->
                {
                    notificationManager.deleteAnsweredNotification(notification.getId());
                })
                .create();
        dialog.show();

    }

    private void showInviteResponseDialog(View view, Notification notification)
    {
        // Any type other than INVITE gets the unknown title but the same accept and decline
        // buttons.
        String title = getString(notification.getType() == MessageType.INVITE ? R.string.invitation : R.string.unknown);

        final AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(title)
                .setMessage(buildInviteText(notification))
                .setPositiveButton(getString(R.string.toAccept), (dialog1, which) -> respondToInvite(view, notification, true))
                .setNegativeButton(getString(R.string.toDecline), (dialog1, which) -> respondToInvite(view, notification, false))
                .setNeutralButton(getString(R.string.abort), null)
                .create();
        dialog.show();
    }

    @Override
    void onFabClick(View buttonView)
    {

    }

    @Override
    protected boolean showsFab()
    {
        return false;
    }

    /**
     * Marks the invite's state for display and refreshes the list on the UI thread. Content is
     * read from notification.copy(), and a missing content only skips the refresh. Accepting also
     * refreshes the channel list, and every call ends with a reload of the notifications.
     */
    private void updateNotificationState(Notification notification, InvitationStatus status)
    {
        Content contentClone = notification.copy().getContent();
        if (contentClone != null)
        {
            contentClone.setStatus(status);
            ViewUtils.runOnUiThreadSafely(getActivity(), () ->
            {
                RecyclerView.Adapter adapter = getNotificationAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            });
        }
        if (status == InvitationStatus.ACCEPTED)
        {
            ChatManager.INSTANCE.updateChannels(false);
        }
        notificationManager.updateNotifications(false);
    }

    /**
     * The row's loading overlay is turned on before the content check, and the request id is the
     * content's id. An accept updates the state only when the server reports success, while any
     * decline reply counts as declined; errors just hide the overlay.
     */
    private void respondToInvite(View view, Notification notification, boolean accept)
    {
        setLoading(true, view);
        if (notification.getContent() == null)
        {
            return;
        }

        ApiClient client = ApiProvider.getApi();

        InviteRequest params = new InviteRequest(notification.getContent().getId());

        if (accept)
        {
            client.getNotificationApi().acceptInvite(params, success ->
            {
                setLoading(false, view);
                if (success)
                {
                    updateNotificationState(notification, InvitationStatus.ACCEPTED);
                }
            }, error -> setLoading(false, view));
        } else
        {
            client.getNotificationApi().declineInvite(params, success ->
            {
                setLoading(false, view);
                updateNotificationState(notification, InvitationStatus.DECLINED);
            }, error -> setLoading(false, view));
        }
    }

    /**
     * Builds the dialog text: sender and invite line in bold, the message, and for answered
     * invites a marker in green or red. Without content it returns the unknown-type text, and
     * without a chat it returns the "channel no longer exists" text. A NullPointerException is
     * logged and the text built so far is returned.
     */
    private SpannableString buildInviteText(Notification notification)
    {
        SpannableString spanText = new SpannableString(getString(R.string.unknown_type));
        try
        {
            Content nc = notification.getContent();
            if (nc == null)
            {
                return spanText;
            }
            boolean isOpen = nc.getStatus() == InvitationStatus.OPEN;
            boolean accepted = nc.getStatus() == InvitationStatus.ACCEPTED;
            BaseChat chat = nc.getChat();
            if (chat != null)
            {
                String chatName = chat.getName();
                User sender = nc.getSender();
                // Stays empty without a sender, so the text starts with a space and the sender
                // bold span has length zero.
                String senderName = "";
                if (sender != null)
                {
                    senderName = String.format("%s %s", sender.getFirstName(), sender.getLastName());
                }
                String chatInviteText = getString(R.string.invite_text, chatName);
                String message = nc.getText();
                // Starts as the declined marker and is swapped for the accepted one below, so any
                // closed status other than ACCEPTED shows as declined.
                String accepted_marker = getString(R.string.invite_declined);
                String accepted_marker2 = getString(R.string.invite_accepted);
                String notificationText = String.format("%s %s\n\n%s", senderName, chatInviteText, message);
                if (accepted)
                {
                    accepted_marker = accepted_marker2;
                }
                // answered invites get the accepted/declined marker appended
                String fullText;
                if (isOpen)
                {
                    fullText = notificationText;
                } else
                {
                    fullText = String.format("%s\n\n%s", notificationText, accepted_marker);
                }
                // The sender name is at the start of the text. For a name "Ann Lee" the bold span
                // covers indices 0 to 7.
                int firstBoldSection = notificationText.indexOf(senderName);
                int secondBoldSection = firstBoldSection + senderName.length();

                // The bold span starts one character before the chat name's first occurrence and
                // ends right after it. If the name also appears earlier, for example inside the
                // sender name, the earlier occurrence is used.
                int indexOfChatName = notificationText.indexOf(chatName) - 1;
                int boldThird = indexOfChatName + chatName.length() + 1;
                spanText = new SpannableString(fullText);

                spanText.setSpan(new StyleSpan(Typeface.BOLD), indexOfChatName, boldThird, 0);
                spanText.setSpan(new StyleSpan(Typeface.BOLD), firstBoldSection, secondBoldSection, 0);
                if (!isOpen)
                {
                    Context c = getContext();
                    if (c != null)
                    {
                        int sectionColor = accepted ? R.color.state_ok : R.color.state_danger;
                        ForegroundColorSpan rs = new ForegroundColorSpan(androidx.core.content.ContextCompat.getColor(c, sectionColor));

                        // The marker follows the "\n\n" separator, so the colour starts two
                        // characters after the base text. A 40-character base text is coloured
                        // from index 42 to the end.
                        spanText.setSpan(rs, notificationText.length() + 2, fullText.length(), 0);
                    }
                }
            } else
            {
                String text = getString(R.string.channel_does_not_exist_anymore);
                spanText = new SpannableString(text);
            }
        } catch (NullPointerException e)
        {
            StashLogger.error(TAG, Log.getStackTraceString(e));
        }
        return spanText;
    }

    /**
     * Expects the overlay and progressBar views inside the given row view and toggles them on the
     * UI thread, since the API callbacks may run elsewhere.
     */
    private void setLoading(boolean loading, View view)
    {
        final View overlay = view.findViewById(R.id.overlay);
        final View progressBar = view.findViewById(R.id.progressBar);
        ViewUtils.runOnUiThreadSafely(getActivity(), () ->
        {
            overlay.setVisibility(loading ? View.VISIBLE : View.GONE);
            progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        });
    }

    /**
     * The notification is deleted only after the server confirms the deactivation; on error it
     * stays and an error dialog is shown.
     */
    private void deactivateDevice(View view, ActiveDevice device, long notificationId)
    {
        setLoading(true, view);
        AccountApi.DeactivateDeviceListener successListener = success ->
        {
            setLoading(false, view);
            notificationManager.deleteAnsweredNotification(notificationId);
        };

        RemoveDeviceParams params = new RemoveDeviceParams(device.getDeviceId());
        BaseFragment.getApi().getAccountApi().deactivateDevice(params, successListener, error ->
        {
            setLoading(false, view);
            showError(error);
        });

    }

    /**
     * Skipped when the fragment is no longer attached to an activity.
     */
    private void showError(ApiError error)
    {
        final FragmentActivity activity = getActivity();
        if (activity != null)
        {
            ViewUtils.showErrorDialog(activity, error);
        }
    }

    /**
     * Filters the manager's full list, not the list as shown, so clearing the query restores
     * everything. Matching is case-insensitive on the chat name or the sender's "first last" name.
     * Notifications without content or chat never match, even for an empty query.
     */
    @Override
    protected void onSearchQueryChanged(String newSearchQuery)
    {
        SelectableListAdapter adapter = getNotificationAdapter();
        if (adapter != null)
        {
            String search = newSearchQuery.toLowerCase();
            Collection<Notification> filtered = Lists.newArrayList(com.google.common.collect.Collections2.filter(notificationManager.getNotificationsArray(), n ->
            {
                Content c = n.getContent();
                if (c != null)
                {
                    BaseChat chat = c.getChat();
                    if (chat != null)
                    {
                        boolean match = chat.getName().toLowerCase().contains(search);
                        if (!match)
                        {
                            if (c.getSender() != null)
                            {
                                match = (c.getSender().getFirstName() + " " + c.getSender().getLastName()).toLowerCase().contains(search);
                            }
                        }
                        return match;
                    }
                }
                return false;
            }));
            adapter.updateData(filtered);
        }
    }

    /**
     * The callback shows a snackbar saying the user has no public key. It is skipped when the view
     * is gone.
     */
    private void sendMissingKeys(long notificationId, User user)
    {
        notificationManager.sendMissingKeys(notificationId, user, () ->
                ViewUtils.runOnUiThreadSafely(getActivity(), () ->
        {
            if (getView() != null)
                Snackbar.make(getView(), getString(R.string.user_no_public_key),
                        Snackbar.LENGTH_LONG).show();
        }));
    }

    /**
     * Replaces the whole list with a copy of the event's notifications. Event-bus handlers may run
     * off the main thread, so the change is posted to the UI thread, and it only applies when
     * isSearchReady() is true.
     */
    @Subscribe
    public void updated(NotificationDataManager.NotificationsUpdatedEvent event)
    {
        ViewUtils.runOnUiThreadSafely(getActivity(), () ->
        {
            SelectableListAdapter adapter = getNotificationAdapter();
            if (adapter != null && isSearchReady())
            {
                adapter.updateData(new ArrayList<>(event.getNotifications()));
            }
        });
    }

    /**
     * Hides both the initial spinner and the pull-to-refresh indicator when a load finishes.
     */
    @Subscribe
    public void updateFinished(NotificationDataManager.NotificationsUpdateFinishedEvent event)
    {
        setProgressVisible(false);
        setRefreshing(false);
    }

    @Subscribe
    public void inserted(NotificationDataManager.NotificationInsertedEvent event)
    {
        ViewUtils.runOnUiThreadSafely(getActivity(), () ->
        {
            SelectableListAdapter adapter = getNotificationAdapter();
            if (isSearchReady() && adapter != null)
            {
                // Checked before inserting, so a user already at the top is scrolled to the new
                // item; anyone scrolled down keeps their position.
                boolean wasAtTop = isAtTop();
                adapter.addItem(event.getNotification());
                if (wasAtTop)
                    recyclerView.scrollToPosition(0);
            }
        });
    }

    @Subscribe
    public void removed(NotificationDataManager.NotificationRemovedEvent event)
    {
        ViewUtils.runOnUiThreadSafely(getActivity(), () ->
        {
            SelectableListAdapter adapter = getNotificationAdapter();
            if (adapter != null && isSearchReady())
            {
                adapter.removeItem(event.getNotification());
            }
        });
    }

    /**
     * Pull-to-refresh reloads through the manager; the list changes arrive later as events.
     */
    @Override
    public void onRefresh()
    {
        StashLogger.debug(TAG, "onRefresh swipe offset");
        notificationManager.updateNotifications(false);
    }

    /**
     * Row actions the NotificationAdapter reports; initViews decides which dialog each one opens.
     */
    public interface OnNotificationClickListener
    {
        void onClick(View v, Notification notification);

        void onDecline(View v, Notification notification);

        void onAccept(View v, Notification notification);

        void onDelete(View v, Notification notification);

        void onDetails(View v, Notification notification);
    }

    public interface OnMoreNotificationsLoadedListener
    {
        void onLoaded(int loadedNotificationsCount);

        void onRangeLoaded(int positionStart, int itemCount);
    }
}
