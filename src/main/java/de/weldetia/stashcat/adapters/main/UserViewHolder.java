/*
 * Binds a user row with the display name, status text, a coloured ring around the avatar and the
 * user's avatar. Three ring drawables are built once into static fields and shared by every row.
 * bind picks one ring per user and changes a view's content only when it differs.
 */
package de.weldetia.stashcat.adapters.main;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.adapters.ModelListAdapter;
import de.weldetia.stashcat.customs.image.AvatarLoader;
import de.weldetia.stashcat.files.ChatTextUtils;
import de.weldetia.stashcat.media.TargetImageProperties;
import de.weldetia.stashcat_api.model.user.User;

/**
 * ViewHolder für User-Objekte
 */
public class UserViewHolder extends MainListViewHolder<User> {
    /**
     * Each is built from the same round border resource and mutated, so its colour filter stays
     * separate from the other two and from other uses of the resource.
     */
    private static Drawable onlineForeground = null,
            offlineForeground = null,
            shareForeground = null;

    public UserViewHolder(final View view, final ModelListAdapter.ViewHolderClicks clicks) {
        super(view, clicks);

        Context context = view.getContext();

        if (offlineForeground == null) {
            int offlineBg = ContextCompat.getColor(context, R.color.font_color_offline);

            offlineForeground = ContextCompat.getDrawable(context, R.drawable.roundboarder).mutate();
            offlineForeground.setColorFilter(offlineBg, PorterDuff.Mode.SRC_IN);
        }

        if (onlineForeground == null) {
            int onlineBg = ContextCompat.getColor(context, R.color.font_color_online);

            onlineForeground = ContextCompat.getDrawable(context, R.drawable.roundboarder).mutate();
            onlineForeground.setColorFilter(onlineBg, PorterDuff.Mode.SRC_IN);
        }

        if (shareForeground == null) {
            int sharedBg = ContextCompat.getColor(context, R.color.background_link_share);

            shareForeground = ContextCompat.getDrawable(context, R.drawable.roundboarder).mutate();
            shareForeground.setColorFilter(sharedBg, PorterDuff.Mode.SRC_IN);
        }

    }

    /**
     * Füllt das ViewHolder Objekt
     *
     * @param user     das anzuzeigende Model
     * @param selected gibt an, ob das Model ausgewählt ist
     */
    @Override
    public void bind(User user, boolean selected) {
        this.selectedId = user.getId();

        String username = ChatTextUtils.getDisplayName(user);
        String status = user.getStatus();

        // The text is set only when it differs, which avoids a redundant setText when a row is
        // rebound.
        if (!titleView.getText().equals(username))
            titleView.setText(username);

        if (!detailView.getText().equals(status))
            detailView.setText(status);

        // A user with a null active value gets the share ring; otherwise isOnline chooses between
        // the online and offline rings.
        final Drawable backgroundDrawable = (user.getActive() == null) ? shareForeground :
                ((user.isOnline()) ? onlineForeground : offlineForeground);

        Drawable currentForeground = previewContainer.getForeground();

        // Comparing with the shared instances sets the foreground only when the ring actually
        // changes.
        if (currentForeground == null || !currentForeground.equals(backgroundDrawable)) {
            previewContainer.setForeground(backgroundDrawable);
        }

        final TargetImageProperties.TargetImagePropertiesBuilder builder =
                new TargetImageProperties.TargetImagePropertiesBuilder(logoView);

        builder.placeholder(R.drawable.ic_person_48dp);
        // The check reads selectedId when run, so it fails once the holder shows a different user.
        builder.beforeLoadCheck(() -> (this.selectedId == user.getId()));

        AvatarLoader.loadImage(builder.build(), user, false);
    }

}
