/*
 * Shared base for a screen that shows one chat. It reads the chat from the fragment arguments,
 * builds the toolbar header (title, avatar, and either online state or member count), and
 * registers the chat as current in ChatManager while the screen is shown. The order of calls
 * matters. onStart subscribes to four event buses and onStop unsubscribes; onInitialized runs
 * setupViews, setupListeners, the header and onChatLoaded, and onPostInit then starts the server
 * fetch. Subclasses supply the views, the send-panel hiding and the event handlers, and the
 * options menu offers info, mute, favorite, and leave or archive.
 */
package de.weldetia.stashcat.channel.details;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.google.common.eventbus.Subscribe;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.actionmode.MessageActionController;
import de.weldetia.stashcat.actions.SimpleRequests;
import de.weldetia.stashcat.activities.TopBarActivity;
import de.weldetia.stashcat.adapter.SelectableListAdapter;
import de.weldetia.stashcat.viewholders.BaseViewHolder;
import de.weldetia.stashcat.files.ApiProvider;
import de.weldetia.stashcat.fragments.ViewInitFragment;
import de.weldetia.stashcat.chat.ChatManager;
import de.weldetia.stashcat.chat.MessageManager;
import de.weldetia.stashcat.chat.UserDataManager;
import de.weldetia.stashcat.callbacks.BackPressListener;
import de.weldetia.stashcat.customs.RoundedImageView;
import de.weldetia.stashcat.customs.UnreadBadgeEventPublisher;
import de.weldetia.stashcat.customs.gifview.EditTextFileSupport;
import de.weldetia.stashcat.dialog.MembershipDialogs;
import de.weldetia.stashcat.dialog.MuteChooserDialog;
import de.weldetia.stashcat.customs.image.AvatarLoader;
import de.weldetia.stashcat.files.KeyboardWatcher;
import de.weldetia.stashcat.files.ViewUtils;
import de.weldetia.stashcat.media.TargetImageProperties;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.messaging.ChatEncryptionSetup;
import de.weldetia.stashcat.messaging.MessageComposer;
import de.weldetia.stashcat.other.NotiService;
import de.weldetia.stashcat.other.SendService;
import de.weldetia.stashcat.other.SocketManager;
import de.weldetia.stashcat_api.model.base.BaseChat;
import de.weldetia.stashcat_api.model.base.ChangeableBaseModel;
import de.weldetia.stashcat_api.model.channel.Channel;
import de.weldetia.stashcat_api.model.enums.EntityType;
import de.weldetia.stashcat_api.model.messages.Conversation;
import de.weldetia.stashcat_api.model.user.User;
import de.weldetia.stashcat_api.request.conversation.ConversationIdRequest;
import de.weldetia.stashcat_api.request.conversation.FavoriteRequest;
import de.jalvirio.stashcat.stashlog.StashLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public abstract class BaseChatFragment<T extends ChangeableBaseModel<T>, ViewHolder extends BaseViewHolder<T>, AdapterType extends SelectableListAdapter<T, ViewHolder>>
        extends ViewInitFragment implements BackPressListener {

    /**
     * Every subclass logs under ChatFragment's simple name, because this value is fixed here and
     * not taken from getClass().
     */
    String logTag = ChatFragment.class.getSimpleName();

    /**
     * Menu item ids. The int valueOf looks an item id up in the map built by the static block and
     * returns null for any id not listed. Home uses the platform's home id, so the up button is
     * handled in the same switch as the other items.
     */
    protected enum OptionsMenuItem {
        ChatInfo(1),
        Mute(2),
        SetFavorite(3),
        Leave(4),
        Archive(5),
        Files(6),
        Messages(7),
        Home(android.R.id.home);

        /**
         * Filled once when the class is initialized. Two constants with the same value would leave
         * only the later one reachable.
         */
        private static Map<Integer, OptionsMenuItem> map = new HashMap<>();

        static {
            for (OptionsMenuItem type : OptionsMenuItem.values()) {
                map.put(type.getValue(), type);
            }
        }

        private int numVal;

        OptionsMenuItem(int numVal) {
            this.numVal = numVal;
        }

        /**
         * This overloads the enum's generated valueOf(String) by its int parameter and never
         * throws for an unknown id. onOptionsItemSelected relies on the null it returns instead.
         */
        public static OptionsMenuItem valueOf(int type) {
            return map.get(type);
        }

        public int getValue() {
            return numVal;
        }
    }

    protected AdapterType adapter;
    protected LinearLayoutManager layoutManager;
    protected MessageComposer messageSender;
    protected MessageActionController activeRequest;


    protected BaseChat chat;

    /**
     * The holders exist from construction, but their views stay null until they are bound.
     * initToolbar binds subtitle and avatar, so code run before that must check for null, as
     * onStop does for the avatar.
     */
    protected BaseChatFragment<T, ViewHolder, AdapterType>.ChatHolder chatHolder = new ChatHolder();

    protected BaseChatFragment<T, ViewHolder, AdapterType>.SendHolder sendHolder = new SendHolder();

    /**
     * Set to true just before the info screen replaces this one, and reset to false in onResume.
     */
    protected boolean returningFromInfo = false;

    /**
     * Only the presence of the "matchedMessage" argument key is recorded, not its value.
     */
    protected boolean hasMatchedMessage = false;


    @Override
    public void onResume() {
        super.onResume();
        // Nothing is done if readArguments never set a chat.
        if (chat != null) {
            long chatId = chat.getId();
            EntityType chatType = chat.getModelType();

            // Marks this chat as the one on screen. onStop clears the mark only if it still points
            // here.
            ChatManager.INSTANCE.setCurrentChatId(chatId, chatType);

            StashLogger.debug(logTag, "onResume");
            UnreadBadgeEventPublisher.INSTANCE.postUnread();
            returningFromInfo = false;
            App.profileFlag = false;
            // profileFlag is cleared here and set again in onActivityResult.
            App.syncFlag = true;

            BaseChat updatedChat = ChatManager.INSTANCE.getChat(chatId, chatType);

            // The cached chat replaces the local one only when isChanged reports a difference. A
            // missing cache entry keeps the current object.
            if (updatedChat != null && updatedChat.isChanged(chat)) {
                chat = updatedChat;
            }

            updateChatHeader();
        }
    }

    /**
     * These positions come from the layout manager, so they are only valid after the list has been
     * attached to it.
     */
    protected int getFirstVisiblePosition() {
        return layoutManager.findFirstVisibleItemPosition();
    }

    protected int getLastVisiblePosition() {
        return layoutManager.findLastVisibleItemPosition();
    }

    /**
     * True only when there are at least two items and position 0 is not the first visible one.
     * Position 0 is where scrollToBottom2 scrolls. For example, 5 items with first visible 3 gives
     * true; 1 item, or first visible 0, gives false.
     */
    protected boolean hasScrollableMessages() {
        return adapter.getItemCount() >= 2L && getFirstVisiblePosition() != 0;
    }

    private void showMemberCount() {
        ArrayList<Long> userIds = chat.getMemberIds();
        // With no member ids the subtitle is left as it is.
        if (userIds.size() > 0) {
            ViewUtils.runOnUiThreadSafely(getActivity(), () -> {
                // Checked again inside the runnable because the fragment can detach between
                // posting and running.
                if (getActivity() != null) {
                    chatHolder.subtitle.setVisibility(View.VISIBLE);
                    chatHolder.subtitle.setText(getResources().getQuantityString(R.plurals.count_members, userIds.size(), userIds.size()));
                }
            });
        }
    }

    protected void updateSubtitle() {
        if (getActivity() == null) {
            return;
        }
        // A one-to-one conversation shows the first resolved user's online state. Groups, channels
        // and other types show the member count.
        if (chat.getModelType() == EntityType.Conversation && !chat.hasMultipleMembers()) {
            ArrayList<Long> userIds = chat.getMemberIds();
            // Users are looked up on the calling thread, and only the text change is posted to the
            // UI thread. A null or empty result leaves the subtitle unchanged.
            ArrayList<User> users = UserDataManager.INSTANCE.getUsersFromArray(userIds);
            ViewUtils.runOnUiThreadSafely(getActivity(), () -> {
                if (getActivity() != null && users != null && users.size() > 0) {
                    chatHolder.subtitle.setText(getString(users.get(0).isOnline() ? R.string.online : R.string.offline));
                }
            });
        } else {
            showMemberCount();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // The listener gets true when the keyboard becomes visible, and the list then jumps to
            // the newest end. No listener is added if the fragment has no activity yet.
            KeyboardWatcher.addListener(activity, keyboardHeight -> {
                if (keyboardHeight) {
                    StashLogger.info(logTag, "keyboardVisible --> scrollToBottom()");
                    scrollToBottom2();
                }
            });
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Registered from onStart to onStop so the @Subscribe handlers below only receive events
        // while the screen is started. Each register here has a matching unregister in onStop.
        SocketManager.eventBus.register(this);
        NotiService.eventBus.register(this);
        UnreadBadgeEventPublisher.eventBus.register(this);
        ChatManager.getEventBus().register(this);
    }

    @Override
    public void onPause() {
        if (chat != null) {
            // MessageManager is told the chat is finished, and an open action mode is closed
            // before the fragment pauses.
            MessageManager.INSTANCE.finishChat(chat);

            if (activeRequest != null) {
                activeRequest.finishActionMode();
            }
        }
        super.onPause();
    }


    @Override
    public void onStop() {
        super.onStop();
        if (chat != null) {
            EntityType currentChatType = ChatManager.INSTANCE.getCurrentChatType();
            long currentChatId = ChatManager.INSTANCE.getCurrentChatId();
            // The current-chat mark is cleared only if it still names this chat. A chat opened in
            // the meantime that already set itself as current is not reset to none.
            if (currentChatType == chat.getModelType() && currentChatId == chat.getId()) {
                ChatManager.INSTANCE.setCurrentChatId(-1, EntityType.NONE);
            }
        }
        SocketManager.eventBus.unregister(this);
        NotiService.eventBus.unregister(this);
        UnreadBadgeEventPublisher.eventBus.unregister(this);
        ChatManager.getEventBus().unregister(this);

        // The avatar is null if initToolbar never ran.
        if (chatHolder.avatar != null) {
            AvatarLoader.clear(chatHolder.avatar);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        ActionBar toolbar = null;
        // The hosting activity must be a TopBarActivity, otherwise this cast throws.
        TopBarActivity activity = (TopBarActivity) getActivity();
        if (activity != null) {
            toolbar = activity.getSupportActionBar();
        }

        if (toolbar != null) {
            // The header view is inflated without a parent and handed to the action bar.
            // initToolbar later reads it back through getCustomView.
            View headerView = inflater.inflate(R.layout.custom_actionbar_imageview, null);
            toolbar.setCustomView(headerView);
        }

        return inflater.inflate(R.layout.fragment_chat, container, false);
    }


    @Override
    protected void onInitialized(Bundle savedInstanceState) {
        // Views and listeners are set up first so that the header and onChatLoaded find them
        // bound. chat must already be set by readArguments.
        setupViews();
        setupListeners();

        updateChatHeader();

        long chatId = chat.getId();
        EntityType chatType = chat.getModelType();

        ChatManager.INSTANCE.setCurrentChatId(chatId, chatType);

        onChatLoaded();
    }
    /**
     * Called from onInitialized and also passed as the completion callback to ChatEncryptionSetup
     * in fetchChatFromServer, so implementations should tolerate being called more than once.
     */
    protected abstract void onChatLoaded();

    protected abstract void setupViews();

    protected void setupListeners() {
    }

    @Override
    protected void readArguments(Bundle bundle) {
        // The "chat" argument must hold a BaseChat; any other type makes the cast throw.
        chat = (BaseChat) bundle.get("chat");
        hasMatchedMessage = bundle.containsKey("matchedMessage");
    }



    /**
     * Also called by isBackAllowed when the upload menu is open.
     */
    protected abstract void hideSendPanel();

    @Override
    protected void initToolbar(AppCompatActivity activity) {
        // The standard up arrow is switched off in favour of the home_up view inside the custom
        // header. That view calls goBack2 like the Home menu item does.
        setHasOptionsMenu(true);
        ActionBar settingsToolbar = activity.getSupportActionBar();
        if (settingsToolbar == null)
            return;

        settingsToolbar.setDisplayHomeAsUpEnabled(false);
        settingsToolbar.setHomeAsUpIndicator(null);
        settingsToolbar.setDisplayShowCustomEnabled(true);

        View abView = settingsToolbar.getCustomView();
        // Relies on the custom view set in onCreateView; without it getCustomView returns null and
        // these lookups fail.
        chatHolder.subtitle = (TextView) settingsToolbar.getCustomView().findViewById(R.id.ab_subtitle);
        chatHolder.avatar = (RoundedImageView) settingsToolbar.getCustomView().findViewById(R.id.iv_avatar);
        chatHolder.avatar.setOnClickListener(v -> openChatInfo());

        // Both the avatar and the whole title area open the chat info screen.
        abView.findViewById(R.id.ll_click_area).setOnClickListener(v -> openChatInfo());
        RelativeLayout homeUpWrapper = (RelativeLayout) settingsToolbar.getCustomView().findViewById(R.id.home_up);
        homeUpWrapper.setVisibility(View.VISIBLE);
        homeUpWrapper.setOnClickListener(v -> goBack2());
    }

    @Override
    protected void onPostInit() {
        // The server fetch starts only after initialization, so onChatLoaded may already have run
        // once with the local data.
        fetchData();
    }


    protected void updateChatHeader() {
        // The casts rely on getModelType matching the chat's actual class.
        switch (chat.getModelType()) {
            case Channel:
                setHeaderForChannel((Channel) chat);
                break;
            case Conversation:
                setHeaderForConversation((Conversation) chat);
                break;
            default:
                setHeaderForChat(chat);
                break;
        }
    }

    protected void setHeaderForChat(BaseChat chat) {
        ActionBar actionBar = null;
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        if (activity != null) {
            actionBar = activity.getSupportActionBar();
        }
        if (actionBar != null) {
            View abView = actionBar.getCustomView();
            TextView title = (TextView) abView.findViewById(R.id.ab_title);
            // The title is set both on the action bar and on the custom header's title view,
            // because the custom view is the one displayed.
            actionBar.setTitle(chat.getName());
            title.setText(chat.getName());
        }
    }

    protected void setHeaderForChannel(Channel chat) {
        setHeaderForChat(chat);
        showMemberCount();
        // Channels always show the hash vector icon as their avatar.
        VectorDrawableCompat avatarImg = VectorDrawableCompat.create(getResources(),
                R.drawable.ic_hash_smaller, null);
        chatHolder.avatar.setImageDrawable(avatarImg);
    }

    protected void setHeaderForConversation(Conversation chat) {
        setHeaderForChat(chat);
        ArrayList<Long> userIds = chat.getMemberIds();
        int mc = userIds.size();

        // This checks the field chat, which updateChatHeader passes in as the parameter. Groups
        // get the forum icon.
        if (this.chat.hasMultipleMembers()) {
            chatHolder.avatar.setImageResource(R.drawable.ic_forum_small);
        } else {
            // Exactly one member id loads that user's avatar. For example, member ids [42] on a
            // non-group conversation load user 42, and a missing user leaves the placeholder and
            // shows "offline". Zero or several ids on a non-group show the person icon instead.
            if (mc == 1) {
                User u = UserDataManager.INSTANCE.getUser(userIds.get(0));
                TargetImageProperties.TargetImagePropertiesBuilder builder = new TargetImageProperties.TargetImagePropertiesBuilder(chatHolder.avatar);
                builder.placeholder(R.drawable.ic_chat_small);
                // Skips the image load if the activity is gone or finishing by the time the load
                // starts.
                builder.beforeLoadCheck(() -> getActivity() != null && !getActivity().isFinishing());
                AvatarLoader.loadAvatar(builder.build(), u, false);
                chatHolder.subtitle.setText(getString(u != null && u.isOnline() ? R.string.online : R.string.offline));
                chatHolder.subtitle.setVisibility(View.VISIBLE);
            } else {
                chatHolder.avatar.setImageResource(R.drawable.ic_person_48dp);
            }
        }
    }

    protected void fetchData() {
        fetchChatFromServer();
    }

    protected void fetchChatFromServer() {
        // ChatEncryptionSetup is constructed on the shared AsyncTask pool, off the UI thread, with
        // onChatLoaded as its callback.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> new ChatEncryptionSetup(chat, this::onChatLoaded));
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is rebuilt from scratch each time. After refreshOptionsMenu, the mute and
        // favorite labels therefore reflect the current chat state.
        menu.clear();

        menu.add(Menu.NONE, OptionsMenuItem.ChatInfo.getValue(), Menu.NONE,
                getResources().getString(R.string.title_info));

        menu.add(Menu.NONE, OptionsMenuItem.Mute.getValue(), Menu.NONE,
                getResources().getString(chat.isMuted() ? R.string.nav_item_mute_on : R.string.nav_item_mute_off));

        menu.add(Menu.NONE, OptionsMenuItem.SetFavorite.getValue(), Menu.NONE,
                getResources().getString(chat.isFavorite() ? R.string.nav_item_remove_set_favorite : R.string.nav_item_set_favorite));
        // Channels offer Leave and every other type offers Archive, never both.
        if (chat.getModelType() == EntityType.Channel) {
            menu.add(Menu.NONE, OptionsMenuItem.Leave.getValue(), Menu.NONE,
                    getResources().getString(R.string.nav_item_leave));
        } else {
            menu.add(Menu.NONE, OptionsMenuItem.Archive.getValue(), Menu.NONE,
                    getResources().getString(R.string.nav_item_archive));
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        OptionsMenuItem menuItem = OptionsMenuItem.valueOf(item.getItemId());
        // Ids that are not in OptionsMenuItem go to the default handling.
        if (menuItem == null) {
            return super.onOptionsItemSelected(item);
        }
        switch (menuItem) {
            case Home:
                goBack2();
                return true;
            case ChatInfo:
                openChatInfo();
                return true;
            case Mute:
                // The chooser hands back the updated chat, which replaces the local one before the
                // menu is rebuilt with the new mute label.
                MuteChooserDialog.showChooser(chat, c -> {
                    chat = c;
                    refreshOptionsMenu();
                }, getContext());
                return true;
            case SetFavorite:
                // Requests the opposite of the current favorite state; the menu label changes only
                // after the server confirms.
                setFavorite(!chat.isFavorite());
                return true;
            case Leave:
                leaveChannel();
                return true;
            case Archive:
                archiveChat();
                return true;
            case Messages:
                replaceFragment(ChatFragment.newInstance(chat), false, R.id.container);
                return true;
            case Files:
                replaceFragment(ChatFilesFragment.newInstance(chat), false, R.id.container);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


    protected void refreshOptionsMenu() {
        // Runs on the UI thread because setFavorite calls this from an API callback. Invalidating
        // the menu makes onCreateOptionsMenu run again.
        ViewUtils.runOnUiThreadSafely(getActivity(), () -> {
            Activity activity = getActivity();
            if (activity != null) {
                activity.invalidateOptionsMenu();
            }
        });
    }

    protected void scrollToBottom2() {
        scrollToPosition(0);
    }

    protected void handleScrollPosition(boolean isScrolled, int displayPosition) {
        StashLogger.info(logTag, "isScrolled: %b", isScrolled);
        StashLogger.info(logTag, "displayPosition: %d", displayPosition);
        // If the user was at the newest end, the list jumps back there. Otherwise it keeps near
        // the previous first visible item, for example position 7 becomes 8.
        if (!isScrolled) {
            scrollToBottom2();
        } else {
            scrollToPosition(displayPosition + 1);
        }
    }

    protected void scrollToPosition(int position) {
        // Skipped while detached or before the message list view is bound.
        if (getActivity() != null && chatHolder.messagesList != null) {
            ViewUtils.runOnUiThreadSafely(getActivity(), () -> {
                chatHolder.messagesList.scrollToPosition(position);
            });
        }
    }


    /**
     * Subclasses implement these handlers. The buses deliver to them only between the register
     * calls in onStart and the unregister calls in onStop.
     */
    @Subscribe
    public abstract void handleBadgeOnHomeUp(UnreadBadgeEventPublisher.UnreadChangedForBadgeEvent event);

    @Subscribe
    public abstract void onChatUpdated(ChatManager.ChatUpdatedEvent event);

    @Subscribe
    public abstract void onFinishLoading(MessageManager.FinishLoadingEvent event);

    @Subscribe
    public abstract void onStartLoading(MessageManager.StartLoadingEvent event);

    @Subscribe
    public abstract void onSent(SendService.SentEvent event);

    @Subscribe
    public abstract void onOpenChatByNotification(NotiService.ChatPushClickedEvent event);

    @Subscribe
    public abstract void onChatsUpdated(ChatManager.ChatsUpdatedEventChanges event);


    protected void leaveChannel() {
        setProgressVisible(true);
        // The progress indicator is hidden whatever the result. Only a successful leave also
        // navigates back, on the UI thread.
        MembershipDialogs.showLeaveChannelDialog(getContext(), chat.getId(), success -> {
            if (success) {
                StashLogger.info(logTag, "Channel erfolgreich verlassen");
                ViewUtils.runOnUiThreadSafely(getActivity(), this::goBack2);
            }
            setProgressVisible(false);
        });
    }

    protected void setFavorite(boolean fav) {
        // Only the id that matches the chat type is filled and the other stays -1. For example,
        // channel 12 gives FavoriteRequest(12, -1, fav), and a conversation 12 gives (-1, 12,
        // fav).
        long channelId = -1L;
        long convoId = -1L;

        if (chat.getModelType() == EntityType.Channel) {
            channelId = chat.getId();
        } else if (chat.getModelType() == EntityType.Conversation) {
            convoId = chat.getId();
        }
        FavoriteRequest fReq = new FavoriteRequest(channelId, convoId, fav);

        ApiProvider.getApi().getMessageApi().setFavorite(fReq,
                response -> {
                    // A copy from ChatManager is changed and passed to updateChat rather than
                    // editing the local chat. The local copy is picked up through onResume or
                    // update events. If the chat is not cached, only the menu is refreshed.
                    BaseChat ch = ChatManager.INSTANCE.getChatCopy(this.chat.getId(), this.chat.getModelType());
                    if (ch != null) {
                        ch.setFavorite(fav);
                        ChatManager.INSTANCE.updateChat(ch);
                    }
                    refreshOptionsMenu();
                }, apiError -> {
                    // On failure only a toast is shown; neither the chat nor the menu changes.
                    ViewUtils.runOnUiThreadSafely(getActivity(), () -> Toast.makeText(getContext(), R.string.error_occurred, Toast.LENGTH_SHORT).show());
                });
    }

    protected void archiveChat() {
        setProgressVisible(true);
        // The progress indicator is shown here, and the outcome goes to ArchiveChatListener, which
        // receives this fragment.
        SimpleRequests.removeAllRequests(new ConversationIdRequest(chat.getId()), new ArchiveChatListener(this));
    }

    protected void openChatInfo() {
        ChatInfoFragment chatInfoFragment = new ChatInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("chatID", chat.getId());
        // The info screen receives the id under "chatID" and the type as its text form, and must
        // read the same keys.
        bundle.putString("type", chat.getModelType().getText());
        chatInfoFragment.setArguments(bundle);
        returningFromInfo = true;
        replaceFragment(chatInfoFragment, true, R.id.container);
    }

    protected void goBack2() {
        Activity activity = getActivity();
        if (activity != null) {
            // Delegates to the activity's back handling. It does nothing when the fragment is
            // detached.
            activity.onBackPressed();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Set on every result regardless of code, and cleared again in onResume.
        App.profileFlag = true;
    }


    /**
     * With the upload menu open, back closes the menu and is consumed instead of leaving the
     * screen.
     */
    @Override
    public boolean isBackAllowed() {
        if (sendHolder.uploadMenu != null && sendHolder.uploadMenu.getVisibility() == View.VISIBLE) {
            hideSendPanel();
            return false;
        } else {
            return super.isBackAllowed();
        }
    }

    /**
     * Views for the chat area and the toolbar header. Fields stay null until they are bound.
     */
    protected class ChatHolder {

        protected TextView dateChip;

        protected RecyclerView messagesList;

        protected FloatingActionButton scrollBottomButton;

        protected FrameLayout typingContainer;

        protected TextView typingText;

        protected TextView subtitle;

        protected RoundedImageView avatar;
    }

    /**
     * Views for the input and attachment panel. uploadMenu's visibility decides whether back
     * closes the panel.
     */
    protected class SendHolder {

        protected LinearLayout inputArea;

        protected EditTextFileSupport messageInput;

        protected FrameLayout uploadMenu;

        protected ImageButton sendButton;

        protected ImageButton attachButton;

        protected LinearLayout useCameraButton;

        protected LinearLayout selectFileButton;

        protected LinearLayout useLocationButton;

        protected LinearLayout useVideoButton;

        protected LinearLayout useAudioButton;

    }
}
