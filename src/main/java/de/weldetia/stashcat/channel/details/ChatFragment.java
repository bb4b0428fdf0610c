/*
 * Hosts the message view of a single conversation or channel, and the toolbar, input panel and
 * upload menu around it. Messages come from MessageManager. The list first fills from the
 * database, or around a matched search hit, then grows through @Subscribe handlers on the
 * SendService and MessageManager buses, which are registered only between onStart and onStop. The
 * adapter keeps the newest message at position 0, so older pages are fetched as the last visible
 * position nears the end. Typing notices from other users are kept as per-user timestamps in
 * typingTimestamps, and the Handler created in onInitialized drives the typing indicator.
 */
package de.weldetia.stashcat.channel.details;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.eventbus.Subscribe;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.actionmode.MessageActionController;
import de.weldetia.stashcat.activities.BaseActivity;
import de.weldetia.stashcat.activities.TopBarActivity;
import de.weldetia.stashcat.adapters.ChatAdapter;
import de.weldetia.stashcat.adapter.SelectableListAdapter;
import de.weldetia.stashcat.viewholders.BaseViewHolder;
import de.weldetia.stashcat_api.endpoints.ApiClient;
import de.weldetia.stashcat.chat.ChatManager;
import de.weldetia.stashcat.chat.DataHolder;
import de.weldetia.stashcat.chat.MessageManager;
import de.weldetia.stashcat.messaging.MessageComposer;
import de.weldetia.stashcat.customs.UnreadBadgeEventPublisher;
import de.weldetia.stashcat.customs.views.ItemSpacingDecoration;
import de.weldetia.stashcat.files.ChatTextUtils;
import de.weldetia.stashcat.files.ComponentUtils;
import de.weldetia.stashcat.files.DateUtils;
import de.weldetia.stashcat.files.FileUploader;
import de.weldetia.stashcat.files.SystemPermissionUtils;
import de.weldetia.stashcat.files.ViewUtils;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.callbacks.ActivityState;
import de.weldetia.stashcat.callbacks.BackPressListener;
import de.weldetia.stashcat.other.NotiService;
import de.weldetia.stashcat.other.SendService;
import de.weldetia.stashcat.events.SocketEvents;
import de.weldetia.stashcat_api.model.base.BaseChat;
import de.weldetia.stashcat_api.model.channel.Channel;
import de.weldetia.stashcat_api.model.enums.EntityType;
import de.weldetia.stashcat_api.model.enums.ScopeType;
import de.weldetia.stashcat_api.model.messages.Conversation;
import de.weldetia.stashcat_api.model.messages.Message;
import de.jalvirio.stashcat.stashlog.StashLogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Erzeugt einen Chat Teil der Activity
 */
@SuppressLint("UseSparseArrays")
public class ChatFragment extends BaseChatFragment<Message, BaseViewHolder<Message>, ChatAdapter> implements BackPressListener {

    /**
     * Log tag used by the StashLogger calls in this class.
     */
    String tag = ChatFragment.class.getSimpleName();
    /**
     * Created in onInitialized; onUserStartedTyping posts to it, so typing events assume
     * initialization has already run.
     */
    Handler handler;
    boolean loaded = false;
    /**
     * Maps the user id of each active typist to the System.currentTimeMillis() of their latest
     * typing event; removeStaleTyping drops entries older than five seconds.
     */
    final Map<Long, Long> typingTimestamps = new HashMap<>();
    /**
     * Zeigt, ob das typing-Feld, derzeit eingeblendet ist
     */
    boolean typingShown;
    /**
     * Created lazily by getHideTypingRunnable and reused, so onPause can remove exactly the
     * instance that was posted.
     */
    private Runnable hideTypingRunnable;

    /**
     * Id of the message to highlight after a jump; -1 means no jump target.
     */
    private long jumpMessageId = -1L;
    /**
     * Filter text passed to the adapter; it stays empty unless the arguments carry "searchString".
     */
    private String searchString = "";
    /**
     * Guards loadOlderMessages so that only one older-page request is started while this flag is
     * true.
     */
    boolean loadingOlder = false;
    /**
     * Set by emitTyping to the time of the latest typing notice sent through the socket.
     */
    long lastEmitTime;
    View.OnClickListener uploadMenuClickListener;

    public ChatFragment() {
        // handles the entries of the upload menu and the attach button
        uploadMenuClickListener = view -> {
            // Clicks that arrive while detached still reach hideSendPanel below, which itself does
            // nothing without an activity.
            if (getActivity() != null) {
                // Each menu entry is matched by view identity; the attach button matches no
                // branch, so clicking it only reaches the toggle below.
                if (view == sendHolder.useCameraButton) {
                    ComponentUtils.recordUpload((BaseActivity) getActivity());
                } else if (view == sendHolder.selectFileButton) {
                    ComponentUtils.pickFileForUpload(getActivity());
                } else if (view == sendHolder.useLocationButton) {
                    ComponentUtils.startLocationSend(getActivity());
                } else if (view == sendHolder.useVideoButton) {
                    ComponentUtils.recordVideo(getActivity());
                } else if (view == sendHolder.useAudioButton) {
                    ComponentUtils.recordAudio(getActivity());
                }
            }
            // hideSendPanel toggles the menu: the attach button opens a collapsed menu, and
            // choosing an entry runs its action and then collapses the open menu.
            hideSendPanel();
        };
    }

    /**
     * All factories go through here so the chat always arrives as fragment arguments rather than
     * constructor state.
     */
    private static ChatFragment create(Bundle arguments) {
        ChatFragment fragment = new ChatFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    public static ChatFragment newInstance(BaseChat chat) {
        final Bundle args = new Bundle();
        args.putParcelable("chat", chat);
        return create(args);
    }

    /**
     * Builds the nested form used to launch this fragment in a host activity: the fragment class
     * under "targetFragment" and the chat bundle under "params".
     */
    public static Bundle buildArguments(BaseChat chat) {
        final Bundle chatParams = new Bundle();
        chatParams.putParcelable("chat", chat);

        final Bundle args = new Bundle();
        args.putSerializable("targetFragment", ChatFragment.class);
        args.putBundle("params", chatParams);
        return args;
    }

    public static void openMatchedMessage(final BaseActivity activity, final Message message, final String query) {
        // The chat is resolved asynchronously by target id and type; if no chat is found, nothing
        // is opened.
        ChatManager.INSTANCE.getChat(message.getTargetId(), message.getTargetType(), chat -> {
            if (chat != null) {
                startMatchedChat(activity, chat, message, query);
            }
        });
    }

    /**
     * Opens the chat in matched-message mode: "matchedMessage" makes the fragment jump to that
     * message and highlight it, instead of loading the latest messages.
     */
    private static void startMatchedChat(final BaseActivity activity, final BaseChat chat, final Message message, final String query) {
        final Bundle args = new Bundle();
        args.putParcelable("matchedMessage", message);
        args.putString("searchString", query);

        // Only conversations and channels can be opened; any other model type is silently ignored.
        switch (chat.getModelType()) {
            case Conversation:
            case Channel:
                args.putParcelable("chat", chat);
                startTopBarActivity(activity, args);
                break;
            default:
                break;
        }
    }

    private static void startTopBarActivity(final BaseActivity activity, Bundle arguments) {
        activity.startActivityWithFragment(TopBarActivity.class, ChatFragment.class, arguments);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The new-message check is skipped without a chat, while App.profileFlag is set, in
        // matched-message mode (the list then shows a jump window instead of the newest messages),
        // or once loaded is true.
        if (chat != null && !App.profileFlag && !hasMatchedMessage && !loaded) {
            checkForNewMessages();
        }
    }

    /**
     * Asks MessageManager for messages newer than the newest one shown; results return later as
     * events, not through a return value.
     */
    final void checkForNewMessages() {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            Message lastMessage = null;
            // Position 0 holds the newest message, so its time is the lower bound of the query;
            // with an empty list the chat's last action time is used instead.
            if (adapter.getItemCount() > 0) {
                lastMessage = adapter.getItem(0);
            }

            Date since = lastMessage != null ? lastMessage.getTime() : chat.getLastAction();
            MessageManager.INSTANCE.checkNewMessages(chat, since, null);
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A granted location permission starts the location send right away; every other result is
        // passed to the shared permission handler.
        if (SystemPermissionUtils.handleLocationPermissionResult(requestCode, permissions, grantResults)) {
            ComponentUtils.startLocationSend(getActivity());
        } else {
            SystemPermissionUtils.onRequestPermissionsResult((BaseActivity) getActivity(), requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onChatLoaded() {
        // A matched message takes priority: the list is built around the hit, and the newest
        // messages are not loaded from the database.
        if (getArguments() != null && hasMatchedMessage) {
            jumpToMatchedMessage();
        } else {
            loadMessagesFromDb();
        }
    }

    @Override
    protected void readArguments(Bundle arguments) {
        super.readArguments(arguments);
        // Only overrides the default empty filter when the key is present, so a missing key keeps
        // "" rather than null.
        if (arguments.containsKey("searchString")) {
            searchString = arguments.getString("searchString");
        }
    }

    /**
     * The progress bar shown here is hidden again by the loading events or message updates that
     * follow.
     */
    private void loadMessagesFromDb() {
        // show progress
        setProgressVisible(true);
        // read messages from db
        MessageManager.INSTANCE.loadMessagesFromDB(chat, new InitialMessagesListener(this));

    }

    /**
     * Läd die Mitgliederzahl des Kanals und zeigt diese im Header unter dem Titel an.
     */
    private void updateMemberCount() {
        final List<Long> memberIds = chat.getMemberIds();
        // With no member ids the subtitle is left as it is; with 3 members the plural resource is
        // formatted with quantity 3.
        if (memberIds.size() > 0) {
            ViewUtils.runOnUiThreadSafely(getActivity(), () -> {
                // The activity is checked again inside the posted block, because the fragment may
                // detach before it runs.
                if (getActivity() != null) {
                    chatHolder.subtitle.setVisibility(View.VISIBLE);

                    String text = getResources().getQuantityString(R.plurals.count_members, memberIds.size(), memberIds.size());
                    chatHolder.subtitle.setText(text);
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop limits all @Subscribe handlers to the
        // started state, so UI updates are not delivered to a stopped fragment.
        SendService.eventBus.register(this);
        MessageManager.getEventBus().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        SendService.eventBus.unregister(this);
        MessageManager.getEventBus().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching the adapter lets the RecyclerView drop its references to the adapter and its
        // view holders.
        chatHolder.messagesList.setAdapter(null);
        activeRequest = null;
        messageSender = null;
    }

    @Override
    public void onPause() {
        // Only runs when a typing indicator could have been scheduled; it hides the indicator,
        // cancels the pending runnable and forgets all typists, so a resumed fragment starts with
        // no typing shown.
        if (handler != null && hideTypingRunnable != null) {
            chatHolder.typingContainer.setVisibility(View.GONE);
            handler.removeCallbacks(hideTypingRunnable);
            typingTimestamps.clear();
            typingShown = false;
        }
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The base call runs first; the returned view is the one inflated from the chat layout.
        return inflater.inflate(R.layout.fragment_chat, container, false);
    }

    @Override
    protected void onInitialized(Bundle savedInstanceState) {
        super.onInitialized(savedInstanceState);

        final long chatId = chat.getId();
        final EntityType chatType = chat.getModelType();
        final FragmentActivity activity = getActivity();

        if (activity != null) {
            // The composer is handed sendHolder.messageInput, so initViews must have run before
            // this point; without an activity no composer is created.
            messageSender = new MessageComposer(activity,
                    chatId, chatType,
                    ChatManager.INSTANCE.getEncryptionKey(chatType, chatId),
                    sendHolder.messageInput,
                    new MessageSendListener(this));
        }

        // A Handler created without a Looper binds to the calling thread's looper, here the thread
        // that runs onInitialized.
        handler = new Handler();
    }

    @Override
    protected void initToolbar(AppCompatActivity activity) {
        super.initToolbar(activity);
        // set up custom toolbar
        final androidx.appcompat.app.ActionBar actionBar = activity.getSupportActionBar();
        // Without a support action bar the custom home/up view cannot be configured.
        if (actionBar == null) {
            return;
        }
        RelativeLayout homeIcon = actionBar.getCustomView().findViewById(R.id.home_up);
        homeIcon.setVisibility(View.VISIBLE);

        // In matched-message mode the home icon becomes a close icon, which matches goBack2
        // finishing the activity in that mode.
        if (hasMatchedMessage) {
            ImageView iconIv = actionBar.getCustomView().findViewById(R.id.home_up_icon);
            iconIv.setImageResource(R.drawable.ic_close_white_24px);
        }
    }

    /**
     * @return true wenn das Fragment einen Chat vorliegen hat
     */
    @Override
    protected boolean requiresActivity() {
        return chat != null;
    }

    @Override
    protected void setHeaderForChat(final BaseChat item) {
        super.setHeaderForChat(item);
    }

    /**
     * Aktualisiert ein geändertes Chat-Objekt.
     */
    private void updateChat(final BaseChat chat) {
        this.chat = chat;

        // The header and subtitle are changed on the UI thread because chat update events can
        // arrive from other threads.
        ViewUtils.runOnUiThreadSafely(getActivity(), () -> {
            setHeaderForChat(this.chat);
            // Conversations refresh their subtitle through the base class, channels show their
            // member count, and any other type only gets its header refreshed.
            switch (this.chat.getModelType()) {
                case Conversation:
                    updateSubtitle();
                    break;
                case Channel:
                    updateMemberCount();
                    break;
            }
        });
    }

    @Override
    protected void setHeaderForChannel(final Channel item) {
        super.setHeaderForChannel(item);
        //remove input-area if write-access not sufficient
        long myId = App.getAppComponent().getUserData().getUserId();
        // When canWrite returns false for the value passed here, the whole input area is hidden,
        // so the user cannot compose in this channel.
        if (!item.canWrite(-myId) && this.sendHolder.inputArea != null) {
            this.sendHolder.inputArea.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setHeaderForConversation(final Conversation item) {
        super.setHeaderForConversation(item);
    }

    @Override
    protected void initViews(View v, Context ctx) {
        // find upload menu and sub-buttons
        sendHolder.uploadMenu = v.findViewById(R.id.upload_menu);

        // The upload entries are wired only when the layout has an upload menu; isBackAllowed and
        // hideSendPanel rely on this view.
        if (sendHolder.uploadMenu != null) {
            sendHolder.useCameraButton = v.findViewById(R.id.ll_use_camera);
            sendHolder.useCameraButton.setOnClickListener(uploadMenuClickListener);

            sendHolder.selectFileButton = v.findViewById(R.id.ll_select_file);
            sendHolder.selectFileButton.setOnClickListener(uploadMenuClickListener);

            sendHolder.useLocationButton = v.findViewById(R.id.ll_use_location);
            sendHolder.useLocationButton.setOnClickListener(uploadMenuClickListener);

            sendHolder.useVideoButton = v.findViewById(R.id.ll_use_video);
            sendHolder.useVideoButton.setOnClickListener(uploadMenuClickListener);

            sendHolder.useAudioButton = v.findViewById(R.id.ll_use_audio);
            sendHolder.useAudioButton.setOnClickListener(uploadMenuClickListener);

            sendHolder.inputArea = v.findViewById(R.id.input_area);

            // The location entry is visible only in beta or test builds and gone otherwise.
            boolean isBetaVersion = App.getAppComponent().isBetaVersion() || App.getAppComponent().isTestVersion();
            sendHolder.useLocationButton.setVisibility(isBetaVersion ? View.VISIBLE : View.GONE);
        }

        progressBar = v.findViewById(R.id.progressBar);

        chatHolder.dateChip = v.findViewById(R.id.date_chip);
        // setup chat
        chatHolder.messagesList = (RecyclerView) v.findViewById(R.id.messages);
        chatHolder.messagesList.setHasFixedSize(true);
        // Relies on the RecyclerView in the layout already having a LinearLayoutManager; the cast
        // fails otherwise.
        layoutManager = (LinearLayoutManager) chatHolder.messagesList.getLayoutManager();

        sendHolder.attachButton = v.findViewById(R.id.ib_attach);
        sendHolder.attachButton.setOnClickListener(uploadMenuClickListener);

        sendHolder.sendButton = v.findViewById(R.id.send);
        sendHolder.sendButton.setOnClickListener(view -> messageSender.sendMessage());

        // Sending starts disabled; MessageTextWatcher, attached below, is the listener that can
        // react to input changes.
        setSendEnabled(false);

        sendHolder.messageInput = v.findViewById(R.id.message_input);
        sendHolder.messageInput.addTextChangedListener(new MessageTextWatcher(this));

        chatHolder.typingContainer = v.findViewById(R.id.fl_is_typing);
        chatHolder.typingText = v.findViewById(R.id.tv_typing);

        chatHolder.scrollBottomButton = v.findViewById(R.id.fb_scroll_bottom);
        chatHolder.scrollBottomButton.setOnClickListener(view -> scrollToBottom2());

        // setup content handler for keyboard
        sendHolder.messageInput.setImeContentHandler(new ChatImeListener(this));
    }

    /**
     * Besides disabling the button, it dims its icon: alpha is 255 when enabled and (int) (0.3 *
     * 255) = 76 when disabled.
     */
    void setSendEnabled(boolean enabled) {
        sendHolder.sendButton.setEnabled(enabled);
        sendHolder.sendButton.getDrawable().setAlpha((int) ((enabled ? 1 : 0.3) * 255));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The shared-files entry is offered only for channels.
        if (chat.getModelType() == EntityType.Channel) {
            menu.add(Menu.NONE, OptionsMenuItem.Files.getValue(), Menu.NONE, getResources().getString(R.string.shared_files));
        }
    }

    @Override
    protected void setupViews() {
        // setup adapter for chat-messages list
        adapter = new ChatAdapter(new ArrayList<>(), !chat.hasMultipleMembers());

        // After every item update the date chip and the scroll-to-bottom button are recomputed
        // from the new visible positions.
        adapter.setOnItemUpdatedListener((SelectableListAdapter.OnItemUpdatedListener) () -> {
            updateDateChip();
            updateScrollButton();
        });

        // set filter-string
        adapter.setSearchText(searchString);
        // set item id to highlight
        adapter.setSelectedId(jumpMessageId);

        adapter.setClickListener(new ChatItemClickListener(this));
        chatHolder.messagesList.setAdapter(adapter);
        ((androidx.recyclerview.widget.SimpleItemAnimator) chatHolder.messagesList.getItemAnimator()).setSupportsChangeAnimations(false);

        // add top spacing to separate messages from header
        float headerSpacing = getResources().getDimension(R.dimen.chat_top_spacer);
        ItemSpacingDecoration topSpacingDecoration = new ItemSpacingDecoration(0, (int) headerSpacing, true);

        this.chatHolder.messagesList.addItemDecoration(topSpacingDecoration);

        // add listener for scrolling events
        chatHolder.messagesList.addOnScrollListener(new ChatScrollListener(this));
    }

    /**
     * Position 0 is the newest message, so a first visible position of 4 or more means the user
     * has scrolled at least four messages away from the bottom.
     */
    final void updateScrollButton() {
        if (getFirstVisiblePosition() >= 4) {
            showScrollButton();
        } else {
            hideScrollButton();
        }
    }

    /**
     * The chip shows the day of the oldest message that is still visible; an empty position
     * returns null and leaves the chip as it was.
     */
    final void updateDateChip() {
        int position = getLastVisiblePosition();
        Message item = adapter.getItem(position);
        if (item != null) {
            chatHolder.dateChip.setText(DateUtils.formatDayLabel(chatHolder.dateChip.getContext(), item.getMicroDate()), TextView.BufferType.NORMAL);
            chatHolder.dateChip.setVisibility(View.VISIBLE);
        }
    }

    final void loadOlderMessages() {
        // load more items if scrolled near top
        if (getLastVisiblePosition() > adapter.getItemCount() - 20) {
            if (!loadingOlder) {
                loadingOlder = true;
                MessageManager.INSTANCE.loadOlderMessages(chat, adapter.getItemCount(), 60, new MessageLoadListener(this));
            }
        }
    }

    @Override
    protected void setupListeners() {
        if (getContext() != null) {
            // Without a context no action-mode controller is created, and activeRequest stays as
            // it was.
            activeRequest = new MessageActionController(getContext(), new ChatActionModeListener(this));
        }
    }

    private void jumpToMatchedMessage() {
        // Set again here because onChatKeyChanged can re-run onChatLoaded, which leads back to
        // this method.
        hasMatchedMessage = true;
        Bundle arguments = getArguments();
        if (arguments != null) {
            Message message = arguments.getParcelable("matchedMessage");
            searchString = arguments.getString("searchString");
            jumpMessageId = message.getId();

            // The messages around the hit come back through onMessagesLoadedToJump, which applies
            // jumpMessageId and searchString set just above.
            MessageManager.INSTANCE.jumpToMessage(chat, message);
        }
    }

    @Override
    protected void hideSendPanel() {
        if (getActivity() != null) {
            // Acts as a toggle: a hidden menu is expanded and a visible one is collapsed.
            if (sendHolder.uploadMenu.getVisibility() != View.VISIBLE) {
                ViewUtils.expandView(getActivity(), sendHolder.uploadMenu);
            } else {
                ViewUtils.collapseView(getActivity(), sendHolder.uploadMenu);
            }
        }
    }

    @Override
    protected void goBack2() {
        Activity activity = getActivity();
        if (activity != null) {
            // A matched-message chat was opened as its own screen, so it is closed with finish;
            // otherwise normal back handling runs.
            if (hasMatchedMessage) {
                activity.finish();
            } else {
                activity.onBackPressed();
            }
        }
    }

    /**
     * Läd ein Attachment hoch
     *
     * @param data Inhalt aus der Tastatur
     * @return true falls es dazu kommt, dass ein Upload gestartet wird
     */
    boolean uploadAttachment(final androidx.core.view.inputmethod.InputContentInfoCompat data) {
        // When file import is not allowed, the denial is shown and false tells the keyboard that
        // the content was not accepted.
        if (!App.getAppComponent().isFileImportAllowed()) {
            FileUploader.showFileImportDenied(getActivity(), true);
            return false;
        }

        // The upload scope is derived from the chat's model type, and only the first MIME type of
        // the content description is passed along.
        new FileUploader(getActivity()).uploadUriWithListener(ScopeType.findByMessageType(chat.getModelType()), chat.getId(), data.getContentUri(), data.getLinkUri(), data.getDescription().getMimeType(0), new FileUploadListener(this, data), false, false);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is passed to the shared file handler, with the upload scope and id
        // of this chat.
        ComponentUtils.handleFileActivityResult(getActivity(), requestCode, resultCode, data, 0L, new AttachmentListener(this), ScopeType.findByMessageType(chat.getModelType()), chat.getId());
    }

    @Override
    public boolean isBackAllowed() {
        // An open upload menu absorbs the back press and collapses; only a closed menu lets the
        // base class decide.
        if (sendHolder.uploadMenu != null && sendHolder.uploadMenu.getVisibility() == View.VISIBLE) {
            hideSendPanel();
            return false;
        }
        return super.isBackAllowed();
    }


    /**
     * Updates the currently active typists.
     *
     * @param userID The ID of the user that is currently typing
     */
    private void recordTyping(Long userID) {
        // Only a user who was not yet in the map triggers a text refresh; repeated events from a
        // known typist just move their timestamp forward.
        if (typingTimestamps.containsKey(userID)) {
            //just update timestamp
            typingTimestamps.put(userID, System.currentTimeMillis());
        } else {
            //update timestamp and update user nicknames for typistIds
            typingTimestamps.put(userID, System.currentTimeMillis());

            showTypingText();
        }
    }

    /**
     * Entries are gathered first and removed afterwards, because removing from the map while
     * iterating its entry set would fail.
     */
    final void removeStaleTyping() {
        List<Long> staleTyping = new ArrayList<>();
        synchronized (typingTimestamps) {
            for (Map.Entry<Long, Long> entry : typingTimestamps.entrySet()) {
                // Example: an entry stamped 6000 ms ago is over the 5000 ms limit and is removed;
                // one stamped 4000 ms ago stays.
                if ((System.currentTimeMillis() - entry.getValue()) > 5 * 1000) {
                    //older than 5 seconds -> remove timestamp
                    staleTyping.add(entry.getKey());
                }
            }

            for (Long id : staleTyping) {
                typingTimestamps.remove(id);
            }
        }
    }

    final void showTypingText() {
        // A null text means nothing is written, and the indicator keeps its previous text.
        String typingText = ChatTextUtils.getTypingText(getActivity(), typingTimestamps);
        if (typingText != null) {
            ViewUtils.runOnUiThreadSafely(getActivity(), () -> chatHolder.typingText.setText(typingText));
        }
    }

    private Runnable getHideTypingRunnable() {
        if (hideTypingRunnable == null) {
            hideTypingRunnable = new TypingIndicatorTask(this);
        }
        return hideTypingRunnable;
    }

    private boolean isForThisChat(Message message) {
        // Both the type and the id must match, so a conversation and a channel that share a
        // numeric id stay apart.
        return message.getTargetType() == chat.getModelType() && message.getTargetId() == chat.getId();
    }

    private boolean firstIsForThisChat(ArrayList<Message> messages) {
        // An empty list counts as not for this chat; otherwise only the first message is checked
        // and stands for the whole batch.
        if (messages.size() > 0) {
            return isForThisChat(messages.get(0));
        } else {
            return false;
        }
    }

    final void emitTyping() {
        StashLogger.debug(tag, "emitted");
        lastEmitTime = System.currentTimeMillis();
        ApiClient.getInstance().getSocketClient().sendTyping(chat.getModelType(), chat.getId());
    }

    public void showScrollButton() {
        // Show and hide are called only when the button is not already in, or heading to, that
        // state, which avoids restarting its animation on every scroll.
        if (chatHolder.scrollBottomButton.isOrWillBeHidden()) {
            chatHolder.scrollBottomButton.show();
        }
    }

    public void hideScrollButton() {
        if (chatHolder.scrollBottomButton.isOrWillBeShown()) {
            chatHolder.scrollBottomButton.hide();
        }
    }

    @Override
    @Subscribe
    public void onSent(SendService.SentEvent event) {
        final Message message = event.getMessage();

        // Sent confirmations for other chats are ignored; matching messages are replaced in place
        // in the adapter.
        if (message.getTargetType() == chat.getModelType() && message.getTargetId() == chat.getId()) {

            ViewUtils.runOnUiThreadSafely(getActivity(), () -> {
                adapter.updateMessage(message);
            });
        }
    }

    @Subscribe
    public void onUserStartedTyping(SocketEvents.UserStartedTyping userStartedTyping) {
        final EntityType chatType = userStartedTyping.getType();
        final long chatId = userStartedTyping.getChatId();
        final long senderId = userStartedTyping.getSenderId();

        StashLogger.info(tag, "SenderId %d schreibt gerade im %s %d", senderId, chatType.getText(), chatId);

        // Events from the current user, and those whose chat id differs from this chat's id, are
        // ignored.
        if (senderId != App.getAppComponent().getUserData().getUserId() && chatId == chat.getId()) {
            recordTyping(senderId);

            // The indicator runnable is posted and the container expanded only when typing is not
            // already shown; later events just refresh the timestamps.
            if (!typingShown) {
                handler.post(getHideTypingRunnable());

                ViewUtils.expandView(getActivity(), chatHolder.typingContainer);
                typingShown = true;
            }
        }
    }

    @Override
    @Subscribe
    public void onOpenChatByNotification(NotiService.ChatPushClickedEvent event) {
        ViewUtils.runOnUiThreadSafely(getActivity(), () -> {
            final long chatId = event.getChatId();

            final ChatFragment fragment;
            // For a channel that DataHolder does not contain, no fragment is built and the current
            // one stays in place.
            if (event.getType() == EntityType.Conversation) {
                final Conversation conversation = DataHolder.INSTANCE.getConversation(chatId);
                fragment = ChatFragment.newInstance(conversation);
            } else {
                final Channel channel = DataHolder.INSTANCE.getChannel(chatId);
                fragment = (channel != null) ? ChatFragment.newInstance(channel) : null;
            }

            if (fragment != null) {
                replaceFragment(fragment, false, R.id.container);
            }

            final FragmentActivity activity = getActivity();
            // If the app is locked, the lock screen is shown over the chat that was just opened.
            if (App.isLocked() && activity != null) {
                ActivityState.showLockScreen(activity);
            }
        });
    }

    @Override
    @Subscribe
    public void onStartLoading(MessageManager.StartLoadingEvent startLoadingEvent) {
        setProgressVisible(true);
    }

    @Override
    @Subscribe
    public void onFinishLoading(MessageManager.FinishLoadingEvent finishLoadingEvent) {
        setProgressVisible(false);
    }

    @Subscribe
    public void onMessageUpdated(MessageManager.MessageUpdatedEvent event) {
        final Message message = event.getMessage();
        if (isForThisChat(message)) {
            ViewUtils.runOnUiThreadSafely(getActivity(), () -> {
                // Whether the list could scroll is captured before the update; if it could not,
                // the view scrolls to the bottom so the change stays in view.
                boolean scrollable = hasScrollableMessages();
                adapter.updateItem(message);
                if (!scrollable) {
                    scrollToBottom2();
                }
            });
        }
    }

    @Subscribe
    public void onMessagesUpdated(MessageManager.MessagesUpdatedEvent event) {
        // Progress is hidden for every batch, even when none of its messages belong to this chat.
        setProgressVisible(false);

        ArrayList<Message> newMessages = event.getMessages();

        // Filters the batch down to this chat's messages; if none remain, the adapter is left
        // untouched.
        final ArrayList<Message> forThisChat = new ArrayList<>(newMessages.size());
        for (Message message : newMessages) {
            if (!isForThisChat(message)) {
                continue;
            }
            forThisChat.add(message);
        }

        if (forThisChat.size() > 0) {
            ViewUtils.runOnUiThreadSafely(getActivity(), () -> {
                boolean scrollable = hasScrollableMessages();
                adapter.updateItems(forThisChat);
                if (!scrollable) {
                    scrollToBottom2();
                }
            });
        }
    }

    @Subscribe
    public void onMessagesLoadedToJump(MessageManager.MessagesLoadedToJump messagesLoadedToJump) {
        if (firstIsForThisChat(messagesLoadedToJump.getMessages())) {
            ViewUtils.runOnUiThreadSafely(getActivity(), () -> {
                adapter.setSelectedId(jumpMessageId);
                adapter.setSearchText(searchString);

                adapter.updateItems(messagesLoadedToJump.getMessages());

                // getPosition in the event indexes its own message list; that message is then
                // looked up to find its position in the adapter after the merge.
                scrollToPosition(adapter.getPosition(messagesLoadedToJump.getMessages().get(messagesLoadedToJump.getPosition())));
            });
            // Hides the progress bar on the calling thread, before the posted block has run.
            setProgressVisible(false);
        }
    }

    @Subscribe
    public void onChatKeyChanged(ChatManager.ChatKeyChangedEvent chatKeyChangedEvent) {
        BaseChat chat = chatKeyChangedEvent.getChat();
        long chatId = this.chat.getId();
        EntityType chatType = this.chat.getModelType();
        if (chat.getId() == chatId && chat.getModelType() == chatType) {
            // A new key for this chat restarts loading, so messages are read again through the
            // matched-message or database path.
            onChatLoaded();
        }
    }

    @Override
    @Subscribe
    public void onChatUpdated(ChatManager.ChatUpdatedEvent event) {
        BaseChat chat = event.getChat();
        // Id and type are compared, as in onChatKeyChanged.
        if (chat.getId() == this.chat.getId() && chat.getModelType() == this.chat.getModelType()) {
            updateChat(chat);
        }
    }

    @Override
    @Subscribe
    public void onChatsUpdated(ChatManager.ChatsUpdatedEventChanges changes) {
        for (BaseChat chat : changes.getChangedChats()) {
            // Stops at the first changed chat matching this one by id and type.
            if (chat.getId() == this.chat.getId() && chat.getModelType() == this.chat.getModelType()) {
                updateChat(chat);
                break;
            }
        }
    }

    @Override
    @Subscribe
    public void handleBadgeOnHomeUp(UnreadBadgeEventPublisher.UnreadChangedForBadgeEvent event) {
        StashLogger.debug(tag, "home event");

        // Channels show the primary count and every other type the secondary count; the count is
        // read before the matched-message check.
        int count = (chat.getModelType() == EntityType.Channel) ? event.getPrimaryCount() : event.getSecondaryCount();
        // In matched-message mode the home icon is a close button, so no badge is shown.
        if (hasMatchedMessage) {
            return;
        }

        ViewUtils.runOnUiThreadSafely(getActivity(), () -> {
            final AppCompatActivity activity = (AppCompatActivity) getActivity();
            final androidx.appcompat.app.ActionBar actionBar = (activity != null) ? activity.getSupportActionBar() : null;
            if (actionBar == null) {
                return;
            }
            RelativeLayout badgeContainer = actionBar.getCustomView().findViewById(R.id.badgeContainer);
            TextView badge = actionBar.getCustomView().findViewById(R.id.badge);

            String badgeText = String.valueOf(count);
            // Example: a count of 3 shows the badge with "3"; a count of 0 hides it, while the
            // text is still set to "0".
            if (count > 0) {
                badgeContainer.setVisibility(View.VISIBLE);
                badge.setText(badgeText);
            } else {
                badgeContainer.setVisibility(View.GONE);
                badge.setText(badgeText);
            }
        });
    }

    @Override
    public boolean isTopBarHidden() {
        // überschreibt und übernimmt die Steuerung der Toolbar komplett per diese Fragment
        return true;
    }

    @Override
    public boolean hasCustomTopBar() {
        // Paired with isTopBarHidden returning true, the fragment draws its own custom top bar.
        return true;
    }
}
