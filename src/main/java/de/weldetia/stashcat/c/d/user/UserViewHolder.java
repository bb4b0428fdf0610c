/*
 * Row holder for users that shows name, status, selection state, an avatar and, when enabled, a
 * coloured ring around the avatar. The three ring drawables are tinted once from one shared
 * resource and kept in static fields for all holders. bind fills the row, picks the ring from the
 * user's active and online state, starts an avatar load guarded by boundUserId and rebinds both
 * click listeners to the current user. reset clears the id and the image, so a pending load is
 * skipped.
 */
package de.weldetia.stashcat.c.d.user;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.viewholders.BaseViewHolder;
import de.weldetia.stashcat.customs.BooleanHolder;
import de.weldetia.stashcat.customs.image.AvatarLoader;
import de.weldetia.stashcat.files.ChatTextUtils;
import de.weldetia.stashcat.media.TargetImageProperties;
import de.weldetia.stashcat_api.model.user.User;

/**
 * Viewholder für User
 */
public class UserViewHolder extends BaseViewHolder<User> {

    /**
     * When false, bind leaves the preview container's foreground as it is.
     */
    private final boolean foregroundEnabled;
    private static Drawable offlineBackground;
    private static Drawable onlineBackground;
    private static Drawable shareBackground;
    private final ViewGroup rlItem;
    private final TextView title;
    private final TextView detail;
    private final ImageView icon;
    private final ImageView logo;
    private final FrameLayout previewContainer;
    /**
     * Read on every bind, so a change takes effect at the next rebind.
     */
    private final BooleanHolder visibilityRule;
    private final OnItemClickListener clickListener;
    private long boundUserId = -1;

    public UserViewHolder(View view, boolean foregroundEnabled, OnItemClickListener itemClickListener, BooleanHolder visibilityRule) {
        super(view);
        this.visibilityRule = visibilityRule;
        rlItem = view.findViewById(R.id.rl_item);
        title = view.findViewById(R.id.title);
        detail = view.findViewById(R.id.detail);
        icon = view.findViewById(R.id.icon);
        logo = view.findViewById(R.id.logo);
        previewContainer = view.findViewById(R.id.preview_container);
        this.foregroundEnabled = foregroundEnabled;

        Context context = view.getContext();
        if (offlineBackground == null) {
            @ColorInt int color;
            color = ContextCompat.getColor(context, R.color.font_color_offline);
            // mutate gives this drawable its own state, so the colour filter does not tint other
            // users of the same resource or the other two rings.
            offlineBackground = ContextCompat.getDrawable(context, R.drawable.roundboarder).mutate();
            offlineBackground.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        if (onlineBackground == null) {
            @ColorInt int color;
            color = ContextCompat.getColor(context, R.color.font_color_online);
            onlineBackground = ContextCompat.getDrawable(context, R.drawable.roundboarder).mutate();
            onlineBackground.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        if (shareBackground == null) {
            @ColorInt int color;
            color = ContextCompat.getColor(context, R.color.background_link_share);
            shareBackground = ContextCompat.getDrawable(context, R.drawable.roundboarder).mutate();
            shareBackground.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }

        clickListener = itemClickListener;
    }

    @Override
    public void reset() {
        boundUserId = -1;
        AvatarLoader.clearImage(logo);
    }

    @Override
    public void bind(final User user, boolean selected) {
        boundUserId = user.getId();
        title.setText(ChatTextUtils.getDisplayName(user));
        String status = user.getStatus();
        // Calls setText only when the shown text differs, sparing a redundant update on rebinds
        // that carry the same status.
        if (!detail.getText().equals(status)) {
            detail.setText(status);
        }

        if (foregroundEnabled) {
            Drawable oldForeground = previewContainer.getForeground(),
                    newForeground;
            // A null active value selects the share ring before online state is checked; otherwise
            // isOnline chooses between the online and offline rings.
            if (user.getActive() == null) {
                newForeground = shareBackground;
            } else if (user.isOnline()) {
                newForeground = onlineBackground;
            } else {
                newForeground = offlineBackground;
            }

            // The rings are shared instances, so equals compares identity, and the foreground is
            // replaced only when the ring type changes.
            if (oldForeground == null || !oldForeground.equals(newForeground)) {
                previewContainer.setForeground(newForeground);
            }
        }

        icon.setVisibility(visibilityRule.getValue() ? View.VISIBLE : View.GONE);
        this.rlItem.setSelected(selected);
        this.icon.setSelected(selected);


        final TargetImageProperties.TargetImagePropertiesBuilder builder = new TargetImageProperties.TargetImagePropertiesBuilder(logo);
        builder.placeholder(R.drawable.ic_person_48dp);
        // The load proceeds only if this holder still shows the same user, so a recycled row does
        // not get another user's avatar.
        builder.beforeLoadCheck(() -> boundUserId == user.getId());

        AvatarLoader.loadUserImage(builder.build(), user, false);

        // Listeners are reassigned on every bind because the lambdas capture this bind's user.
        rlItem.setOnClickListener(view -> clickListener.onItemClick(user));
        icon.setOnClickListener(view -> clickListener.onItemClick(user));
    }

    /**
     * Receives the user of the row whose body or icon was tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(User user);
    }

}
