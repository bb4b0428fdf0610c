/*
 * Shows one user's contact card (avatar, name, status) and a button that opens a direct
 * conversation with them. The user travels as a Parcelable under "USER" inside the "params" bundle
 * that newInstance builds, and readArguments reads it back. A click reuses a conversation from
 * DataHolder if one exists; otherwise it swaps the button for a progress bar and asks ChatCreator
 * for a new one, and ContactChatListener then either opens it or restores the button. On
 * initialization, the channels and conversations shared with the user are counted on a background
 * thread and only logged.
 */
package de.weldetia.stashcat.bundle;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.chat.ChatManager;
import de.weldetia.stashcat.chat.DataHolder;
import de.weldetia.stashcat.fragments.BaseFragment;
import de.weldetia.stashcat.fragments.ViewInitFragment;
import de.weldetia.stashcat.channel.details.ChatFragment;
import de.weldetia.stashcat.other.ChatCreator;
import de.weldetia.stashcat.customs.image.AvatarLoader;
import de.weldetia.stashcat.files.PermissionChecks;
import de.weldetia.stashcat.media.TargetImageProperties;
import de.weldetia.stashcat_api.model.base.BaseChat;
import de.weldetia.stashcat_api.model.enums.EntityType;
import de.weldetia.stashcat_api.model.messages.Conversation;
import de.weldetia.stashcat_api.model.user.User;
import de.jalvirio.stashcat.stashlog.StashLogger;

import java.util.Collection;

public class ContactFragment extends ViewInitFragment {

    Button sendMessageButton;
    ProgressBar progressBar2;

    private User user;

    /**
     * This returns an argument bundle, not a fragment: "targetFragment" names the class to create
     * and "params" carries the user.
     */
    public static Bundle newInstance(User user) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("USER", user);
        Bundle arguments = new Bundle();
        arguments.putSerializable("targetFragment", ContactFragment.class);
        arguments.putBundle("params", bundle);
        return arguments;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_contact_view, container, false);
    }

    @Override
    protected void readArguments(Bundle savedInstanceState) {
        // Expects the inner bundle with the "USER" entry; user must be set here, because initViews
        // and onInitialized both dereference it.
        user = savedInstanceState.getParcelable("USER");
    }

    @Override
    protected void initToolbar(AppCompatActivity appCompatActivity) {
        ActionBar actionBar = appCompatActivity.getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        actionBar.setHomeAsUpIndicator(R.drawable.ic_close_white_24px);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.contact);
        actionBar.setDisplayShowCustomEnabled(false);
    }

    @Override
    protected void initViews(View view, Context context) {
        ImageView imageView = view.findViewById(R.id.iv_profile);
        TargetImageProperties.TargetImagePropertiesBuilder builder = new TargetImageProperties.TargetImagePropertiesBuilder(imageView);
        builder.placeholder(R.drawable.ic_person_48dp);
        TargetImageProperties imageProperties = builder.build();
        // The person icon serves as the avatar's placeholder.
        AvatarLoader.loadAvatar(imageProperties, user, false);

        progressBar2 = view.findViewById(R.id.progressBar);
        // The progress bar stays hidden until a conversation is being created.
        progressBar2.setVisibility(View.GONE);

        ((TextView) view.findViewById(R.id.tv_profil_name)).setText(String.format("%s %s", user.getFirstName(), user.getLastName()));

        sendMessageButton = view.findViewById(R.id.bn_send_message);

        // Only a FORBIDDEN result hides the button; any other result wires up the click handler.
        if (PermissionChecks.canCreateConversation() == PermissionChecks.Result.FORBIDDEN) {
            sendMessageButton.setVisibility(View.GONE);
        } else {
            sendMessageButton.setOnClickListener(v -> {
                openChatWithUser(user.getId());
            });
        }

        ((TextView) view.findViewById(R.id.tv_state)).setText(user.getStatus().isEmpty() ? getString(R.string.default_state) : user.getStatus());
    }

    @Override
    protected void onInitialized(Bundle savedInstanceState) {
        // Both lookups run off the UI thread, and their results are only written to the log.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            Collection<BaseChat> channels = ChatManager.INSTANCE.getChatsSharedWithUser(user.getId(), EntityType.Channel);
            Collection<BaseChat> conversations = ChatManager.INSTANCE.getChatsSharedWithUser(user.getId(), EntityType.Conversation);
            StashLogger.error(BaseFragment.TAG, "shared channels: %d", channels.size());
            StashLogger.error(BaseFragment.TAG, "shared conversations: %d", conversations.size());
        });
    }

    /**
     * For example, if DataHolder already holds a conversation with this user, it is opened at
     * once; only when the lookup returns null is a new one created.
     */
    protected void openChatWithUser(long userId) {
        Conversation conversation = DataHolder.INSTANCE.getConversationByUserId(userId);
        if (conversation != null) {
            openConversation(conversation);
        } else {
            createConversationWithUser(userId);
        }
    }

    /**
     * The button is hidden before the request so that no second creation can start while one is
     * pending; ContactChatListener shows it again on error.
     */
    protected void createConversationWithUser(long userId) {
        sendMessageButton.setVisibility(View.GONE);
        progressBar2.setVisibility(View.VISIBLE);
        // Create new Chat
        ChatCreator chatCreator = new ChatCreator();
        long[] userIds = new long[1];
        userIds[0] = userId;
        chatCreator.createChat(userIds, new ContactChatListener(this));
    }

    /**
     * Replaces this fragment in R.id.container with the chat. It is called directly from
     * openChatWithUser and, on the UI thread, from ContactChatListener.
     */
    void openConversation(Conversation conv) {
        replaceFragment(ChatFragment.newInstance(conv), false, R.id.container);
    }
}
