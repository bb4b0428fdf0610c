/*
 * Shows drawer entries held in a SortedList of DrawerBaseModel items, picking one of three row
 * layouts for each item's ItemType. The type's id serves as the RecyclerView view type, and
 * onCreateViewHolder maps it back: channel and conversation headers become header rows, channel
 * and conversation elements become chat rows, and string pairs become title/value rows. Each
 * holder saves the text colors it overrides so reset can restore them before the view is reused.
 * Tapping a chat row asks the current activity to open that chat in a TopBarActivity.
 */
package de.weldetia.stashcat.adapter.lists;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.SortedList;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.activities.BaseActivity;
import de.weldetia.stashcat.activities.TopBarActivity;
import de.weldetia.stashcat.adapter.view_holder.drawer.ChatRowModel;
import de.weldetia.stashcat.adapter.view_holder.drawer.DrawerBaseModel;
import de.weldetia.stashcat.adapter.view_holder.drawer.TextHeaderModel;
import de.weldetia.stashcat.adapter.view_holder.drawer.TextRowModel;
import de.weldetia.stashcat.adapter.SelectableListAdapter;
import de.weldetia.stashcat.viewholders.BaseViewHolder;
import de.weldetia.stashcat.channel.details.ChatFragment;
import de.weldetia.stashcat.chat.UserDataManager;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.customs.image.AvatarLoader;
import de.weldetia.stashcat.media.TargetImageProperties;
import de.weldetia.stashcat_api.model.base.BaseChat;
import de.weldetia.stashcat_api.model.enums.EntityType;
import de.weldetia.stashcat_api.model.user.User;

public class DrawerAdapter extends SelectableListAdapter<DrawerBaseModel, BaseViewHolder<DrawerBaseModel>> {

    public DrawerAdapter() {
        super();
        Class<DrawerBaseModel> baseClass = DrawerBaseModel.class;
        DrawerDiffCallback diffCallback = new DrawerDiffCallback(this, this);
        // SortedList.BatchedCallback wraps the diff callback so consecutive changes of the same
        // kind can be merged into range notifications instead of one notification per item.
        initAdapter(baseClass, new SortedList.BatchedCallback(diffCallback));
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the ItemType id, which onCreateViewHolder turns back into a type with
        // findByKey, so each type needs its own id.
        return items.get(position).getItemType().getTypeID();
    }

    @Override
    protected String getSearchText(DrawerBaseModel item) {
        // Searching matches the item type's enum name, such as CHANNEL_HEADER, rather than the
        // text shown in the row.
        return item.getItemType().name();
    }

    @Override
    public BaseViewHolder<DrawerBaseModel> onCreateViewHolder(ViewGroup parent, int viewType) {
        DrawerBaseModel.ItemType type = DrawerBaseModel.ItemType.findByKey(viewType);
        switch (type) {
            case CHANNEL_HEADER:
            case CONVERSATION_HEADER:
                return new TextHeaderViewHolder(parent);
            case CHANNEL_ELEMENT:
            case CONVERSATION_ELEMENT:
                return new ChatRowViewHolder(parent);
            case STRING_PAIR:
                return new TextRowViewHolder(parent);
        }
        // Any type not listed in the switch yields null.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Stable ids come from each model's own id.
        return items.get(position).getId();
    }

    protected class TextRowViewHolder extends BaseViewHolder<DrawerBaseModel> {
        final TextView titleView;
        final TextView valueView;
        /**
         * Holds valueView's colors from before the first override; null means the default colors
         * are still in place.
         */
        private ColorStateList pendingValueColor = null;

        public TextRowViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.viewholder_drawer_text, parent, false));
            titleView = itemView.findViewById(R.id.tv_title);
            valueView = itemView.findViewById(R.id.tv_value);
        }

        @Override
        public void reset() {
            // Restoring here keeps an override color from carrying over to an item that has no
            // color of its own.
            if (pendingValueColor != null) {
                valueView.setTextColor(pendingValueColor);
                pendingValueColor = null;
            }
        }

        @Override
        public void bind(DrawerBaseModel data, boolean payload) {
            TextRowModel rowModel = (TextRowModel) data;

            String value = rowModel.getTitle();
            CharSequence current = titleView.getText();
            // setText runs only when the text differs, so rebinding unchanged text does not reset
            // the view.
            if (current == null || !current.equals(value)) {
                titleView.setText(value);
            }

            value = rowModel.getSubtitle();
            current = valueView.getText();
            if (current == null || !current.equals(value)) {
                valueView.setText(value);
            }

            // The extra value is read as a color resource id; 0 keeps the layout's default color.
            int color = rowModel.getExtraValue();
            if (color != 0) {
                // Only the first override captures the colors, so a later bind cannot save an
                // already overridden color as the original.
                if (pendingValueColor == null) {
                    pendingValueColor = valueView.getTextColors();
                }
                valueView.setTextColor(ContextCompat.getColor(valueView.getContext(), color));
            }
        }
    }

    protected class TextHeaderViewHolder extends BaseViewHolder<DrawerBaseModel> {
        final TextView headerView;
        private ColorStateList pendingTextColor = null;

        public TextHeaderViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.viewholder_drawer_header, parent, false));
            headerView = itemView.findViewById(R.id.tv_header);
        }

        @Override
        public void reset() {
            if (pendingTextColor != null) {
                headerView.setTextColor(pendingTextColor);
                pendingTextColor = null;
            }
        }

        @Override
        public void bind(DrawerBaseModel data, boolean payload) {
            TextHeaderModel headerModel = (TextHeaderModel) data;
            String value = headerModel.getTitle();
            CharSequence current = headerView.getText();
            if (current == null || !current.equals(value)) {
                headerView.setText(value);
            }

            // Header rows use the model's index as a color resource id, with 0 meaning no
            // override, and restore it the same way in reset.
            int color = headerModel.getIndex();
            if (color != 0) {
                if (pendingTextColor == null) {
                    pendingTextColor = headerView.getTextColors();
                }
                headerView.setTextColor(ContextCompat.getColor(headerView.getContext(), color));
            }
        }
    }

    protected class ChatRowViewHolder extends BaseViewHolder<DrawerBaseModel> {
        final TextView nameView;
        final ImageView avatarView;
        private ColorStateList pendingTextColor = null;
        final ViewGroup containerView;

        public ChatRowViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.viewholder_drawer_chat, parent, false));
            nameView = itemView.findViewById(R.id.tv_chat_name);
            avatarView = itemView.findViewById(R.id.iv_chat);
            containerView = itemView.findViewById(R.id.container);
        }

        @Override
        public void reset() {
            if (pendingTextColor != null) {
                nameView.setTextColor(pendingTextColor);
                pendingTextColor = null;
            }
        }

        @Override
        public void bind(DrawerBaseModel data, boolean payload) {
            ChatRowModel itemModel = (ChatRowModel) data;
            String value = itemModel.getChatName();
            CharSequence current = nameView.getText();
            if (current == null || !current.equals(value)) {
                nameView.setText(value);
            }

            BaseChat item = itemModel.getChat();

            TargetImageProperties.TargetImagePropertiesBuilder builder = new TargetImageProperties.TargetImagePropertiesBuilder(avatarView);
            // Conversations load a user avatar; anything else is treated as a channel and gets the
            // hash placeholder.
            if (item.getModelType() == EntityType.Conversation) {
                User user = null;
                // A conversation without multiple members shows the user of its first member id; a
                // group conversation passes a null user and shows the chat placeholder.
                if (!item.hasMultipleMembers()) {
                    user = UserDataManager.INSTANCE.getUser(item.getMemberIds().get(0));
                } else {
                    builder.placeholder(R.drawable.ic_chat_small);
                }
                AvatarLoader.loadAvatar(builder.build(), user, false);
            } else {
                builder.placeholder(R.drawable.ic_hash);
                AvatarLoader.loadImage(builder.build(), null, false, false);
            }

            // The listener is replaced on every bind and captures the bound chat, so a recycled
            // row opens the chat it shows now.
            containerView.setOnClickListener(v -> {
                BaseActivity activity = (BaseActivity) App.getCurrentActivity();
                // With no current activity the tap does nothing; the cast expects the current
                // activity to be a BaseActivity.
                if (activity != null) {
                    activity.startActivityWithExtras(TopBarActivity.class, ChatFragment.buildArguments(item));
                }
            });
        }
    }
}
