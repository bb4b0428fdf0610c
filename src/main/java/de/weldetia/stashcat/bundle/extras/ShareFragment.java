/*
 * Lets the user pick channels and conversations as receivers and forwards shared content to each
 * picked chat. Static factories pack files, a message list or a single message into a "params"
 * bundle next to the target fragment class, and readArguments unpacks them into fields. initViews
 * adds a two-tab strip to the host's app bar and fills a view pager with the channel list (page 0)
 * and the conversation list (page 1), which share one selection listener. The floating button runs
 * sendToSelected, which picks a send mode from which arguments are null, sets pendingCount, and
 * starts one MessageComposer per receiver and text through sendFilesToChat.
 */
package de.weldetia.stashcat.bundle.extras;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.activities.TopBarActivity;
import de.weldetia.stashcat.messaging.MessageComposer;
import de.weldetia.stashcat.chat.ChatManager;
import de.weldetia.stashcat.fragments.BaseFragment;
import de.weldetia.stashcat.fragments.ViewInitFragment;
import de.weldetia.stashcat.files.ChatTextUtils;
import de.weldetia.stashcat.files.DateUtils;
import de.jalvirio.stashcat.stashlog.StashLogger;
import de.weldetia.stashcat_api.model.base.BaseChat;
import de.weldetia.stashcat_api.model.cloud.File;
import de.weldetia.stashcat_api.model.enums.EntityType;
import de.weldetia.stashcat_api.model.messages.Message;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

public class ShareFragment extends ViewInitFragment {
    
    private static final String TAG = "ShareFragment";
    /**
     * Files to forward. onCreate sets an empty list and readArguments replaces it with the
     * argument value, which is null when the bundle carried none. sendToSelected chooses its mode
     * from whether this field, messages and message are null.
     */
    private List<de.weldetia.stashcat_api.model.cloud.File> files;
    private List<Message> messages;
    /**
     * A single message sent together with files; it is set only through createArguments, and only
     * the case where files are also present leads to a send.
     */
    private Message message;
    
    /**
     * One listener instance, created with the fragment and handed to both list fragments in
     * initViews, so selections on either page report back here.
     */
    private ShareFragment.OnItemSelectListener listener = new ChatSelectListener(this);
    
    TabLayout tabLayout;
    ViewPager viewPager;
    private ShareFragment.ViewPagerAdapter pagerAdapter;
    TextView receiversView;
    FloatingActionButton fab;
    
    ConversationListFragment conversationsSelection;
    ChannelListFragment channelsSelection;
    /**
     * Set by sendToSelected to the number of sendFilesToChat calls the chosen mode makes, one per
     * receiver and text.
     */
    AtomicInteger pendingCount;
    private AppBarLayout appBarLayout;
    
    /**
     * With both files and message non-null this selects the mode that sends the message text with
     * these files; with message null it behaves like createFilesArguments.
     */
    public static Bundle createArguments(@Nullable List<de.weldetia.stashcat_api.model.cloud.File> files, @Nullable Message message) {
        
        return ShareFragment.buildArguments(files, null, message);
    }
    
    public static Bundle createFilesArguments(@Nullable List<de.weldetia.stashcat_api.model.cloud.File> files) {
        
        return ShareFragment.buildArguments(files, (List<Message>) null, null);
    }
    
    public static Bundle createMessagesArguments(@Nullable List<Message> messages) {
        
        return ShareFragment.buildArguments(null, messages, null);
    }
    
    /**
     * The lists are cast to ArrayList, so callers must pass ArrayList instances or null; any other
     * List type throws ClassCastException here. The result wraps the values in a "params" bundle
     * and names ShareFragment as the target fragment class, and readArguments reads back the same
     * three keys.
     */
    private static Bundle buildArguments(@Nullable List<de.weldetia.stashcat_api.model.cloud.File> files, @Nullable List<Message> messages,
                                         @Nullable Message message) {
        
        Bundle arguments = new Bundle();
        arguments.putParcelableArrayList("files_list", (ArrayList<? extends Parcelable>) files);
        arguments.putParcelableArrayList("messages", (ArrayList<? extends Parcelable>) messages);
        arguments.putParcelable("message", message);
        
        Bundle result = new Bundle();
        result.putSerializable("targetFragment", ShareFragment.class);
        result.putBundle("params", arguments);
        
        return result;
    }
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        files = new ArrayList<>();
    }
    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        
        return inflater.inflate(R.layout.fragment_share, container, false);
    }
    
    @Override
    protected void initToolbar(@NonNull AppCompatActivity activity) {
        
        ActionBar ab = activity.getSupportActionBar();
        // The host must be a TopBarActivity, and initToolbar must run before initViews, which adds
        // the tab strip to the appBarLayout stored here.
        appBarLayout = ((TopBarActivity) activity).getAppBarLayout();
        if (ab != null) {
            ab.setHomeAsUpIndicator(R.drawable.ic_close_white_24px);
            ab.setDisplayHomeAsUpEnabled(true);
            
            ab.setTitle(getString(R.string.title_forward_content));
        }
    }
    
    @Override
    protected void readArguments(@NonNull Bundle arguments) {
        
        files = arguments.getParcelableArrayList("files_list");
        messages = arguments.getParcelableArrayList("messages");
        message = arguments.getParcelable("message");
    }
    
    @Override
    protected void initViews(@NonNull View view, @NonNull Context context) {
        
        receiversView = (TextView) view.findViewById(R.id.tv_receivers);
        // Lets a long receiver summary scroll inside the text view instead of being cut off.
        receiversView.setMovementMethod(ScrollingMovementMethod.getInstance());
        
        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        fab.setOnClickListener(view1 -> sendToSelected());
        
        viewPager = (ViewPager) view.findViewById(R.id.pager);
        
        // The tab strip is built in code and placed in the activity's app bar instead of the
        // fragment's own layout.
        tabLayout = new TabLayout(view.getContext());
        tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(tabLayout.getContext(), R.color.white));
        tabLayout.addOnTabSelectedListener(new TabSelectedListener(this));
        
        // Channels are added first and chats second, matching the order of the fragments list
        // below.
        tabLayout.addTab(createTab(tabLayout, R.drawable.selector_tab_icon_channels, getString(R.string.channels)));
        tabLayout.addTab(createTab(tabLayout, R.drawable.selector_tab_icon_chats, getString(R.string.chats)));
        
        appBarLayout.addView(tabLayout);
        
        // The pager adapter is built on the fragment manager returned by getChildFragmentManager(), and
        // its pages are index-aligned with the two tabs above.
        viewPager.addOnPageChangeListener(new PageChangeListener(this));
        
        // Both lists get the same listener, so a selection change on either page goes through one
        // callback object.
        conversationsSelection = ConversationListFragment.newInstance(listener);
        channelsSelection = ChannelListFragment.newInstance(listener);
        
        List<BaseFragment> fragments = new ArrayList<>(2);
        fragments.add(channelsSelection);
        fragments.add(conversationsSelection);
        
        pagerAdapter = new ShareFragment.ViewPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
    }
    
    /**
     * Creates a new tab for the given layout with an icon; the title string is stored as the tab's tag.
     */
    private TabLayout.Tab createTab(@NonNull TabLayout layout, @DrawableRes int icon, @NonNull String title) {
        
        TabLayout.Tab tab = layout.newTab();
        tab.setIcon(icon);
        tab.setTag(title);
        return tab;
    }
    
    private void sendToSelected() {
        
        // Nothing is sent unless at least one conversation or channel is selected.
        if (!conversationsSelection.getAdapter().getSelectedIds().isEmpty() || !channelsSelection.getAdapter().getSelectedIds().isEmpty()) {
            // Pages are read back from the adapter by position (0 channels, 1 conversations);
            // getItem returns the list entries built in initViews, so these are the same fragments
            // as the fields.
            ChannelListFragment channelsSelection = (ChannelListFragment) pagerAdapter.getItem(0);
            
            Set<Long> conversationIds = ((ConversationListFragment) pagerAdapter.getItem(1)).getAdapter().getSelectedIds();
            Set<Long> channelIds = channelsSelection.getAdapter().getSelectedIds();
            // Modes follow the factories: createFilesArguments gives files only,
            // createMessagesArguments gives messages only, createArguments with both values gives
            // messageAsAttachment. createArguments with a null file list and a message matches no
            // branch, so nothing is sent.
            boolean filesOnly = files != null && message == null && messages == null;
            boolean messagesOnly = files == null && message == null && messages != null;
            boolean messageAsAttachment = files != null && message != null && messages == null;
            if (messageAsAttachment) {
                // One send per receiver, since the single message becomes a one-item list; for
                // example 2 conversations and 1 channel give 3.
                pendingCount = new AtomicInteger(conversationIds.size() + channelIds.size());
                List<Message> messages = new ArrayList<>(1);
                messages.add(message);
                shareMessages(channelIds, conversationIds, messages);
            } else if (messagesOnly) {
                // Each message is sent to each receiver separately; for example 2 conversations, 1
                // channel and 4 messages give (2 + 1) * 4 = 12 sends.
                pendingCount = new AtomicInteger((conversationIds.size() + channelIds.size()) * messages.size());
                
                sendMessagesToChats(channelIds, conversationIds, messages);
            } else if (filesOnly) {
                pendingCount = new AtomicInteger(conversationIds.size() + channelIds.size());
                
                // Files go out with an empty comment.
                shareText(channelIds, conversationIds, "");
            }
        }
    }
    
    private void shareMessages(@NonNull Collection<Long> channelIds, @NonNull Collection<Long> conversationIds, @NonNull List<Message> messages) {
        
        // Passes only when both a message and files are present, which is exactly the case that
        // calls this method.
        if (message != null && files != null) {
            //attach message to files and send them like files
            sendMessagesToChats(channelIds, conversationIds, messages);
        }
    }
    
    /**
     * For every message, builds a header of sender name, "@", "#" for channels, chat name and the
     * formatted time in brackets, followed by ":" and the text on a new line when the text is
     * non-empty, such as "sender@#team [time]:\nhello". That text and a file list then go to each
     * selected conversation and channel.
     */
    private void sendMessagesToChats(@NonNull Collection<Long> channelIds, @NonNull Collection<Long> conversationIds, @NonNull List<Message> messages) {
        
        if (messages == null) {
            return;
        }
        
        for (int i = 0; i < messages.size(); i++) {
            StringBuilder messageText = new StringBuilder();
            
            de.weldetia.stashcat_api.model.messages.Message tmpMessage = messages.get(i);
            BaseChat chat = ChatManager.INSTANCE.getChat(tmpMessage.getTargetId(), tmpMessage.getTargetType());
            messageText.append(ChatTextUtils.getUserNameById(tmpMessage.getSenderId()));
            // A chat unknown to ChatManager leaves out the "@name" part, so only the sender and
            // time remain.
            if (chat != null) {
                messageText.append("@");
                if (chat.getModelType() == EntityType.Channel) {
                    messageText.append('#');
                }
                messageText.append(chat.getName());
            }
            
            messageText.append(" [");
            messageText.append(DateUtils.formatDateTime(getContext(), tmpMessage.getTime()));
            messageText.append(']');
            if (!tmpMessage.getText().isEmpty()) {
                messageText.append(":\n");
                messageText.append(tmpMessage.getText());
            }
            // Every text except the last message's gets a trailing blank line; each message is
            // still sent as its own text.
            if (i < messages.size() - 1) {
                messageText.append("\n\n");
            }
            
            List<de.weldetia.stashcat_api.model.cloud.File> files;
            // In messages-only mode every message carries its own attachments, copied into a new
            // list; otherwise the fragment's files are sent with every message.
            if (this.files == null && message == null) {
                files = new ArrayList<>(tmpMessage.getFiles());
            } else {
                files = this.files;
            }
            
            String text = messageText.toString();
            for (long chatId : conversationIds) {
                // The chat id is resolved through ChatManager, so the selected id must belong to a
                // known conversation, and likewise to a known channel in the loop below.
                sendFilesToChat(ChatManager.INSTANCE.getConversation(chatId).getId(), EntityType.Conversation, files, text);
            }
            
            for (long channelId : channelIds) {
                sendFilesToChat(ChatManager.INSTANCE.getChannel(channelId).getId(), EntityType.Channel, files, text);
            }
        }
    }
    
    private void shareText(@NonNull Collection<Long> channelIds, @NonNull Collection<Long> conversationIds, @NonNull String text) {
        
        // With no files there is nothing to attach, so no send is started.
        if (files == null) {
            return;
        }
        for (long chatId : conversationIds) {
            sendFilesToChat(ChatManager.INSTANCE.getConversation(chatId).getId(), EntityType.Conversation, this.files, text);
        }
        
        for (long channelId : channelIds) {
            sendFilesToChat(ChatManager.INSTANCE.getChannel(channelId).getId(), EntityType.Channel, this.files, text);
        }
    }
    
    protected void sendFilesToChat(long chatId, @NonNull EntityType entityType, @NonNull List<de.weldetia.stashcat_api.model.cloud.File> files,
                                   @NonNull String comment) {
        
        // The space-separated id list is built only for the debug log line below.
        StringBuilder fileIds = new StringBuilder();
        for (de.weldetia.stashcat_api.model.cloud.File f : files) {
            fileIds.append(f.getId()).append(" ");
        }
        StashLogger.debug(TAG, "sending files [ %s ] to conversation [ %d ][ %s ]", fileIds.toString(), chatId, entityType.getText());
        // A fragment without an activity starts no composer, so that chat receives nothing.
        if (getActivity() != null) {
            // A new composer is made for every chat; the files are attached with the comment as
            // the message text, and completion is reported to a SendActionListener bound to this
            // fragment.
            MessageComposer composer = new MessageComposer(getActivity(), chatId, entityType, null, null,
                    new SendActionListener(this));
            composer.attachFiles(files, comment);
        }
        
    }
    
    /**
     * Returns the selected receivers as one sorted string, channels prefixed with "#". The TreeSet
     * sorts names and drops duplicates, and "#" sorts before letters and digits, so channels
     * usually come first. For channels "dev" and "ops" and conversation "alpha" it builds "#dev,
     * #ops, ", removes the last comma when switching to a name without "#", adds a blank line, and
     * after the final comma removal returns "#dev, #ops \n\nalpha ". The early empty return keeps
     * deleteCharAt from receiving -1.
     */
    @NonNull
    final String getReceiversSummary() {
        
        if (conversationsSelection.getAdapter().getSelectedIds().isEmpty() && channelsSelection.getAdapter().getSelectedIds().isEmpty()) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        
        Set<String> sortedNames = new TreeSet<>();
        
        for (long chatId : conversationsSelection.getAdapter().getSelectedIds()) {
            sortedNames.add(ChatManager.INSTANCE.getConversation(chatId).getName());
        }
        for (long channelId : channelsSelection.getAdapter().getSelectedIds()) {
            sortedNames.add("#" + ChatManager.INSTANCE.getChannel(channelId).getName());
        }
        
        String lastName = "";
        for (String name : sortedNames) {
            if (lastName.startsWith("#") && !name.startsWith("#")) {
                result.deleteCharAt(result.lastIndexOf(","));
                result.append("\n\n");
            }
            
            result.append(name).append(", ");
            
            lastName = name;
        }
        result.deleteCharAt(result.lastIndexOf(","));
        return result.toString();
    }
    
    void setReceiversText(String receiversSummary) {
        
        receiversView.setText(receiversSummary);
    }
    
    /**
     * Called once every pending send was reported; the share screen is closed.
     */
    final void finishSending() {
        
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.finish();
        }
    }
    
    /**
     * The callbacks the two list fragments get through newInstance, used to report when a
     * selection starts, is cleared or changes.
     */
    public interface OnItemSelectListener {
        
        void onSelectionStarted();
        
        void onSelectionCleared();
        
        void onSelectionChanged();
    }
    
    /**
     * Serves a fixed list of already created fragments; getItem returns the same instances each
     * time rather than building new ones, which sendToSelected depends on when it reads the
     * selections by position.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {
        
        private List<BaseFragment> fragments;
        
        ViewPagerAdapter(FragmentManager fragmentManager, List<BaseFragment> fragments) {
            
            super(fragmentManager);
            this.fragments = fragments;
        }
        
        @Override
        public Fragment getItem(int position) {
            
            return fragments.get(position);
        }
        
        @Override
        public int getCount() {
            
            return fragments.size();
        }
    }
    
}
