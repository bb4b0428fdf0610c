/*
 * Shows the details of one message as a sorted list of four row kinds: a sender bubble, a row of
 * action buttons, a header, and one row per user with an optional date. Each model's item type id
 * serves as the RecyclerView view type, so getItemViewType and onCreateViewHolder must stay in
 * step through ItemType.findByKey. Each holder's bind casts the model to its own subtype and fills
 * its views, and reset clears them before the holder is reused. The holders that load avatars keep
 * a boundId so that a load started for an earlier item is skipped once the holder shows another
 * item. Clicks in the button row go to the listener passed to the constructor.
 */
package de.weldetia.stashcat.adapter.lists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.SortedList;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.adapter.view_holder.message_info.HeaderModel;
import de.weldetia.stashcat.adapter.view_holder.message_info.MessageInfoBaseModel;
import de.weldetia.stashcat.adapter.view_holder.message_info.MessageInfoButtonRowModel;
import de.weldetia.stashcat.adapter.view_holder.message_info.MessageSenderModel;
import de.weldetia.stashcat.adapter.view_holder.message_info.UserViewModel;
import de.weldetia.stashcat.adapter.SelectableListAdapter;
import de.weldetia.stashcat.viewholders.BaseViewHolder;
import de.weldetia.stashcat.channel.details.MessageInfoFragment;
import de.weldetia.stashcat.chat.UserDataManager;
import de.weldetia.stashcat.customs.RoundedImageView;
import de.weldetia.stashcat.customs.image.AvatarLoader;
import de.weldetia.stashcat.files.DateUtils;
import de.weldetia.stashcat.files.FileTypeUtils;
import de.weldetia.stashcat.media.TargetImageProperties;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.other.GlideUtils;
import de.weldetia.stashcat_api.model.cloud.File;
import de.weldetia.stashcat_api.model.messages.Message;
import de.weldetia.stashcat_api.model.user.User;

import java.util.Date;
import java.util.List;

public class MessageInfoAdapter extends SelectableListAdapter<MessageInfoBaseModel, BaseViewHolder<MessageInfoBaseModel>> {


    /**
     * Receives the button row's click callbacks. Each callback is captured in a lambda at bind
     * time together with that row's message.
     */
    private MessageInfoFragment.OnActionButtonClickListener actionListener;

    public MessageInfoAdapter(MessageInfoFragment.OnActionButtonClickListener actionListener) {
        this.actionListener = actionListener;

        // Items are kept sorted, and changes are batched through SortedList.BatchedCallback.
        // MessageInfoDiffCallback gets this adapter for both of its arguments.
        initAdapter(MessageInfoBaseModel.class, new SortedList.BatchedCallback(new MessageInfoDiffCallback(this, this)));
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the model's own getId, so the same model keeps the same id after the
        // list is re-sorted.
        return items.get(position).getId();
    }

    @Override
    public int getItemViewType(int position) {
        // The type id set here comes back as viewType in onCreateViewHolder, where findByKey turns
        // it into an ItemType again.
        return items.get(position).getItemType().getTypeId();
    }

    @Override
    public BaseViewHolder<MessageInfoBaseModel> onCreateViewHolder(ViewGroup parent, int viewType) {
        MessageInfoBaseModel.ItemType itemType = MessageInfoBaseModel.ItemType.findByKey(viewType);
        // Only the four listed item types get a holder. Any other value falls through to the null
        // return below.
        switch (itemType) {
            case MESSAGE_SENDER:
                return new SenderViewHolder(parent);
            case BUTTON_ROW:
                return new ButtonRowViewHolder(parent);
            case HEADER_SEEN:
                return new HeaderViewHolder(parent);
            case USER_SEEN:
                return new UserViewHolder(parent);
        }
        return null;
    }

    @Override
    protected String getSearchText(MessageInfoBaseModel model) {
        return "";
    }

    protected class HeaderViewHolder extends BaseViewHolder<MessageInfoBaseModel> {

        /**
         * Field initializers run after the super constructor has set itemView, so findViewById
         * already sees the inflated row layout.
         */
        private TextView titleView = itemView.findViewById(R.id.tv_title);

        HeaderViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_message_text_header, parent, false));
        }

        @Override
        public void reset() {
            titleView.setText(null);
        }

        @Override
        public void bind(MessageInfoBaseModel item, boolean selected) {
            // The cast only works for HEADER_SEEN rows, which onCreateViewHolder pairs with this
            // holder.
            String title = ((HeaderModel) item).getText();
            titleView.setText(title);
        }
    }

    protected class UserViewHolder extends BaseViewHolder<MessageInfoBaseModel> {

        private TextView titleView = itemView.findViewById(R.id.title);
        private TextView detailView = itemView.findViewById(R.id.detail);
        protected RoundedImageView logoView = itemView.findViewById(R.id.logo);

        /**
         * Id of the item that is currently bound, or -1 after reset. The avatar load's
         * beforeLoadCheck compares against it.
         */
        private long boundId;

        UserViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_main_users, parent, false));
        }

        @Override
        public void reset() {
            // Once this is -1, a beforeLoadCheck captured by an earlier bind no longer matches its
            // item id, so that load does not go ahead.
            boundId = -1;
            // Clears any image request on the logo so that a recycled row cannot show the previous
            // user's avatar.
            GlideUtils.withView(logoView).clear(logoView);
            detailView.setText(null);
            titleView.setText(null);
        }

        @Override
        public void bind(MessageInfoBaseModel item, boolean selected) {
            boundId = item.getId();
            UserViewModel model = (UserViewModel) item;
            User user = model.getUser();
            Date lastSeenAt = model.getDate();

            TargetImageProperties.TargetImagePropertiesBuilder builder = new TargetImageProperties.TargetImagePropertiesBuilder(logoView);
            builder.placeholder(R.drawable.ic_person_48dp);
            // only load while this holder is still bound to the same item
            builder.beforeLoadCheck(() -> boundId == item.getId());
            AvatarLoader.loadAvatar(builder.build(), user, false);
            titleView.setText(String.format("%s %s", user.getFirstName(), user.getLastName()));
            // With no date, the detail text stays as reset left it, empty.
            if (lastSeenAt != null) {
                String date = DateUtils.formatDate(detailView.getContext(), lastSeenAt);
                String time = DateUtils.formatTimeOnly(detailView.getContext(), lastSeenAt);
                // Date and time are joined by two spaces.
                detailView.setText(String.format("%s  %s", date, time));
            }
        }
    }

    protected class ButtonRowViewHolder extends BaseViewHolder<MessageInfoBaseModel> {

        private TextView encryptedText = itemView.findViewById(R.id.tv_encrypted);
        private TextView linksText = itemView.findViewById(R.id.tv_links);
        private TextView tagsText = itemView.findViewById(R.id.tv_tags);
        private TextView locationText = itemView.findViewById(R.id.tv_location);
        private TextView likesText = itemView.findViewById(R.id.tv_likes);

        private FloatingActionButton encryptedButton = itemView.findViewById(R.id.fab_encrypted);
        private FloatingActionButton linksButton = itemView.findViewById(R.id.fab_links);
        private FloatingActionButton tagsButton = itemView.findViewById(R.id.fab_tags);
        private FloatingActionButton likesButton = itemView.findViewById(R.id.fab_likes);
        private FloatingActionButton locationButton = itemView.findViewById(R.id.fab_location);

        ButtonRowViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_message_info_action_buttons, parent, false));
        }

        @Override
        public void reset() {
            encryptedText.setText(null);
            linksText.setText(null);
            tagsText.setText(null);
            locationText.setText(null);
            likesText.setText(null);

            // Only the encryption and location buttons get a new icon on each bind, so only their
            // drawables are cleared here.
            encryptedButton.setImageDrawable(null);
            locationButton.setImageDrawable(null);

            // The old listeners capture the previous item's message. Clearing them keeps a
            // recycled row from reporting clicks for that message before it is bound again.
            encryptedButton.setOnClickListener(null);
            linksButton.setOnClickListener(null);
            tagsButton.setOnClickListener(null);
            likesButton.setOnClickListener(null);
            locationButton.setOnClickListener(null);
        }

        @Override
        public void bind(MessageInfoBaseModel item, boolean selected) {
            Context context = itemView.getContext();
            Message message = ((MessageInfoButtonRowModel) item).getMessage();

            VectorDrawableCompat icon;
            String text;
            // A decrypted message shows the closed lock and the "on" string. Otherwise it shows
            // the open lock and "off".
            if (message.isDecrypted()) {
                icon = VectorDrawableCompat.create(context.getResources(), R.drawable.ic_lock_white_24px, null);
                text = context.getString(R.string.on);
            } else {
                icon = VectorDrawableCompat.create(context.getResources(), R.drawable.ic_lock_open_white_24px, null);
                text = context.getString(R.string.off);
            }
            encryptedButton.setImageDrawable(icon);
            encryptedText.setText(text);
            encryptedButton.setOnClickListener(view -> actionListener.onEncryptionClick(message));

            // The links and tags labels show the sizes of those lists, for example "3" for three
            // links.
            linksText.setText(String.valueOf(message.getLinks().size()));
            linksButton.setOnClickListener(view -> actionListener.onLinksClick(message));

            tagsText.setText(String.valueOf(message.getTagList().size()));
            tagsButton.setOnClickListener(view -> actionListener.onTagsClick(message));

            // The selected state marks whether the message is liked, and the label shows the like
            // count.
            likesButton.setSelected(message.isLiked());
            likesText.setText(String.valueOf(message.getLikes()));
            likesButton.setOnClickListener(view -> actionListener.onForwardClick(message));

            // Uses the same pattern as the encryption button and reuses icon and text: a valid
            // location gives the "on" icon and text, anything else gives "off".
            if (message.getLocation().isValid()) {
                icon = VectorDrawableCompat.create(context.getResources(), R.drawable.ic_location_on_white_24px, null);
                text = context.getString(R.string.on);
            } else {
                icon = VectorDrawableCompat.create(context.getResources(), R.drawable.ic_baseline_location_off_24px, null);
                text = context.getString(R.string.off);
            }
            locationButton.setImageDrawable(icon);
            locationText.setText(text);
            locationButton.setOnClickListener(view -> actionListener.onLocationClick(message));
        }
    }

    protected class SenderViewHolder extends BaseViewHolder<MessageInfoBaseModel> {

        private ConstraintLayout container = itemView.findViewById(R.id.container_message);
        private RoundedImageView logoView = itemView.findViewById(R.id.logo);
        private TextView titleView = itemView.findViewById(R.id.title);
        private TextView messageView = itemView.findViewById(R.id.message);
        private TextView timeView = itemView.findViewById(R.id.time);

        /**
         * Both are worked out again on every bind, from whether the current user sent the message.
         */
        private int textColor = 0;

        private int backgroundRes = 0;

        private long boundId;

        SenderViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_message_info_sender_message, parent, false));
        }

        @Override
        public void reset() {
            boundId = -1;
            GlideUtils.withView(logoView).clear(logoView);
            messageView.setText(null);
            timeView.setText(null);
        }

        @Override
        public void bind(MessageInfoBaseModel item, boolean selected) {
            boundId = item.getId();
            Context context = itemView.getContext();
            Message message = ((MessageSenderModel) item).getMessage();
            // Falls back to the dummy user when the sender is not known locally, so the avatar and
            // name code always has a User to work with.
            User sender = UserDataManager.INSTANCE.getUser(message.getSenderId());
            if (sender == null) {
                sender = UserDataManager.INSTANCE.getDummyUser();
            }

            TargetImageProperties.TargetImagePropertiesBuilder builder = new TargetImageProperties.TargetImagePropertiesBuilder(logoView);
            builder.placeholder(R.drawable.ic_person_48dp);
            // only load while this holder is still bound to the same item
            builder.beforeLoadCheck(() -> boundId == item.getId());
            AvatarLoader.loadAvatar(builder.build(), sender, false);

            // Messages from the session's own user get white text and the output background. All
            // others get black text and the input background.
            long ownUserId = App.getAppComponent().getSession().getUserId();
            if (message.getSenderId() == ownUserId) {
                textColor = ContextCompat.getColor(context, R.color.white);
                backgroundRes = R.drawable.selector_message_output;
            } else {
                textColor = ContextCompat.getColor(context, R.color.black);
                backgroundRes = R.drawable.selector_message_input;
            }
            container.setBackgroundResource(backgroundRes);

            // Builds the body as the text, then a blank line, then one "[ label ] name" line per
            // file, with blank lines between the files. For example, text "Hi" with files a.pdf
            // and b.png gives "Hi", a blank line, "[ label ] a.pdf", a blank line, "[ label ]
            // b.png".
            StringBuilder stringBuilder = new StringBuilder();
            boolean hasText = false;
            if (message.getText() != null && !message.getText().isEmpty()) {
                stringBuilder.append(message.getText());
                hasText = true;
            }

            // A null or empty file list adds nothing.
            if (message.getFiles() != null && message.getFiles().size() > 0) {
                // The blank line goes in only when text came before the files, so a message with
                // only files starts straight with its first file.
                if (hasText) {
                    stringBuilder.append("\n\n");
                }
                List<File> files = message.getFiles();
                if (files != null) {
                    for (int i = 0; i < files.size(); i++) {
                        stringBuilder.append("[ ");
                        // The label comes from the file type that FileTypeUtils derives from the
                        // extension.
                        stringBuilder.append(FileTypeUtils.getTypeLabel(context, FileTypeUtils.getFileType(files.get(i).getExt())));
                        stringBuilder.append(" ] ");
                        stringBuilder.append(files.get(i).getName());
                        // Separators go only between files, so nothing trails the last one.
                        if (i < files.size() - 1) {
                            stringBuilder.append("\n\n");
                        }
                    }
                }
            }

            titleView.setText(String.format("%s %s", sender.getFirstName(), sender.getLastName()));
            // The name, body and time all share the text colour chosen above, so they match the
            // bubble background.
            titleView.setTextColor(textColor);

            messageView.setText(stringBuilder.toString());
            messageView.setTextColor(textColor);

            // The time is shown in relative form, not as the absolute date used in the user rows.
            timeView.setText(DateUtils.formatRelativeTimestamp(context, message.getTime()));
            timeView.setTextColor(textColor);
        }
    }
}
