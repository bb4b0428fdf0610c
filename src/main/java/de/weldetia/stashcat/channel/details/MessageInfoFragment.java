/*
 * Shows details of one message: the sender, a row of action buttons, a "read by" header and one
 * row per user who has seen it. The message arrives as a parcel under messageArgument, and
 * initViews builds the list from it at once. It then starts a refresh that fetches the latest copy
 * by hash. Each build writes models into modelsById by model id and hands all values to the
 * adapter on the UI thread. Button clicks go through MessageActionListener, which calls back into
 * showInfoDialog and updateMessage.
 */
package de.weldetia.stashcat.channel.details;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.adapter.view_holder.message_info.HeaderModel;
import de.weldetia.stashcat.adapter.view_holder.message_info.MessageInfoBaseModel;
import de.weldetia.stashcat.adapter.view_holder.message_info.MessageInfoButtonRowModel;
import de.weldetia.stashcat.adapter.view_holder.message_info.MessageSenderModel;
import de.weldetia.stashcat.adapter.view_holder.message_info.UserViewModel;
import de.weldetia.stashcat.chat.UserDataManager;
import de.weldetia.stashcat.files.ComponentUtils;
import de.weldetia.stashcat.files.ViewUtils;
import de.weldetia.stashcat.fragments.ViewInitFragment;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.messaging.MessageManager;
import de.weldetia.stashcat.other.ListDividerDecoration;
import de.weldetia.stashcat.adapter.lists.MessageInfoAdapter;
import de.weldetia.stashcat_api.model.base.ChangeableBaseModel;
import de.weldetia.stashcat_api.model.messages.Message;
import de.weldetia.stashcat_api.model.messages.Seen;
import de.weldetia.stashcat_api.model.user.User;

import java.util.HashMap;
import java.util.Map;

public class MessageInfoFragment extends ViewInitFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Bundle key for the parcelled message, shared by newInstance and readArguments.
     */
    protected static String messageArgument = "MESSAGE_PARCEL";
    Message message;
    private MessageInfoAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Rows keyed by model id. Ids 0, 1 and 2 hold the sender, the button row and the header;
     * seen-user rows use whatever id UserViewModel reports.
     */
    private Map<Long, MessageInfoBaseModel> modelsById;

    public static MessageInfoFragment newInstance(Message msg) {
        MessageInfoFragment fragment = new MessageInfoFragment();
        Bundle args = new Bundle();
        args.putParcelable(messageArgument, msg);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initToolbar(@NonNull AppCompatActivity appCompatActivity) {
        // Enables menu callbacks. If the activity has no support action bar, the back arrow and
        // title setup is skipped.
        setHasOptionsMenu(true);

        ActionBar actionBar = appCompatActivity.getSupportActionBar();
        if (actionBar == null) return;
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24px);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getText(R.string.title_info));
    }

    @Override
    protected void readArguments(@NonNull Bundle bundle) {
        this.message = bundle.getParcelable(messageArgument);
    }

    @Override
    protected void initViews(@NonNull View view, @NonNull Context context) {
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        swipeRefresh = view.findViewById(R.id.swipe_refresh);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.addItemDecoration(new ListDividerDecoration(context, true));
        adapter = new MessageInfoAdapter(new MessageActionListener(this, context));
        recyclerView.setAdapter(adapter);
        // Fills the list from the passed message first, so the screen has content before the
        // network answer arrives.
        loadMessageInfo();
        swipeRefresh.setOnRefreshListener(this);
        final MessageInfoFragment fragment = this;
        // Posted so the spinner is started on the laid-out view, followed by the same refresh a
        // pull gesture would trigger.
        swipeRefresh.post(() -> {
            fragment.swipeRefresh.setRefreshing(true);
            fragment.onRefresh();
        });
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message_info, container, false);
    }

    private void loadMessageInfo() {
        // A new map is made only here; later builds reuse it, so refreshed rows overwrite earlier
        // ones by id instead of piling up.
        modelsById = new HashMap<>();

        buildInfoList(message);
    }

    /**
     * Refreshes the infobox data
     */
    @Override
    public void onRefresh() {
        final MessageInfoFragment fragment = this;
        // On success the list is rebuilt from the fetched message. On failure the error is
        // reported and the list is rebuilt from the current copy, which also stops the spinner.
        new MessageManager().fetchMessage(message.getHash(), fragment::buildInfoList, error -> {
            ComponentUtils.handleApiError(error);
            // on error, build the list from the data already present
            fragment.buildInfoList(fragment.message);
        });
    }

    /**
     * Builds and displays an info list of all users who saw this message and general info
     */
    private void buildInfoList(Message msg) {
        // A user not known locally falls back to the dummy user, and a missing seen time becomes
        // 0, so every seen entry still gets a row.
        for (Seen seen : msg.getSeenList()) {
            User seenUser = UserDataManager.INSTANCE.getUser(seen.getUserId());

            if (seenUser == null)
                seenUser = UserDataManager.INSTANCE.getDummyUser();

            ChangeableBaseModel<MessageInfoBaseModel> userViewModel =
                    new UserViewModel(
                            seenUser,
                            seen.getSeenAt() != null ? seen.getSeenAt().getTime() : 0L,
                            MessageInfoBaseModel.ItemType.USER_SEEN
                    );

            ((Map) modelsById).put(userViewModel.getId(), userViewModel);
        }

        // The fixed ids 0, 1 and 2 place the sender, buttons and header. updateMessage reads item
        // 1 from the adapter and expects it to be this button row.
        ChangeableBaseModel<MessageInfoBaseModel> messageSenderModel =
                new MessageSenderModel(msg, 0L);
        ChangeableBaseModel<MessageInfoBaseModel> actionButtonsModel =
                new MessageInfoButtonRowModel(msg, 1L);
        ChangeableBaseModel<MessageInfoBaseModel> headerModel =
                new HeaderModel(App.getAppContext().getString(R.string.read_by), 2L, MessageInfoBaseModel.ItemType.HEADER_SEEN);

        ((Map) modelsById).put(messageSenderModel.getId(), messageSenderModel);
        ((Map) modelsById).put(actionButtonsModel.getId(), actionButtonsModel);
        ((Map) modelsById).put(headerModel.getId(), headerModel);

        // Stores the message in the shared chat MessageManager, a different class from the
        // networking MessageManager imported above.
        de.weldetia.stashcat.chat.MessageManager.INSTANCE.updateMessage(msg);

        final MessageInfoFragment fragment = this;
        // The build can run inside a fetch callback, so the adapter update and stopping the
        // spinner are posted to the UI thread.
        ViewUtils.runOnUiThreadSafely(getActivity(), () -> {
            fragment.adapter.updateItems(fragment.modelsById.values());
            fragment.swipeRefresh.setRefreshing(false);
        });
    }

    /**
     * updates the message property and the adapter
     */
    final void updateMessage(Message msg) {
        this.message = msg;
        // Takes adapter item 1 as the button row. If that item is null, only the message field
        // changes and nothing is redrawn.
        MessageInfoButtonRowModel buttonRowModel = (MessageInfoButtonRowModel) adapter.getItem(1);

        if (buttonRowModel == null) return;
        buttonRowModel.setMessage(msg);
        adapter.updateItem(buttonRowModel);
    }

    final void showInfoDialog(Context context, String msg) {
        // A plain information dialog whose OK button has no listener, so pressing it simply closes
        // the dialog.
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle(R.string.information);
        dialog.setMessage(msg);
        dialog.setPositiveButton(R.string.ok, null);
        dialog.create().show();
    }

    /**
     * Click callbacks for the action button row; each one receives a Message.
     */
    public interface OnActionButtonClickListener {
        void onEncryptionClick(Message msg);

        void onLinksClick(Message msg);

        void onLocationClick(Message msg);

        void onForwardClick(Message msg);

        void onTagsClick(Message msg);
    }
}
