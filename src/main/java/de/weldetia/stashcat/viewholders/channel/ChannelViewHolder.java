/*
 * Shows one channel as a list row with its name, a hash logo, a state icon, an unread badge and a
 * tap action. The constructor looks up the child views and, while they are still null, builds four
 * tinted icons plus the hash icon into static fields shared by every holder. bind picks the state
 * icon and the tap action from the channel's membership, password and closed flags, so the
 * listener must be passed in at construction for taps to do anything.
 */
package de.weldetia.stashcat.viewholders.channel;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.viewholders.BaseViewHolder;
import de.weldetia.stashcat.fragments.ChannelOverviewFragment;
import de.weldetia.stashcat.customs.RoundedImageView;
import de.weldetia.stashcat_api.model.channel.Channel;

public class ChannelViewHolder extends BaseViewHolder<Channel> {
    /**
     * Shared by all holders and created from the context of the first holder built; once set they
     * are not rebuilt.
     */
    private static Drawable doneIcon;
    private static Drawable keyIcon;
    private static Drawable emailIcon;
    private static Drawable hashIcon;
    private static Drawable sendIcon;
    private RoundedImageView logoView;
    private TextView titleView;
    private TextView detailView;
    private TextView badgeText;
    private ImageView iconView;
    private RelativeLayout badgeContainer;
    private LinearLayout companyContainer;
    private ChannelOverviewFragment.OnItemClickListener itemClickListener;

    public ChannelViewHolder(View view, ChannelOverviewFragment.OnItemClickListener listener) {
        super(view);
        logoView = view.findViewById(R.id.logo);
        titleView = view.findViewById(R.id.title);
        detailView = view.findViewById(R.id.detail);
        badgeText = view.findViewById(R.id.tv_badge);
        iconView = view.findViewById(R.id.icon);
        badgeContainer = view.findViewById(R.id.badgeContainer);
        companyContainer = view.findViewById(R.id.ll_company);

        itemClickListener = listener;
        if (doneIcon == null) {
            // mutate() gives this drawable its own state, so the color filter tints only this copy
            // and not other users of the same drawable resource.
            doneIcon = ContextCompat.getDrawable(view.getContext(), R.drawable.ic_done_white_24dp).mutate();
            doneIcon.setColorFilter(ContextCompat.getColor(view.getContext(), R.color.state_ok), PorterDuff.Mode.MULTIPLY);
        }

        if (keyIcon == null) {
            keyIcon = VectorDrawableCompat.create(view.getResources(), R.drawable.ic_vpn_key_white_24px, null).mutate();
            keyIcon.setColorFilter(ContextCompat.getColor(view.getContext(), R.color.background_link_share), PorterDuff.Mode.MULTIPLY);
        }

        if (emailIcon == null) {
            emailIcon = VectorDrawableCompat.create(view.getResources(), R.drawable.ic_email_white_24px, null).mutate();
            emailIcon.setColorFilter(ContextCompat.getColor(view.getContext(), R.color.background_link_share), PorterDuff.Mode.MULTIPLY);
        }


        if (sendIcon == null) {
            sendIcon = VectorDrawableCompat.create(view.getResources(), R.drawable.ic_send_white_24px, null).mutate();
            sendIcon.setColorFilter(ContextCompat.getColor(view.getContext(), R.color.background_link_share), PorterDuff.Mode.MULTIPLY);
        }

        if (hashIcon == null) {
            hashIcon = VectorDrawableCompat.create(view.getResources(), R.drawable.ic_hash_smaller, null);
        }
    }

    @Override
    public void reset() {
    }

    @Override
    public void bind(Channel channel, boolean showAvatar) {
        logoView.setImageDrawable(hashIcon);

        titleView.setText(channel.getName());

        // Checks run in order, so membership wins: a closed password channel the user belongs to
        // still shows the done icon, while a closed password channel without membership skips the
        // key branch and shows the send or email icon.
        if (channel.getMembership() != null && channel.getMembership().isMember()) {
            iconView.setImageDrawable(doneIcon);
        } else if (channel.isPassword() && !channel.isClosed()) {
            iconView.setImageDrawable(keyIcon);
        } else if (channel.isClosed()) {
            if (channel.isRequestPending()) {
                iconView.setImageDrawable(sendIcon);
            } else {
                iconView.setImageDrawable(emailIcon);
            }

        } else {
            // Cleared explicitly because holders are recycled; without this a previous channel's
            // icon would stay on the row.
            iconView.setImageDrawable(null);
        }

        int count = channel.getUnreadCount();
        // For example an unread count of 3 shows the badge with "3"; zero or a negative count
        // hides it, which also removes a badge left from a recycled row.
        if (count > 0) {
            String titleStr = Integer.toString(count);
            badgeContainer.setVisibility(View.VISIBLE);
            badgeText.setText(titleStr);
        } else {
            badgeContainer.setVisibility(View.GONE);
        }

        if (itemClickListener != null) {
            // Set anew on each bind so the lambda captures the channel now bound; a member opens
            // it, a non-member of an open channel joins, and a non-member of a closed channel
            // requests access.
            companyContainer.setOnClickListener(view -> {
                if (channel.getMembership() != null && channel.getMembership().isMember()) {
                    itemClickListener.onOpenChannel(channel);
                } else if (!channel.isClosed()) {
                    itemClickListener.onJoinChannel(channel);
                } else if (channel.isClosed()) {
                    itemClickListener.onRequestAccess(channel);
                }
            });
        }
    }
}
