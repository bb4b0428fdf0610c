/*
 * Shows a sorted list of users, each with a display name, a "manager" note for ids in managerIds
 * and a coloured avatar border for link, offline or online state. Data passes through updateData
 * into a SortedList ordered by a batched UserDiffCallback2. The selection is limited to one user.
 * Row taps and long presses go to the OnItemClickListener, which has to be set before rows are
 * tapped. The three border drawables are built once in the constructor and shared by all rows.
 */
package de.weldetia.stashcat.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.SortedList.BatchedCallback;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.adapter.SelectableListAdapter;
import de.weldetia.stashcat.viewholders.BaseViewHolder;
import de.weldetia.stashcat.customs.image.AvatarLoader;
import de.weldetia.stashcat.files.ChatTextUtils;
import de.weldetia.stashcat.media.TargetImageProperties;
import de.weldetia.stashcat_api.model.user.User;

import java.util.ArrayList;
import java.util.HashSet;

public class UserListAdapter extends SelectableListAdapter<User, UserListAdapter.ViewHolder> {

    private String tag3 = getClass().getSimpleName();
    /**
     * The own user always gets the online border, whatever its active or online state.
     */
    private long ownUserId;
    /**
     * Ids of users shown as managers. It must not be null once rows are bound, because bind checks
     * it directly.
     */
    private HashSet<Long> managerIds;
    private Drawable offlineBorder;
    private Drawable onlineBorder;
    private Drawable linkBorder;

    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemLongClick(User user, View view);

        void onItemClick(User user, View view);
    }

    public UserListAdapter(Context context, ArrayList<User> roomDatas, long ownUserId, HashSet<Long> managerIds) {
        // Installs the batched sorting callback before setUsers passes in the first data.
        initAdapter(User.class, new BatchedCallback(new UserDiffCallback2(this, this)));
        setUsers(roomDatas);
        // Allows at most one selected user at a time.
        setMaxSelection(1);
        this.ownUserId = ownUserId;
        this.managerIds = managerIds;

        if (offlineBorder == null) {
            int color = ContextCompat.getColor(context, R.color.font_color_offline);

            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.roundboarder);
            // If the drawable cannot be loaded, this border stays null and the affected rows get
            // no border.
            if (drawable != null) {
                offlineBorder = drawable.mutate();
                offlineBorder.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        }
        if (onlineBorder == null) {
            int color = ContextCompat.getColor(context, R.color.font_color_online);

            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.roundboarder);
            if (drawable != null) {
                onlineBorder = drawable.mutate();
                onlineBorder.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        }
        if (linkBorder == null) {
            int color = ContextCompat.getColor(context, R.color.background_link_share);

            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.roundboarder);
            if (drawable != null) {
                linkBorder = drawable.mutate();
                linkBorder.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    @Override
    protected String getSearchText(User item) {
        // First and last name are joined without a space, so "Ann" and "Lee" are searched as
        // "AnnLee".
        return item.getFirstName() + item.getLastName();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setManagerIds(HashSet<Long> managerIds) {
        this.managerIds = managerIds;
    }

    /**
     * Sends the users through updateData, which sorts them into the list with the batched
     * callback.
     */
    public void setUsers(ArrayList<User> users) {
        updateData(users);
    }

    public class ViewHolder extends BaseViewHolder<User> {

        public ConstraintLayout container;
        public ImageView logoView;
        public TextView titleView, detailView;
        public FrameLayout previewContainer;

        public ViewHolder(View convertView) {
            super(convertView);
            container = convertView.findViewById(R.id.rl_item);
            logoView = convertView.findViewById(R.id.logo);

            titleView = convertView.findViewById(R.id.title);
            detailView = convertView.findViewById(R.id.detail);
            previewContainer = convertView.findViewById(R.id.preview_container);
        }

        @Override
        public void reset() {
        }

        @Override
        public void bind(User item, boolean isSelected) {
            String contactName = ChatTextUtils.getDisplayName(item);
            container.setSelected(isSelected);
            titleView.setText(contactName);
            // Only the manager note is shown as detail text. Every other user gets an empty detail
            // line.
            if (managerIds.contains(item.getId())) {
                detailView.setText(detailView.getContext().getResources().getString(R.string.manager));
            } else {
                detailView.setText("");
            }

            Drawable previewBorder;

            // Border choice: a user with no active value gets the link border, an inactive user
            // who is not online gets the offline border, and an online user gets the online
            // border. The own user gets the online border in every case.
            if (item.getActive() == null && item.getId() != ownUserId) {
                previewBorder = linkBorder;
            } else if (!item.isOnline() && item.getId() != ownUserId) {
                previewBorder = offlineBorder;
            } else {
                previewBorder = onlineBorder;
            }
            previewContainer.setForeground(previewBorder);

            TargetImageProperties.TargetImagePropertiesBuilder imageBuilder = new TargetImageProperties.TargetImagePropertiesBuilder(logoView);
            imageBuilder.placeholder(R.drawable.ic_person_48dp);
            // The check before loading always passes, so every bind loads the avatar.
            imageBuilder.beforeLoadCheck(() -> true);
            AvatarLoader.loadAvatar(imageBuilder.build(), item, false);

            // Returning false leaves the long press unconsumed, so the normal click listener can
            // still fire after it.
            container.setOnLongClickListener(v -> {
                listener.onItemLongClick(item, v);
                return false;
            });
            container.setOnClickListener(v -> {
                listener.onItemClick(item, v);
            });
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the row_main_users layout, whatever the view type.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_main_users, parent, false);
        return new ViewHolder(view);
    }

}
