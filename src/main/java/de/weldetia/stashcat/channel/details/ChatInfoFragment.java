/*
 * Shows the details screen for one chat, either a channel or a conversation: its member list, its
 * avatar and name, and rows for settings such as notifications, search, shared content, locations
 * and channel permissions. readArguments takes the cached chat from ChatManager. initViews wires
 * the rows, and refreshUi fills the member adapter and binds chatInfo into the layout again. While
 * the fragment is started, event-bus handlers and API callbacks send each newer chat through
 * updateChat, which stores it in chatInfo and runs refreshUi on the UI thread. The layout reads
 * all of its text and visibility from ChatInfoUiModel, whose chat, currentUserId and isManager
 * fields this fragment keeps up to date.
 */
package de.weldetia.stashcat.channel.details;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.google.common.eventbus.Subscribe;

import com.ms_square.etsyblur.BlurringView;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.activities.BaseActivity;
import de.weldetia.stashcat.activities.MainActivity;
import de.weldetia.stashcat.activities.TopBarActivity;
import de.weldetia.stashcat.adapters.UserListAdapter;
import de.weldetia.stashcat.customs.RoundedImageView;
import de.weldetia.stashcat.actions.ChannelActions;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.chat.ChatManager;
import de.weldetia.stashcat.chat.UserDataManager;
import de.weldetia.stashcat.dialog.DeleteChannelDialog;
import de.weldetia.stashcat.dialog.MembershipDialogs;
import de.weldetia.stashcat.dialog.MuteChooserDialog;
import de.weldetia.stashcat.bundle.ContactFragment;
import de.weldetia.stashcat.fragments.BaseFragment;
import de.weldetia.stashcat.fragments.ViewInitFragment;
import de.weldetia.stashcat.map.fragments.FragmentFactory;
import de.weldetia.stashcat.fragments.fileviewer.SharedContentFragment;
import de.weldetia.stashcat.search.SearchPagerFragment;
import de.weldetia.stashcat.other.ChatCreator;
import de.weldetia.stashcat.other.ListDividerDecoration;
import de.weldetia.stashcat.other.SocketManager;
import de.weldetia.stashcat.customs.image.AvatarLoader;
import de.weldetia.stashcat.files.ServerMessageTranslator;
import de.weldetia.stashcat.files.ChatTextUtils;
import de.weldetia.stashcat.files.SystemPermissionUtils;
import de.weldetia.stashcat.files.PermissionChecks;
import de.weldetia.stashcat.files.ApiProvider;
import de.weldetia.stashcat.files.ComponentUtils;
import de.weldetia.stashcat.files.DateUtils;
import de.weldetia.stashcat.files.ViewUtils;
import de.weldetia.stashcat.media.TargetImageProperties;
import de.weldetia.stashcat_api.params.channel.ChannelPasswordParams;
import de.weldetia.stashcat_api.params.channel.ChannelWritableParams;
import de.weldetia.stashcat_api.params.channel.InviteableChannelParams;
import de.weldetia.stashcat_api.params.channel.ChannelRenameParams;
import de.weldetia.stashcat_api.params.channel.ChannelMemberParams;
import de.weldetia.stashcat_api.request.conversation.ConversationNameRequest;
import de.weldetia.stashcat_api.request.conversation.MessageListRequest;
import de.weldetia.stashcat_api.model.base.BaseChat;
import de.weldetia.stashcat_api.model.channel.Channel;
import de.weldetia.stashcat_api.model.enums.ChannelType;
import de.weldetia.stashcat_api.model.enums.EntityType;
import de.weldetia.stashcat_api.model.enums.PermissionLevel;
import de.weldetia.stashcat_api.model.messages.Message;
import de.weldetia.stashcat_api.model.user.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

/**
 * The layout itself holds no logic: every row shows or hides according to methods on
 * ChatInfoUiModel, so that model and refreshUi must stay in step.
 */
public class ChatInfoFragment extends ViewInitFragment {

    /**
     * Created in initViews and filled in refreshUi, so refreshUi must not run before initViews has
     * set it.
     */
    UserListAdapter memberAdapter;
    long chatId;
    /**
     * Decides between the Channel and Conversation branches throughout. onResume, loadChatImage
     * and the rename dialog treat any other value differently from one another.
     */
    EntityType chatType;
    String tag = getClass().getSimpleName();
    ProgressBar progressBar5;
    /**
     * For a channel this is replaced by the channel's selected (manager) ids in refreshUi. For a
     * conversation it stays the empty set, so the adapter marks no one as manager.
     */
    HashSet<Long> memberIds = new HashSet<>();
    private ViewDataBinding binding;
    /**
     * Becomes true at the end of the first refreshUi that finds a chat. Until then onResume asks
     * for no update, because loadChatIfMissing already covers that case.
     */
    private boolean dataLoaded = false;
    /**
     * This one model is bound to the layout and changed in place by updateChat, the mute chooser,
     * reloadChat and the rename callback. A change shows only after the binding is set again in
     * refreshUi.
     */
    ChatInfoUiModel chatInfo = new ChatInfoUiModel();

    /**
     * Prevents the locations from being loaded more than once at a time.
     */
    private boolean joining = false;

    private BlurringView blurringView;
    private ImageView backgroundImage;


    /**
     * The same listener instance is handed to the adapter in initViews and again after each
     * setUsers in refreshUi.
     */
    private UserListAdapter.OnItemClickListener itemClickListener = new UserItemClickListener(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ownerVisibility needs this id, which it passes to canInvite in negated form.
        chatInfo.currentUserId = App.getAppComponent().getUserSettings().getUserId();
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_member_list, container, false);
        // The variable id must match the one used in refreshUi, or the layout stops seeing updates
        // to chatInfo. A chat not yet loaded is bound later by refreshUi.
        if (chatInfo.chat != null) binding.setVariable(16, chatInfo);
        return binding.getRoot();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The clear runs before the superclass call, so items added before this point are removed,
        // while anything the superclass adds stays.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Handlers run only between onStart and onStop. Events that arrive while the fragment is
        // stopped are lost, which onResume makes up for by asking ChatManager for a fresh copy.
        UserDataManager.getEventBus().register(this);
        ChatManager.getEventBus().register(this);
    }

    @Override
    public void onStop() {
        UserDataManager.getEventBus().unregister(this);
        ChatManager.getEventBus().unregister(this);
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only after data is first loaded. Entity types other than Channel and Conversation match
        // no case, so nothing is requested for them.
        if (dataLoaded) {
            switch (chatType) {
                case Channel:
                    ChatManager.INSTANCE.updateChannel(chatId);
                    break;
                case Conversation:
                    ChatManager.INSTANCE.updateConversation(chatId);
                    break;
            }
        }
    }

    @Override
    protected void readArguments(Bundle arguments) {
        // These keys are the same ones openSearch and openSharedContent write. A chat that is not
        // in ChatManager's cache leaves chatInfo.chat null, and refreshUi then asks the server for
        // it.
        chatId = arguments.getLong("chatID");
        chatType = EntityType.findByKey(arguments.getString("type"));
        chatInfo.chat = ChatManager.INSTANCE.getChat(chatId, chatType);
    }

    @Override
    protected void initToolbar(AppCompatActivity activity) {
        // Needed so that onCreateOptionsMenu runs and clears the menu. The toolbar setup is
        // skipped when the activity has no support action bar.
        setHasOptionsMenu(true);
        ActionBar ab = activity.getSupportActionBar();
        if (ab == null) return;
        ab.setHomeAsUpIndicator(R.drawable.ic_close_white_24px);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowCustomEnabled(false);
        ab.setTitle(R.string.title_information_list);
    }

    @Override
    protected void initViews(View view, Context c) {
        final VectorDrawableCompat defaultImage = VectorDrawableCompat.create(getResources(), R.drawable.ic_hash, null);
        final VectorDrawableCompat chatImage = VectorDrawableCompat.create(getResources(), R.drawable.ic_chat_small, null);

        progressBar5 = view.findViewById(R.id.progressBar);
        // The spinner tinted here stays visible until refreshUi or reloadChat hides it.
        progressBar5.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(c, R.color.background_link_share), PorterDuff.Mode.MULTIPLY);

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new ListDividerDecoration(recyclerView.getContext(), true));
        // With nested scrolling off, the member list scrolls with its parent layout instead of on
        // its own.
        recyclerView.setNestedScrollingEnabled(false);

        // Starts with no users and no manager ids. refreshUi supplies both once the chat's members
        // are known.
        memberAdapter = new UserListAdapter(getActivity(), new ArrayList<>(), App.getAppComponent().getUserSettings().getUserId(), new HashSet<>());
        memberAdapter.setOnItemClickListener(itemClickListener);
        recyclerView.setAdapter(memberAdapter);

        ViewGroup ll_notifications = view.findViewById(R.id.ll_notifications);
        ViewGroup ll_search = view.findViewById(R.id.ll_search);
        ViewGroup ll_shared_content = view.findViewById(R.id.ll_shared_content);

        ll_shared_content.setOnClickListener(v -> openSharedContent());
        ll_search.setOnClickListener(v -> openSearch());
        ll_notifications.setOnClickListener(v -> {
            // The chooser returns the changed chat. It is stored at once, and reloadChat then
            // fetches the server copy and refreshes the screen.
            MuteChooserDialog.showChooser(chatInfo.chat, (chat) -> {
                chatInfo.chat = chat;
                reloadChat();
            }, getContext());
        });

        backgroundImage = view.findViewById(R.id.ivNameBackground);
        blurringView = view.findViewById(R.id.blurring_view);
        blurringView.a(backgroundImage);

        // Runs here because it uses memberAdapter and progressBar5, which are set above. If the
        // chat is still unknown it returns early and the spinner keeps turning.
        refreshUi();

        ImageView ivRename = view.findViewById(R.id.iv_rename_channel);
        ivRename.setOnClickListener(v -> showRenameDialog());

        // Conversations get only their logo. The channel-only rows below get no click listeners in
        // that case, and the bound model decides whether they are shown.
        if (chatType == EntityType.Conversation) {
            RoundedImageView ivLogo = view.findViewById(R.id.ivLogo);
            ivLogo.setImageDrawable(chatImage);
            return;
        }
        RoundedImageView ivLogo = view.findViewById(R.id.ivLogo);
        ivLogo.setImageDrawable(defaultImage);
        final ViewGroup ll_map = view.findViewById(R.id.ll_map);
        final ViewGroup ll_leave_channel = view.findViewById(R.id.ll_leave_channel);
        final ViewGroup ll_channel_password = view.findViewById(R.id.ll_channel_password);
        final ViewGroup ll_channel_writable = view.findViewById(R.id.ll_channel_writable);
        final ViewGroup ll_channel_inviteable = view.findViewById(R.id.ll_channel_inviteable);
        final ViewGroup ll_delete_channel = view.findViewById(R.id.ll_delete_channel);
        final ViewGroup ll_invite_channel = view.findViewById(R.id.ll_invite_channel);

        ll_map.setOnClickListener(v -> openLocations());

        // After a successful leave, MainActivity is started with FLAG_ACTIVITY_CLEAR_TOP, which
        // drops any activities stacked above an existing MainActivity.
        ll_leave_channel.setOnClickListener(v -> MembershipDialogs.showLeaveChannelDialog(getContext(), chatId, (result) -> {
            if (result) {
                Activity activity = getActivity();
                if (activity != null) {
                    Intent i = new Intent(activity, MainActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(i);
                }
            }
        }));

        ll_channel_writable.setOnClickListener(v -> {
            // Taps from users who are not managers do nothing.
            if (chatInfo.isManager) {
                // Labels and levels pair up by index. The preselected row is the index of the
                // channel's current writable level, for example SELECTED gives 1, "only manager".
                // A level outside the array gives -1, and the dialog opens with no row checked.
                String[] permissionLabels = {getString(R.string.all_members), getString(R.string.only_manager)};
                final PermissionLevel[] permissionIds = {PermissionLevel.ALL, PermissionLevel.SELECTED};
                new AlertDialog.Builder(getContext())
                        .setTitle(R.string.write_permissions)
                        .setSingleChoiceItems(permissionLabels, Arrays.asList(permissionIds).indexOf(((Channel) chatInfo.chat).getWritable()), null)
                        .setPositiveButton(R.string.ok, (dialog, which) -> {
                            final ListView lw = ((AlertDialog) dialog).getListView();
                            final int checkedItem = lw.getCheckedItemPosition();
                            // getCheckedItemPosition returns -1 when nothing is checked, so
                            // pressing OK without a choice sends no request.
                            if (checkedItem >= 0 && checkedItem < permissionIds.length) {
                                ChannelWritableParams params = new ChannelWritableParams(chatId, permissionIds[checkedItem]);
                                // The channel returned by the server goes through updateChat, so
                                // the label refreshes on the UI thread.
                                ApiProvider.getApi().getChannelApi()
                                        .changeChannelPermissions(params, (chat) -> updateChat(chat), ComponentUtils::handleApiError);
                            }
                        })
                        .setNegativeButton(R.string.cancel, (dialog, which) -> {
                        })
                        .show();
            }
        });

        ll_channel_inviteable.setOnClickListener(v -> {
            if (chatInfo.isManager) {
                String[] permissionLabels = {getString(R.string.all_members), getString(R.string.only_manager)};
                // The invite setting uses MANAGER for "only manager", where the write setting uses
                // SELECTED, and the preselection here compares against getInviteable.
                final PermissionLevel[] permissionIds = {PermissionLevel.ALL, PermissionLevel.MANAGER};
                new AlertDialog.Builder(getContext())
                        .setTitle(R.string.invite_permissions)
                        .setSingleChoiceItems(permissionLabels, Arrays.asList(permissionIds).indexOf(((Channel) chatInfo.chat).getInviteable()), null)
                        .setPositiveButton(R.string.ok, (dialog, which) -> {
                            final ListView lw = ((AlertDialog) dialog).getListView();
                            final int checkedItem = lw.getCheckedItemPosition();
                            if (checkedItem >= 0 && checkedItem < permissionIds.length) {
                                InviteableChannelParams params = new InviteableChannelParams(chatId, permissionIds[checkedItem]);
                                ApiProvider.getApi().getChannelApi()
                                        .changeChannelPermissions(params, (chat) -> updateChat(chat), ComponentUtils::handleApiError);
                            }
                        })
                        .setNegativeButton(R.string.cancel, (dialog, which) -> {
                        })
                        .show();
            }
        });

        ll_channel_password.setOnClickListener(v -> showPasswordDialog());
        // A confirmed delete takes the user back to MainActivity in the same way as leaving.
        ll_delete_channel.setOnClickListener(v -> DeleteChannelDialog.show(getContext(), chatId, (result) -> {
            if (result) {
                Activity activity = getActivity();
                if (activity != null) {
                    Intent i = new Intent(activity, MainActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(i);
                }
            }
        }));

        ll_invite_channel.setOnClickListener(v -> openChatDetails());
    }

    /**
     * Callers include API callbacks and event-bus handlers, which may run off the main thread, so
     * the UI refresh is posted through runOnUiThreadSafely.
     */
    private void updateChat(BaseChat chat) {
        chatInfo.chat = chat;
        ViewUtils.runOnUiThreadSafely(getActivity(), this::refreshUi);
    }

    /**
     * Brings the screen up to date with chatInfo.chat: it resolves members, updates the logo and
     * adapter, hides the spinner and binds chatInfo again.
     */
    final void refreshUi() {
        // A detached fragment has no views to update.
        if (getActivity() == null) return;
        View view = getView();
        long uid = BaseFragment.getSession().getUserSettings().getUserId();

        // Starts a server fetch without a callback, so the result is not awaited here. A missing
        // chat therefore ends this call at the next line.
        loadChatIfMissing();
        if (chatInfo.chat == null) return;

        // Member ids are resolved through UserDataManager. If none resolve, the logo and adapter
        // are left unchanged, but the spinner is still hidden and the model bound again.
        ArrayList<User> members = UserDataManager.INSTANCE.getUsersFromArray(chatInfo.chat.getMemberIds());
        if (members.size() > 0) {
            RoundedImageView ivLogo = view.findViewById(R.id.ivLogo);

            if (ivLogo != null) loadChatImage(ivLogo, members);

            if (chatType == EntityType.Channel) {
                // The current user counts as manager when the negated user id is among the
                // channel's selected ids. isManager is only ever set to true here.
                memberIds = ((Channel) chatInfo.chat).getSelectedIds();
                if (((Channel) chatInfo.chat).isSelected(-uid)) {
                    chatInfo.isManager = true;
                }
            }
            memberAdapter.setManagerIds(memberIds);
            memberAdapter.setUsers(members);
            // The listener is attached again after the user list is replaced.
            memberAdapter.setOnItemClickListener(itemClickListener);
        }
        progressBar5.setVisibility(View.GONE);
        dataLoaded = true;
        // Setting the variable again makes the layout evaluate the model's visibility and label
        // methods anew.
        binding.setVariable(16, chatInfo);
    }

    /**
     * Only conversations get a picture here. With exactly one member, that user's avatar goes on
     * both the logo and the background image. With two or more members, the logo becomes the forum
     * icon.
     */
    private void loadChatImage(ImageView ivLogo, ArrayList<User> members) {
        if (!(chatType == EntityType.Conversation)) return;
        if (members.size() == 1) {
            User user = members.get(0);
            TargetImageProperties.TargetImagePropertiesBuilder targetImagePropertiesBuilder =
                    new TargetImageProperties.TargetImagePropertiesBuilder(ivLogo);
            targetImagePropertiesBuilder.placeholder(R.drawable.ic_person_48dp);
            AvatarLoader.loadUserImage(targetImagePropertiesBuilder.build(), user, false);

            TargetImageProperties.TargetImagePropertiesBuilder bgTargetImageProperties =
                    new TargetImageProperties.TargetImagePropertiesBuilder(backgroundImage);
            AvatarLoader.loadUserImage(bgTargetImageProperties.build(), user, false);

        } else {
            ivLogo.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_forum_small, null));
        }
    }

    /**
     * Also fetches when the cached chat exists but lists zero member ids, for example a chat
     * object cached without its members.
     */
    private void loadChatIfMissing() {
        if (chatInfo.chat == null || (chatInfo.chat.getMemberIds().size() < 1)) {
            ChatManager.INSTANCE.updateChatFromServer(chatType, chatId);
        }
    }


    /**
     * Unlike loadChatIfMissing, this waits for the result. A null result keeps the old chat, but
     * the spinner is hidden either way.
     */
    private void reloadChat() {
        ChatManager.INSTANCE.updateChatFromServer(chatType, chatId, (baseChat) -> {
            ViewUtils.runOnUiThreadSafely(getActivity(), () -> {
                if (baseChat != null) {
                    chatInfo.chat = baseChat;
                    refreshUi();
                }
                progressBar5.setVisibility(View.GONE);
            });

        });
    }


    /**
     * Fetches the chat's messages and keeps, for each sender name, the newest message with a
     * usable location, then opens the map fragment with that map.
     */
    private void openLocations() {
        if (joining) return;
        joining = true;

        if (SystemPermissionUtils.checkLocationPermission(getActivity(), true)) {
            BaseFragment.getApi().getMessageApi().getMessageContent(new MessageListRequest(chatType, chatId), (messages, users) -> {
                HashMap<String, Message> messageMap = new HashMap<>();
                // Take an existing entry for a name at 10:00. A message from 09:00 is skipped
                // because the existing one is later. A message from 11:00 replaces it, provided
                // its location is valid. If the stored entry has no time, later messages for that
                // name are skipped.
                for (Message thisMessage : messages) {
                    String name = ChatTextUtils.getUserNameById(thisMessage.getSenderId());
                    if (name.isEmpty()) continue;
                    if (messageMap.containsKey(name)) {
                        Date date = messageMap.get(name).getTime();
                        if (date == null || date.compareTo(thisMessage.getTime()) > 0) {
                            continue;
                        }
                    }
                    // Senders with no resolved name are dropped, as are locations marked invalid
                    // and those with a latitude or longitude of exactly 0.
                    if (!thisMessage.getLocation().isValid() || thisMessage.getLocation().getLatitude() == 0 || thisMessage.getLocation().getLongitude() == 0) {
                        continue;
                    }
                    messageMap.put(name, thisMessage);
                }
                Bundle args = new Bundle();
                // The same map is both put into the arguments under "messagesMap" and passed to
                // the factory.
                args.putSerializable("messagesMap", messageMap);
                replaceFragment(FragmentFactory.createFragment(messageMap, args), true, R.id.container);

                joining = false;
            }, error -> {
                joining = false;
            });
        } else {
            joining = false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Both request codes are handled the same way: openLocations is retried only when the
        // first result is PERMISSION_GRANTED. A denial does nothing.
        switch (requestCode) {
            case 496:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openLocations();
                }
                break;
            case 992:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openLocations();
                }
                break;
        }
    }

    /**
     * Opens TopBarActivity with the target fragment class and a params bundle that uses the same
     * "chatID" and "type" keys that readArguments reads.
     */
    private void openSearch() {
        Bundle arguments = new Bundle();
        arguments.putLong("chatID", chatId);
        arguments.putString("type", chatType.getText());

        Intent i = new Intent(getActivity(), TopBarActivity.class);
        i.putExtra("targetFragment", SearchPagerFragment.class);
        i.putExtra("params", arguments);
        startActivity(i);
    }

    private void openSharedContent() {
        Bundle arguments = new Bundle();
        arguments.putLong("chatID", chatId);
        arguments.putString("type", chatType.getText());

        Intent i = new Intent(getActivity(), TopBarActivity.class);
        i.putExtra("targetFragment", SharedContentFragment.class);
        i.putExtra("params", arguments);
        startActivity(i);
    }

    /**
     * The only check is that the two entries match. The dialog closes as soon as the request
     * starts, and the result goes to SetPasswordListener.
     */
    private void showPasswordDialog() {
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_fragment_password);

        dialog.setTitle(getResources().getString(R.string.frm_new_password));

        final EditText etNewPassword = dialog.findViewById(R.id.et_new_password);
        final EditText etRetryPassword = dialog.findViewById(R.id.et_retry_password);

        final Button saveButton = dialog.findViewById(R.id.bn_save);
        final Button abortButton = dialog.findViewById(R.id.bn_abort);

        abortButton.setOnClickListener((view) -> dialog.dismiss());

        saveButton.setOnClickListener((view) -> {
            String newPassword = etNewPassword.getText().toString();
            String retryPassword = etRetryPassword.getText().toString();

            // check password
            if (!newPassword.equals(retryPassword)) {
                Toast.makeText(getActivity(), getResources().getString(R.string.info_set_password_dont_match), Toast.LENGTH_LONG).show();
                return;
            }

            ChannelActions.changeChannelSettings(new ChannelPasswordParams(chatId, newPassword), new SetPasswordListener(this));

            dialog.dismiss();
        });

        dialog.show();
    }

    private void openChatDetails() {
        Intent i = new Intent(getActivity(), TopBarActivity.class);
        // InviteUsersFragment.newInstance supplies the extras that tell TopBarActivity what to
        // show for this chat.
        i.putExtras(InviteUsersFragment.newInstance(chatInfo.chat));
        startActivity(i);
    }

    private void showRenameDialog() {
        final FragmentActivity activity = getActivity();
        if (activity == null) return;
        final Dialog dialog = new Dialog(activity);

        final int titleId;
        final int descriptionId;
        final int hintId;
        // The default label falls through into the Conversation case, so any type other than
        // Channel gets the conversation texts.
        switch (chatType) {
            case Channel:
                titleId = R.string.title_rename_channel;
                descriptionId = R.string.intro_rename_channel;
                hintId = R.string.etv_rename_channel;
                break;
            default:
            case Conversation:
                titleId = R.string.title_rename_conversation;
                descriptionId = R.string.intro_rename_conversation;
                hintId = R.string.etv_rename_conversation;
                break;
        }
        final View dialogView = getLayoutInflater().inflate(R.layout.dialog_fragment_channel_rename, null);
        final TextView tvDescription = dialogView.findViewById(R.id.tv_renmane_description);
        final EditText etNewName = dialogView.findViewById(R.id.et_channel_name);
        dialog.setContentView(dialogView);

        dialog.setTitle(getResources().getString(titleId));
        tvDescription.setText(getResources().getString(descriptionId));
        etNewName.setHint(getResources().getText(hintId));

        final Button saveButton = dialog.findViewById(R.id.bn_save);
        final Button abortButton = dialog.findViewById(R.id.bn_abort);
        // This is the same view as etNewName, because it is looked up by the same id after the
        // content view is set.
        final EditText nameField = dialog.findViewById(R.id.et_channel_name);

        nameField.setText(chatInfo.getChatName());

        abortButton.setOnClickListener((view) -> dialog.dismiss());

        saveButton.setOnClickListener((view) -> {
            // The name is trimmed first, so a name of only spaces counts as empty and shows a
            // field error for 5000 ms.
            String newName = nameField.getText().toString().trim();
            if (newName.isEmpty()) {
                ViewUtils.showFieldError(nameField, R.string.name_empty, 5000L);
                return;
            }
            if (chatType == EntityType.Channel) {
                // The dialog and field are handed to RenameChannelCallback. On the channel path
                // this method does not dismiss the dialog itself.
                ChannelActions.renameChannel(new ChannelRenameParams(chatId, newName), new RenameChannelCallback(this, dialog, nameField));
            } else if (chatType == EntityType.Conversation) {
                ConversationNameRequest request = new ConversationNameRequest(chatId, newName);
                BaseFragment.getApi().getMessageApi().changeConversationName(request,
                        (conversationMessage, users) -> {
                            chatInfo.chat = conversationMessage;
                            UserDataManager.INSTANCE.updateUsers(users);
                            // Only when SocketManager reports no connection is the renamed
                            // conversation written into ChatManager here. While it is connected,
                            // ChatManager is left as it is.
                            if (!SocketManager.isConnected()) {
                                ChatManager.INSTANCE.updateChat(conversationMessage);
                            }

                            ViewUtils.runOnUiThreadSafely(getActivity(), () -> {
                                refreshUi();
                                dialog.dismiss();
                            });
                        },
                        error -> ViewUtils.runOnUiThreadSafely(getActivity(), () -> ViewUtils.showFieldErrorText(nameField, ServerMessageTranslator.translateError(error), 5000L)));
            }
        });

        dialog.show();
    }


    void openUserProfile(User user) {
        Intent intent = new Intent(getActivity(), TopBarActivity.class);
        intent.putExtras(ContactFragment.newInstance(user));
        startActivity(intent);
    }

    void chooseMembers(long[] idArray) {
        // The chosen user ids go to ChatCreator, and the outcome is handled by
        // ChatCreationCallback, which holds this fragment.
        new ChatCreator().createChat(idArray, new ChatCreationCallback(this));
    }

    void openTopBar(Bundle additionalKeys) {
        Intent i = new Intent(getActivity(), TopBarActivity.class);
        i.putExtras(additionalKeys);
        startActivity(i);
    }


    /**
     * In all three confirm dialogs, the action sits on the negative button and cancelling on the
     * neutral one. Of the three, only demote shows the spinner before its request.
     */
    void confirmRevokeMember(final long id) {
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setTitle(getResources().getString(R.string.title_revoke_member));
        dialog.setMessage(getResources().getString(R.string.intro_revoke_member));
        dialog.setButton(Dialog.BUTTON_NEGATIVE, getResources().getString(R.string.bn_do_revoke_member), (dialog1, which) -> ChannelActions.removeUser(new ChannelMemberParams(chatId, id), new RemoveUserCallback(this, id)));
        dialog.setButton(Dialog.BUTTON_NEUTRAL, getResources().getString(R.string.bn_not_revoke_member), (dialog1, which) -> {
        });
        dialog.show();
    }

    void confirmPromoteMember(final long id) {
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setTitle(getResources().getString(R.string.title_promote_member));
        dialog.setMessage(getResources().getString(R.string.intro_promote_member));
        dialog.setButton(Dialog.BUTTON_NEGATIVE, getResources().getString(R.string.bn_do_promote_member), (dialog1, which) -> ChannelActions.addModerator(new ChannelMemberParams(chatId, id), new AddModeratorCallback(this, id)));
        dialog.setButton(Dialog.BUTTON_NEUTRAL, getResources().getString(R.string.bn_not_promote_member), (dialog1, which) -> {
        });
        dialog.show();
    }

    void confirmDemoteMember(final long id) {
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        dialog.setTitle(getResources().getString(R.string.title_demote_member));
        dialog.setMessage(getResources().getString(R.string.intro_demote_member));
        dialog.setButton(Dialog.BUTTON_NEGATIVE, getResources().getString(R.string.bn_do_demote_member), (dialog1, which) -> {
            progressBar5.setVisibility(View.VISIBLE);
            ChannelActions.removeModerator(new ChannelMemberParams(chatId, id), new RemoveModeratorCallback(this, id));
        });
        dialog.setButton(Dialog.BUTTON_NEUTRAL, getResources().getString(R.string.bn_not_promote_member), (dialog1, which) -> {
        });
        dialog.show();
    }

    /**
     * Any user update, even one not about this chat's members, reads this chat from ChatManager's
     * cache again so names and avatars refresh.
     */
    @Subscribe
    public void onUsersUpdated(UserDataManager.UsersUpdatedEvent event) {
        BaseChat currentChat = ChatManager.INSTANCE.getChat(chatId, chatType);
        if (currentChat != null) {
            updateChat(currentChat);
        }
    }

    @Subscribe
    public void onChannelUpdated(ChatManager.ChannelUpdatedEvent event) {
        // Matched on id alone, and the same holds for the conversation handler.
        if (event.getChat().getId() == chatId) {
            updateChat(event.getChat());
        }
    }

    @Subscribe
    public void onConversationUpdated(ChatManager.ConversationUpdatedEvent event) {
        if (event.getChat().getId() == chatId) {
            updateChat(event.getChat());
        }
    }

    @Subscribe
    public void onChannelsUpdated(ChatManager.ChannelsUpdatedEventChanges event) {
        ArrayList<BaseChat> channels = new ArrayList<>(event.getChangedChats());
        // contains and indexOf rely on BaseChat equality. The changed instance from the event
        // takes the place of the one held in chatInfo.
        if (channels.contains(this.chatInfo.chat)) {
            updateChat(channels.get(channels.indexOf(chatInfo.chat)));
        }
    }

    @Subscribe
    public void onConversationsUpdated(ChatManager.ConversationsUpdatedEventChanges event) {
        ArrayList<BaseChat> conversations = new ArrayList<>(event.getChangedChats());
        if (conversations.contains(this.chatInfo.chat)) {
            updateChat(conversations.get(conversations.indexOf(chatInfo.chat)));
        }
    }

    @Subscribe
    public void onChannelDeleted(ChatManager.ChannelRemovedEvent event) {
        // When this chat is removed, the screen returns to MainActivity, matched on id only.
        if (event.getChatId() == chatId) {
            BaseActivity activity = (BaseActivity) getActivity();
            if (activity != null) {
                activity.startActivityWithFlags(MainActivity.class, true, false);
            }
        }
    }

    @Subscribe
    public void onConversationDeleted(ChatManager.ConversationRemovedEvent event) {
        if (event.getChatId() == chatId) {
            BaseActivity activity = (BaseActivity) getActivity();
            if (activity != null) {
                activity.startActivityWithFlags(MainActivity.class, true, false);
            }
        }
    }

    @Override
    public boolean hasCustomTopBar() {
        return true;
    }

    /**
     * An inner class, so it can use the fragment's getString and getActivity. Most methods
     * dereference chat, so they are valid only once chat is non-null, which is the only case in
     * which the binding is set.
     */
    public class ChatInfoUiModel {

        BaseChat chat;
        long currentUserId;
        boolean isManager;

        public String getChatName() {
            return chat.getName();
        }

        public int conversationOnlyVisibility() {
            return chat.getModelType() == EntityType.Channel ? View.GONE : View.VISIBLE;
        }

        public int channelOnlyVisibility() {
            return chat.getModelType() == EntityType.Channel ? View.VISIBLE : View.GONE;
        }

        public int nonCompanyChannelVisibility() {
            return chat.getModelType() == EntityType.Channel && ((Channel) chat).getType() != ChannelType.COMPANY ? View.VISIBLE : View.GONE;
        }

        public int managerVisibility() {
            return chat.getModelType() == EntityType.Channel && isManager ? View.VISIBLE : View.GONE;
        }

        /**
         * Shown only for channels where canInvite accepts the negated current user id.
         */
        public int ownerVisibility() {
            return chat.getModelType() == EntityType.Channel && ((Channel) chat).canInvite(-currentUserId) ? View.VISIBLE : View.GONE;
        }

        public int passwordVisibility() {
            return chat.getModelType() == EntityType.Channel && ((Channel) chat).getType() == ChannelType.PASSWORD ? View.VISIBLE : View.GONE;
        }

        public int hiddenVisibility() {
            return View.GONE;
        }

        public int channelMenuVisibility() {
            return chat.getModelType() == EntityType.Channel ? View.VISIBLE : View.GONE;
        }

        public int conversationHiddenVisibility() {
            return chat.getModelType() == EntityType.Channel ? View.VISIBLE : View.GONE;
        }

        /**
         * For example, a channel shows the leave row only to a manager, and a conversation shows
         * it only when hasMultipleMembers is true. Other entity types never show it.
         */
        public int leaveVisibility() {
            switch (chat.getModelType()) {
                case Channel:
                    return isManager ? View.VISIBLE : View.GONE;
                case Conversation:
                    return chat.hasMultipleMembers() ? View.VISIBLE : View.GONE;
                default:
                    return View.GONE;
            }
        }

        /**
         * This check and isFeatureEnabledForInvite both come from
         * PermissionChecks.hasManagedChannels.
         */
        public boolean isFeatureEnabled() {
            return PermissionChecks.hasManagedChannels();
        }

        public String getWriteAccessLabel() {
            if (chat instanceof Channel) {
                // Any level other than ALL, such as SELECTED or MANAGER, shows "only manager".
                // Chats that are not channels get an empty string.
                return getString(((Channel) chat).getWritable() == PermissionLevel.ALL ? R.string.all_members : R.string.only_manager);
            }
            return "";
        }

        public int companyChannelVisibility() {
            return chat.getModelType() == EntityType.Channel && ((Channel) chat).getType() != ChannelType.COMPANY ? View.VISIBLE : View.GONE;
        }

        public boolean isFeatureEnabledForInvite() {
            return PermissionChecks.hasManagedChannels();
        }

        public String getInviteAccessLabel() {
            if (chat instanceof Channel) {
                return getString(((Channel) chat).getInviteable() == PermissionLevel.ALL ? R.string.all_members : R.string.only_manager);
            }
            return "";
        }


        /**
         * mutate keeps the tint from affecting other users of the same drawable resource. The
         * method returns null for chats without a password or when the drawable cannot be loaded.
         */
        public Drawable getKeyIcon() {
            if (chat instanceof Channel && ((Channel) chat).isPassword()) {
                Drawable lock = AppCompatResources.getDrawable(getActivity(), R.drawable.ic_outline_vpn_key_24px);
                if (lock != null) {
                    lock.mutate();
                    lock.setColorFilter(ContextCompat.getColor(getActivity(), R.color.state_warn),
                            PorterDuff.Mode.SRC_IN);
                    return lock;
                }
            }
            return null;
        }

        public boolean isMuted() {
            return chat.isMuted();
        }

        /**
         * Returns null when the chat is not muted. Otherwise it formats getMutedUntil with the app
         * context into the label.
         */
        public String getMuteLabel() {
            if (chat.isMuted()) {
                Date dateTime = chat.getMutedUntil();
                String dateString = DateUtils.formatDateTime(App.getAppContext(), dateTime);
                return getString(R.string.info_mute_disabled, dateString);
            }
            return null;
        }

        /**
         * Encryption takes priority. Otherwise a channel with a password shows the password label,
         * and everything else shows unencrypted.
         */
        public String getEncryptionLabel() {
            int labelId = R.string.chat_unencrypted;
            if (chat.isEncrypted()) {
                labelId = R.string.chat_encrypted;
            } else {
                if (chat instanceof Channel) {
                    labelId = ((Channel) chat).isPassword() ? R.string.password_protected : R.string.chat_unencrypted;
                }
            }
            return getActivity().getString(labelId);
        }
    }

}
