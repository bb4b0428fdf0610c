/*
 * Shows the files and folders of one chat, either a channel or a conversation, as a list, with an
 * upload menu and a chooser button for new folders, uploads and camera shots. loadFiles first
 * fills the FileListAdapter from the local FileDao cache. It then fetches the same folder from the
 * server on a background executor, applies only the difference to the adapter and writes that
 * difference back to the cache. File, folder and transfer events arrive between onResume and
 * onPause; send, message-loading and chat events refresh the list or the header. File and folder
 * events are filtered to this chat's scope and id and to the folder the adapter currently shows,
 * and view work is posted through ViewUtils.runOnUiThreadSafely.
 */
package de.weldetia.stashcat.channel.details;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.activities.BaseActivity;
import de.weldetia.stashcat.adapter.lists.FileListAdapter;
import de.weldetia.stashcat.adapters.main.FileViewHolder;
import de.weldetia.stashcat.chat.ChatManager;
import de.weldetia.stashcat.chat.DataHolder;
import de.weldetia.stashcat.chat.FileDataManager;
import de.weldetia.stashcat.chat.MessageManager;
import de.weldetia.stashcat.customs.UnreadBadgeEventPublisher;
import de.weldetia.stashcat.customs.gifview.EditTextFileSupport;
import de.weldetia.stashcat.database.FileDao;
import de.weldetia.stashcat.dialog.ListDialog;
import de.weldetia.stashcat.filedrawer.FileDrawerViewController;
import de.weldetia.stashcat.files.ComponentUtils;
import de.weldetia.stashcat.files.KeyboardWatcher;
import de.weldetia.stashcat.files.SystemPermissionUtils;
import de.weldetia.stashcat.files.ViewUtils;
import de.weldetia.stashcat.fragments.BaseFragment;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.globals.TransferManager;
import de.weldetia.stashcat.callbacks.ActivityState;
import de.weldetia.stashcat.callbacks.BackPressListener;
import de.weldetia.stashcat.model.MainListFileModel;
import de.weldetia.stashcat.other.ListDividerDecoration;
import de.weldetia.stashcat.other.NotiService;
import de.weldetia.stashcat.other.SendService;
import de.weldetia.stashcat.share.FileActionDialogs;
import de.weldetia.stashcat_api.model.base.BaseChat;
import de.weldetia.stashcat_api.model.channel.Channel;
import de.weldetia.stashcat_api.model.cloud.File;
import de.weldetia.stashcat_api.model.enums.EntityType;
import de.weldetia.stashcat_api.model.enums.ScopeType;
import de.weldetia.stashcat_api.model.messages.Conversation;
import de.weldetia.stashcat_api.files.FolderTypeParams;
import de.jalvirio.stashcat.stashlog.StashLogger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeMap;

/**
 * The generic arguments bind the base chat fragment to file-list models, file view holders and
 * FileListAdapter. The fragment also acts as its own back-press listener and pull-to-refresh
 * listener.
 */
@SuppressLint("UseSparseArrays")
public class ChatFilesFragment extends BaseChatFragment<MainListFileModel, FileViewHolder, FileListAdapter>
        implements BackPressListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Log tag taken from ChatFragment's simple class name, used in loadFiles, onCreate and
     * handleBadgeOnHomeUp.
     */
    private String logTag2 = ChatFragment.class.getSimpleName();
    /**
     * Assigned in initViews. Its refreshing spinner is the fragment's progress indicator (see
     * setProgressVisible), so progress calls made before initViews do nothing.
     */
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Created in onInitialized with a FileDrawerCallback that points back to this fragment.
     */
    FileDrawerViewController messageAdapter;
    View.OnClickListener clickListener;

    public ChatFilesFragment() {
        // Shared by the upload-menu entries and the attach button. The clicked view is matched by
        // identity against the sendHolder buttons, and no action starts once the fragment has lost
        // its activity. hideSendPanel runs after every click, including a click that matches no
        // branch.
        clickListener = view -> {
            if (getActivity() != null) {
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
            hideSendPanel();
        };
    }

    /**
     * Fragments are built through the no-argument constructor plus an arguments Bundle, because
     * the system recreates fragments that way and keeps their arguments.
     */
    private static ChatFilesFragment createWithArguments(Bundle args) {
        ChatFilesFragment fragment = new ChatFilesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Erzeugt eine Instanz des Fragments, für einen {@link BaseChat}
     *
     * @param chat {@link BaseChat}
     * @return {@link ChatFilesFragment}
     */
    public static ChatFilesFragment newInstance(BaseChat chat) {
        Bundle args = new Bundle();
        // The chat travels as a Parcelable under the key "chat".
        args.putParcelable("chat", chat);
        return createWithArguments(args);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The open folder is reloaded on every resume, so changes made while the fragment was
        // paused show up.
        loadFiles(adapter.getCurrentFolderId());
        // These registrations are paired with the unregistrations in onPause, so file, folder and
        // transfer events reach this fragment only while it is resumed.
        FileDataManager.getEventBus()
                       .register(this);
        TransferManager.getEventBus()
                       .register(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        FileDataManager.getEventBus()
                       .unregister(this);
        TransferManager.getEventBus()
                       .unregister(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A location-permission result starts the location send directly. Any other result goes to
        // the shared permission handler.
        if (SystemPermissionUtils.handleLocationPermissionResult(requestCode, permissions, grantResults)) {
            ComponentUtils.startLocationSend(getActivity());
        } else {
            SystemPermissionUtils.onRequestPermissionsResult((BaseActivity) getActivity(), requestCode, permissions, grantResults);
        }
    }

    protected void loadFiles(long folderId) {
        // Non-silent load: if the cache already holds files for the folder, the spinner is hidden
        // right away.
        loadFiles(folderId, false);
    }

    /**
     * Two-stage load. The cached files are shown synchronously, then the server listing is
     * compared with them. With isSilent true (pull-to-refresh), the spinner stays until the server
     * answers even when cached files exist.
     */
    protected void loadFiles(long folderId, boolean isSilent) {
        setProgressVisible(true);
        FileDao fileDao = new FileDao(getContext());
        // Cache query by chat type, chat id and parent folder. This list is the baseline for the
        // server diff below.
        ArrayList<File> files = fileDao.getFilesByParent(chat.getModelType(), chat.getId(), folderId);
        adapter.updateData(adapter.toModels(files));
        if (files.size() > 0 && !isSilent) {
            setProgressVisible(false);
        }

        // The request starts on the AsyncTask thread pool. Adapter changes from its callback are
        // posted to the UI thread, while the fileDao save runs in the callback itself.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            FolderTypeParams param = new FolderTypeParams(folderId, ScopeType.findByMessageType(chat.getModelType()), chat.getId(), false);
            BaseFragment.getApi().getFileApi().getFolderContent(param, (serverFiles) -> {
                StashLogger.debug(logTag2, "online - got list of %d files", serverFiles.size());

                // The first server file's parent id stands for the whole list. An empty server
                // list skips the merge and leaves the shown list as it is.
                if (serverFiles.size() > 0
                        // only apply results that belong to the folder currently shown
                        && adapter.getCurrentFolderId() == serverFiles.get(0)
                                                                          .getParent_id()) {

                    // Both sets compare by File.equals and hashCode. Worked example: cached {A, B,
                    // C}, server {B, C, D}.
                    final Set<File> noneChangedFiles = new HashSet<>(files);
                    final Set<File> removedFiles = new HashSet<>(serverFiles);

                    final ArrayList<File> changedFiles = new ArrayList<>();

                    // After retainAll, removedFiles holds the server copies of files found in both
                    // lists, {B, C} in the example.
                    removedFiles.retainAll(noneChangedFiles);
                    int position = -1;
                    for (File file : removedFiles) {
                        // indexOf finds the cached counterpart. A file counts as changed only when
                        // File.isChanged reports a difference from it, for example B renamed on
                        // the server.
                        if ((position = files.indexOf(file)) != -1) {
                            if (file.isChanged(files.get(position))) {
                                changedFiles.add(file);
                            }
                        }
                    }

                    // What remains are cached-only files, {A} in the example.
                    noneChangedFiles.removeAll(removedFiles);

                    // serverFiles now holds only server-only files, {D}. applyChanges therefore
                    // receives ([D], [B], [A]), and saveFiles receives the same three groups.
                    serverFiles.removeAll(removedFiles);


                    // When all three groups are empty, neither the adapter nor the cache is
                    // touched.
                    if (serverFiles.size() > 0 || changedFiles.size() > 0 || noneChangedFiles.size() > 0) {
                        ViewUtils.runOnUiThreadSafely(getActivity(), () -> adapter.applyChanges(
                                adapter.toModels(serverFiles),
                                adapter.toModels(changedFiles),
                                adapter.toModels(noneChangedFiles)));
                        fileDao.saveFiles(serverFiles, changedFiles, noneChangedFiles);
                    }
                }
                // The spinner is hidden after every server answer, whether or not anything was
                // applied.
                setProgressVisible(false);
            }, (error) -> {
                // On failure the shared API error handler runs and the spinner stops; the cached
                // files stay on screen.
                ComponentUtils.handleApiError(error);
                setProgressVisible(false);
            });
        });
    }

    @Override
    protected void onChatLoaded() {
        // Folder id 0 is the root, the same id that setupViews gives the synthetic root folder.
        loadFiles(0L);
    }

    /**
     * Sets the subtitle to the member count through a plural resource. For example, 3 ids select
     * the count_members quantity for 3. With no member ids the subtitle is left unchanged.
     */
    private void showMemberCount2() {
        ArrayList<Long> memberIds = chat.getMemberIds();


        if (memberIds.size() > 0) {
            ViewUtils.runOnUiThreadSafely(getActivity(), () -> {
                // Checked again inside the posted block, because the fragment may be detached
                // before the block runs.
                if (getActivity() != null) {
                    chatHolder.subtitle.setVisibility(View.VISIBLE);
                    chatHolder.subtitle.setText(getResources().getQuantityString(R.plurals.count_members,
                            memberIds.size(), memberIds.size()));
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // "scroll to bottom" when keyboard is visible
        KeyboardWatcher.observe(getActivity(), isVisible -> {
            if (isVisible) {
                StashLogger.info(logTag2, "keyboardVisible --> scrollToBottom()");
                scrollToBottom2();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop, so send and message-loading events arrive while the fragment is
        // started. That is a wider window than the file events registered in onResume.
        SendService.eventBus.register(this);
        MessageManager.getEventBus()
                      .register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        SendService.eventBus.unregister(this);
        MessageManager.getEventBus()
                      .unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // The view returned by super is discarded; this fragment inflates and returns its own file
        // layout.
        super.onCreateView(inflater, container, savedInstanceState);

        final View v = inflater.inflate(R.layout.fragment_chat_files, container, false);
        return v;
    }

    @Override
    protected void onInitialized(Bundle savedInstanceState) {
        super.onInitialized(savedInstanceState);

        // The controller gets the activity, a FileDrawerCallback for this fragment and the flag
        // true.
        messageAdapter = new FileDrawerViewController(getActivity(), new FileDrawerCallback(this), true);
    }


    @Override
    protected void initToolbar(AppCompatActivity activity) {
        super.initToolbar(activity);
    }

    @Override
    protected boolean requiresActivity() {
        // The base class requires an activity only once a chat has been set.
        return chat != null;
    }

    @Override
    protected void setHeaderForChat(BaseChat chat) {
        super.setHeaderForChat(chat);
    }

    /**
     * Replaces the held chat and refreshes the toolbar on the UI thread. Channels show their
     * member count, conversations get an updated subtitle, and any other type only gets the
     * header.
     */
    private void setChat(BaseChat chat) {
        this.chat = chat;
        ViewUtils.runOnUiThreadSafely(getActivity(), () -> {
            setHeaderForChat(this.chat);
            switch (this.chat.getModelType()) {
                case Channel:
                    showMemberCount2();
                    break;
                case Conversation:
                    updateSubtitle();
                    break;
            }
        });
    }

    @Override
    protected void setHeaderForChannel(Channel channel) {
        super.setHeaderForChannel(channel);
    }

    @Override
    protected void setHeaderForConversation(Conversation conversation) {
        super.setHeaderForConversation(conversation);
    }

    @Override
    protected void initViews(View v, Context context) {
        // If the layout contains a text input area, it is hidden.
        sendHolder.inputArea = (LinearLayout) v.findViewById(R.id.input_area);
        if (sendHolder.inputArea != null) {
            sendHolder.inputArea.setVisibility(View.GONE);
        }
        sendHolder.uploadMenu = (FrameLayout) v.findViewById(R.id.upload_menu);
        // swipeRefresh must be set here before setProgressVisible can show anything.
        swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(R.color.colorPrimary);


        // The upload-menu entries are looked up only when the layout contains the menu. The
        // location entry is hidden and gets no click listener.
        if (sendHolder.uploadMenu != null) {
            sendHolder.useCameraButton = (LinearLayout) v.findViewById(R.id.ll_use_camera);
            sendHolder.useCameraButton.setOnClickListener(clickListener);
            sendHolder.selectFileButton = (LinearLayout) v.findViewById(R.id.ll_select_file);
            sendHolder.selectFileButton.setOnClickListener(clickListener);
            sendHolder.useLocationButton = (LinearLayout) v.findViewById(R.id.ll_use_location);
            sendHolder.useLocationButton.setVisibility(View.GONE);
            sendHolder.useVideoButton = (LinearLayout) v.findViewById(R.id.ll_use_video);
            sendHolder.useVideoButton.setOnClickListener(clickListener);
            sendHolder.useAudioButton = (LinearLayout) v.findViewById(R.id.ll_use_audio);
            sendHolder.useAudioButton.setOnClickListener(clickListener);
            sendHolder.inputArea = (LinearLayout) v.findViewById(R.id.input_area);
        }
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);

        chatHolder.messagesList = (RecyclerView) v.findViewById(R.id.messages);
        layoutManager = (LinearLayoutManager) chatHolder.messagesList.getLayoutManager();

        sendHolder.attachButton = (ImageButton) v.findViewById(R.id.ib_attach);
        // The attach button uses the shared clickListener. It matches none of that listener's
        // branches, so a tap only runs hideSendPanel, which opens or closes the upload menu.
        sendHolder.attachButton.setOnClickListener(clickListener);
        sendHolder.messageInput = (EditTextFileSupport) v.findViewById(R.id.message_input);
        chatHolder.typingContainer = (FrameLayout) v.findViewById(R.id.fl_is_typing);
        chatHolder.typingText = (TextView) v.findViewById(R.id.tv_typing);
        chatHolder.scrollBottomButton = (FloatingActionButton) v.findViewById(R.id.fb_scroll_bottom);
        // The scroll-to-bottom button is reused as a chooser. The TreeMap keeps the entries
        // ordered by their keys 0 to 2, which are the positions handled in the switch below.
        final TreeMap<Integer, String> items = new TreeMap<>();
        items.put(0, getString(R.string.bn_new_folder));
        items.put(1, getString(R.string.bn_upload_file));
        items.put(2, getString(R.string.bnCamera));
        chatHolder.scrollBottomButton.setOnClickListener(view -> {
            final ListDialog dialog = ListDialog.newInstance(null, items);
            dialog.setItemClickListener((itemView, position) -> {
                switch (position) {
                    case 0:
                        //Neuer Ordner
                        FileActionDialogs dialogs = new FileActionDialogs(getActivity(), new FileActionCallback(this));
                        dialogs.showCreateFolderDialogForScope(adapter.getCurrentFolderId(), ScopeType.findByMessageType(chat.getModelType()),
                                chat.getId());
                        break;
                    case 1:
                        //Upload file
                        ComponentUtils.pickFileForUpload(getActivity());
                        break;
                    case 2:
                        //Use camera
                        ComponentUtils.recordUpload((BaseActivity) getActivity());
                        break;
                }
            });
            // The dialog is shown only while the fragment has a fragment manager; otherwise the
            // tap does nothing.
            if (getFragmentManager() != null) {
                dialog.show(getFragmentManager(), "Chooser");
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds a Messages entry whose item id is the value of OptionsMenuItem.Messages.
        menu.add(0, OptionsMenuItem.Messages.getValue(), 0, getResources().getString(R.string.messages));
    }

    @Override
    protected void setupViews() {
        // At most one file can be selected at a time.
        adapter = new FileListAdapter(new FileAdapterCallback(this));
        adapter.setMaxSelection(1);

        // A synthetic root folder with id 0, scoped to this chat's type and id, becomes the
        // current folder, so loadFiles(0) and folder navigation start from it.
        final File rootFolder = new File();
        rootFolder.setId(0L);
        rootFolder.setName(getString(R.string.item_root));
        rootFolder.setFolder(true);
        rootFolder.setType(ScopeType.findByMessageType(chat.getModelType()));
        rootFolder.setType_id(chat.getId());
        final MainListFileModel rootFolderModel = adapter.toModel(rootFolder);
        adapter.setCurrentFolder(rootFolderModel);
        chatHolder.messagesList.setAdapter(adapter);
        chatHolder.messagesList.addItemDecoration(new ListDividerDecoration(getActivity(), true));
        ((androidx.recyclerview.widget.SimpleItemAnimator) chatHolder.messagesList.getItemAnimator()).setSupportsChangeAnimations(false);
        chatHolder.messagesList.addOnScrollListener(new PagingScrollListener(this));
    }

    @Override
    protected void hideSendPanel() {
        // Toggles the upload menu: it expands when not visible and collapses when visible. Nothing
        // happens without an activity.
        if (getActivity() != null) {
            if (sendHolder.uploadMenu.getVisibility() != View.VISIBLE) {
                ViewUtils.expandView(getActivity(), sendHolder.uploadMenu);
            } else {
                ViewUtils.collapseView(getActivity(), sendHolder.uploadMenu);
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        App.profileFlag = true;
        // The result goes to ComponentUtils together with the open folder's id, this chat's scope
        // and id, and a FileComponentCallback.
        ComponentUtils.handleFileActivityResult(getActivity(), requestCode, resultCode, intent, adapter.getCurrentFolderId(),
                new FileComponentCallback(this), ScopeType.findByMessageType(chat.getModelType()), chat.getId());
    }

    @Override
    public boolean isBackAllowed() {
        // While the folder stack is not empty, back navigates up a folder and is consumed.
        // Otherwise the base class decides.
        if (!adapter.isFolderStackEmpty()) {
            adapter.goBack();
            return false;
        }
        return super.isBackAllowed();
    }

    public void showScrollButton() {
        if (chatHolder.scrollBottomButton.isOrWillBeHidden()) {
            chatHolder.scrollBottomButton.show();
        }
    }

    public void hideScrollButton() {
        if (chatHolder.scrollBottomButton.isOrWillBeShown()) {
            chatHolder.scrollBottomButton.hide();
        }
    }

    // EventBus - Subscriptions

    @Override
    @com.google.common.eventbus.Subscribe
    public void onSent(SendService.SentEvent event) {
        // TODO: update view?
    }

    @Override
    @com.google.common.eventbus.Subscribe
    public void onOpenChatByNotification(NotiService.ChatPushClickedEvent event) {
        ViewUtils.runOnUiThreadSafely(getActivity(), () -> {
            // A channel is opened only when DataHolder finds it; otherwise nothing replaces this
            // screen for a channel push.
            long chatId = event.getChatId();
            ChatFragment chatFragment = null;
            if (event.getType() == EntityType.Conversation) {
                Conversation conversation = DataHolder.INSTANCE.getConversation(chatId);
                chatFragment = ChatFragment.newInstance(conversation);
            } else {
                Channel channel = DataHolder.INSTANCE.getChannel(chatId);
                if (channel != null) {
                    chatFragment = ChatFragment.newInstance(channel);
                }
            }

            if (chatFragment != null) {
                // The chat screen replaces the content of R.id.container without adding to the
                // back stack. The lock screen check then runs whether or not a chat was opened.
                replaceFragment(chatFragment, false, R.id.container);
            }
            if (App.isLocked()) {
                ActivityState.showLockScreen(getActivity());
            }
        });
    }

    @Override
    @com.google.common.eventbus.Subscribe
    public void onStartLoading(MessageManager.StartLoadingEvent event) {
        setProgressVisible(true);
    }

    @Override
    @com.google.common.eventbus.Subscribe
    public void onFinishLoading(MessageManager.FinishLoadingEvent event) {
        setProgressVisible(false);
    }

    @Override
    @com.google.common.eventbus.Subscribe
    public void onChatUpdated(ChatManager.ChatUpdatedEvent event) {
        BaseChat chat = event.getChat();
        // Only updates for this chat's id and type replace the held chat.
        if (chat.getId() == this.chat.getId() && chat.getModelType() == this.chat.getModelType()) {
            setChat(chat);
        }
    }

    @Override
    @com.google.common.eventbus.Subscribe
    public void onChatsUpdated(ChatManager.ChatsUpdatedEventChanges event) {
        // The first changed chat with this chat's id and type wins, and the loop stops there.
        for (BaseChat chat : event.getChangedChats()) {
            if (chat.getId() == this.chat.getId() && chat.getModelType() == this.chat.getModelType()) {
                setChat(chat);
                return;
            }
        }
    }

    /*
     * EVENTS
     */

    @Override
    @com.google.common.eventbus.Subscribe
    public void handleBadgeOnHomeUp(UnreadBadgeEventPublisher.UnreadChangedForBadgeEvent event) {
        StashLogger.debug(logTag2, "home event");
        // Channels read the primary count and every other type reads the secondary count. For
        // example, a channel with primary count 5 shows the badge text "5".
        int unreadChatCount = chat.getModelType() == EntityType.Channel ? event.getPrimaryCount() : event.getSecondaryCount();

        // While hasMatchedMessage is set, the badge is left as it is.
        if (hasMatchedMessage) {
            return;
        }
        ViewUtils.runOnUiThreadSafely(getActivity(), () -> {
            AppCompatActivity app = (AppCompatActivity) getActivity();
            if (app == null) {
                return;
            }
            androidx.appcompat.app.ActionBar supportActionBar = app.getSupportActionBar();
            if (supportActionBar == null) {
                return;
            }
            RelativeLayout badgeLayout = (RelativeLayout) supportActionBar.getCustomView()
                                                                           .findViewById(R.id.badgeContainer);
            TextView badgeText = (TextView) supportActionBar.getCustomView()
                                                                   .findViewById(R.id.badge);
            String counterText = String.valueOf(unreadChatCount);
            // A count of zero or less hides the badge container; the text is set in both cases.
            if (unreadChatCount > 0) {
                badgeLayout.setVisibility(View.VISIBLE);
                badgeText.setText(counterText);
            } else {
                badgeLayout.setVisibility(View.GONE);
                badgeText.setText(counterText);
            }
        });
    }

    @com.google.common.eventbus.Subscribe
    public void folderUpdatedEvent(FileDataManager.FolderUpdatedEvent event) {
        // Reloads only when the event concerns this chat's scope and id and the folder on screen.
        // Updates to other folders are picked up when loadFiles next runs for them.
        if (event.getTypeId() == chat.getId() && event.getType() == ScopeType.findByMessageType(chat.getModelType()) &&
                event.getFolderId() == adapter.getCurrentFolderId()) {
            loadFiles(adapter.getCurrentFolderId());
        }
    }

    @com.google.common.eventbus.Subscribe
    public void fileInsertedEvent(FileDataManager.FileInsertedEvent event) {
        // Events for other chats or scopes are ignored.
        if (event.getType() != ScopeType.findByMessageType(chat.getModelType()) ||
                event.getTypeId() != chat.getId()) {
            return;
        }
        File serverFile = event.getFile();
        // Only files directly inside the open folder are inserted. The adapter change is posted to
        // the UI thread, while the cache write runs on the calling thread.
        if (serverFile.getParent_id() == adapter.getCurrentFolderId()) {
            ViewUtils.runOnUiThreadSafely(getActivity(), () -> adapter.insertFile(serverFile));
            FileDao dao = new FileDao(getContext());
            dao.saveFile(serverFile);
        }
    }

    @com.google.common.eventbus.Subscribe
    public void fileRemovedEvent(FileDataManager.FileRemovedEvent event) {
        if (event.getType() != ScopeType.findByMessageType(chat.getModelType()) ||
                event.getTypeId() != chat.getId()) {
            return;
        }
        File serverFile = event.getFile();
        // Same filter as for inserts: only files in the open folder are removed from the list and
        // the cache.
        if (serverFile.getParent_id() == adapter.getCurrentFolderId()) {
            ViewUtils.runOnUiThreadSafely(getActivity(), () -> adapter.removeFile(serverFile));
            FileDao dao = new FileDao(getContext());
            dao.removeFile(serverFile);
        }
    }

    @com.google.common.eventbus.Subscribe
    public void fileUpdatedEvent(FileDataManager.FileUpdatedEvent event) {
        if (event.getType() != ScopeType.findByMessageType(chat.getModelType()) ||
                event.getTypeId() != chat.getId()) {
            return;
        }
        File serverFile = event.getFile();
        // Same filter for updates; the matching row is refreshed on the UI thread.
        if (serverFile.getParent_id() == adapter.getCurrentFolderId()) {
            ViewUtils.runOnUiThreadSafely(getActivity(), () -> adapter.updateFile(serverFile));
            FileDao dao = new FileDao(getContext());
            dao.removeFile(serverFile);
        }
    }

    @com.google.common.eventbus.Subscribe
    public void transactionProgress(TransferManager.ProgressEvent e) {
        // Only download progress is shown; upload events are ignored here.
        if (e.getProgress()
             .getType() == TransferManager.TransferType.DOWNLOAD) {
            if (e.getItem() instanceof File && adapter != null) {
                // The row is found through the item's model, and items not in the list (-1) are
                // ignored.
                int position = adapter.getPosition(adapter.toModel((File) e.getItem()));
                if (position != -1) {
                    TransferManager.Progress progress = e.getProgress();
                    final MainListFileModel file = adapter.getItem(position);
                    // The check runs before posting and again on the UI thread, because a newer
                    // event may have updated the row in between. The position is read again
                    // because the list may have changed.
                    if (file != null && isProgressUpdateNeeded(file, progress)) {
                        ViewUtils.runOnUiThreadSafely(getActivity(), () -> {
                            if (isProgressUpdateNeeded(file, progress)) {
                                int position2 = adapter.getPosition(file);
                                if (position2 != -1) {
                                    adapter.getItem(position2)
                                           .setProgress(progress.isFinished() ? null : progress);
                                    adapter.notifyItemChanged(position2);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * True when the row holds no progress, when the percentage rose, or when the finished state
     * changed. For example, held 40% unfinished and new 30% gives false, while new 40% finished
     * gives true, so a late event never moves the bar back.
     */
    boolean isProgressUpdateNeeded(MainListFileModel file, TransferManager.Progress newProgress) {
        return file.getProgress() == null || newProgress.getPercent() > file.getProgress()
                                                                            .getPercent() ||
                newProgress.isFinished() != file.getProgress()
                                                .isFinished();
    }

    @Override
    public void setProgressVisible(boolean visible) {
        // Does nothing before initViews. Every change is posted to the UI thread, so background
        // callbacks in loadFiles can call it directly.
        if (swipeRefresh != null) {
            ViewUtils.runOnUiThreadSafely(getActivity(), () -> swipeRefresh.setRefreshing(visible));
        }
    }

    @Override
    public void onRefresh() {
        // A silent load keeps the pull-to-refresh spinner running until the server answers.
        loadFiles(adapter.getCurrentFolderId(), true);
    }

    @Override
    public boolean isTopBarHidden() {
        return true;
    }

}
