/*
 * Displays notifications in reversed natural order, with one row style per kind. getItemViewType
 * maps each notification's message type to a NotificationType integer, and onCreateViewHolder maps
 * that integer back to a holder: new device, invitation, membership request, key request, a
 * progress row, or a fallback. Every notification holder inflates row_new and lets the base class
 * set the date. It then fills the title, detail, icon and badge, and sends a tap on the row
 * container to one method of the click listener. EVENT_INVITE notifications can't be selected, and
 * the search text is empty.
 */
package de.weldetia.stashcat.adapter.lists;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.adapters.ModelListAdapter;
import de.weldetia.stashcat.viewholders.BaseViewHolder;
import de.weldetia.stashcat.viewholders.ProgressViewHolder;
import de.weldetia.stashcat.files.ChatTextUtils;
import de.weldetia.stashcat.files.DateUtils;
import de.weldetia.stashcat.files.DeviceUtils;
import de.weldetia.stashcat.chatlist.NotificationFragment;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.model.settings.NotificationType;
import de.weldetia.stashcat_api.model.account.ActiveDevice;
import de.weldetia.stashcat_api.model.base.BaseChat;
import de.weldetia.stashcat_api.model.channel.Channel;
import de.weldetia.stashcat_api.model.enums.InvitationStatus;
import de.weldetia.stashcat_api.model.enums.MessageType;
import de.weldetia.stashcat_api.model.notfication.Content;
import de.weldetia.stashcat_api.model.notfication.MembershipRequestChild;
import de.weldetia.stashcat_api.model.notfication.Notification;
import de.weldetia.stashcat_api.model.user.User;

public class NotificationAdapter extends ModelListAdapter<Notification, BaseViewHolder<Notification>> {

    /**
     * Receives the row taps; the holder decides which method is called: onDecline, onAccept,
     * onDetails, onClick or onDelete.
     */
    private NotificationFragment.OnNotificationClickListener clickListener;

    public NotificationAdapter(ViewHolderClicks cl, NotificationFragment.OnNotificationClickListener clickListener) {
        super(cl, Notification.class);
        this.clickListener = clickListener;
    }

    @Override
    public BaseViewHolder<Notification> onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType; any value not listed here gets the fallback holder,
        // which shows generic unknown-type text.
        switch (NotificationType.findByInteger(viewType)) {
            case NEW_DEVICE:
                return new NewDeviceViewHolder(parent);
            case INVITATION:
                return new InvitationViewHolder(parent);
            case MEMBERSHIP_REQUEST:
                return new MemberRequestViewHolder(parent);
            case KEY_REQUEST:
                return new KeyRequestViewHolder(parent);
            case PROGRESS:
                return new ProgressViewHolder<>(parent);
            default:
                return new UnknownNotificationViewHolder(parent);
        }
    }

    @Override
    public long getItemId(int i) {
        // Stable ids are the notification ids.
        return items.get(i).getId();
    }

    @Override
    protected int compareItems(Notification lhs, Notification rhs) {
        // The arguments are reversed, so the list runs from the highest to the lowest
        // Notification.compareTo order.
        return rhs.compareTo(lhs);
    }

    @Override
    public int getItemViewType(int position) {
        Notification notification = items.get(position);
        // Round trip with onCreateViewHolder: message type to NotificationType to its integer,
        // then back through findByInteger.
        return NotificationType.findByNotiType(notification.getType()).getType();
    }

    @Override
    protected boolean isSelectable(Notification item) {
        // Only EVENT_INVITE notifications are excluded from selection; every other type is
        // selectable.
        return isTypeIncluded(item.getType());
    }

    private boolean isTypeIncluded(MessageType type) {
        switch (type) {
            case EVENT_INVITE:
                return false;
            default:
                return true;
        }
    }

    @Override
    protected String getSearchText(Notification item) {
        // Notifications offer no text to search.
        return "";
    }

    @Override
    protected boolean isSelectionRestricted() {
        return true;
    }

    protected class NewDeviceViewHolder extends BaseNotificationViewHolder {
        NewDeviceViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_new, parent,
                    false));
        }

        @Override
        public void bind(Notification item, boolean itemSelected) {
            super.bind(item, itemSelected);
            if (item == null) {
                return;
            }

            ActiveDevice content = item.getDevice();
            // Without device data, the row shows only the date set by the base bind.
            if (content == null) {
                return;
            }

            final Context context = itemView.getContext();
            titleView.setText(App.getAppContext().getString(R.string.new_device_signed_in));
            detailView.setText(content.getAppName());

            // The icon is chosen per device through DeviceUtils.
            Drawable logo = VectorDrawableCompat.create(App.getAppContext().getResources(),
                    DeviceUtils.getDeviceIconLarge(content), null);

            if (logo != null) {
                // mutate gives this row its own drawable state, so the tint below doesn't spread
                // to other rows that load the same vector.
                logo = logo.mutate();
            }

            // Tinted with the online color only when both the socket and socket id strings are
            // non-empty; otherwise the icon keeps its own colors.
            if (logo != null && !content.getSocket().isEmpty() && !content.getSocketId().isEmpty()) {
                logo.setColorFilter(ContextCompat.getColor(context, R.color.font_color_online), PorterDuff.Mode.MULTIPLY);
            }
            this.logoView.setImageDrawable(logo);
            // Tapping a new-device row calls onDecline on the adapter's listener.
            container.setOnClickListener(v -> getOuter().clickListener.onDecline(itemView, item));
        }

        private NotificationAdapter getOuter() {
            return NotificationAdapter.this;
        }
    }

    protected class InvitationViewHolder extends BaseNotificationViewHolder {
        InvitationViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_new, parent,
                    false));
        }

        @Override
        public void bind(Notification item, boolean itemSelected) {
            super.bind(item, itemSelected);
            if (item == null) {
                return;
            }

            Context context = itemView.getContext();
            Content content = item.getContent();
            // The sender stays null when the notification has no content.
            User sender = null;
            if (content != null) {
                sender = content.getSender();
            }

            // These defaults stay when content is missing: neither accepted nor pending, with
            // empty names and empty invite text.
            boolean accepted = false;
            boolean pending = false;
            String userName = "";
            String channelName = "";
            String inviteText = "";

            if (content != null) {
                BaseChat chat = content.getChat();
                accepted = content.getStatus() == InvitationStatus.ACCEPTED;
                // Only OPEN counts as pending. Any status other than ACCEPTED or OPEN is neither,
                // which later shows the ✘ badge.
                pending = content.getStatus() == InvitationStatus.OPEN;

                if (sender != null) {
                    userName = String.format("%s %s", sender.getFirstName(), sender.getLastName());
                }

                if (chat != null) {
                    channelName = chat.getName();
                }

                // Formatted even when the channel name is still empty because the chat is missing.
                inviteText = context.getString(R.string.invite_text, channelName);
            }


            // Falls back to the unknown-type string when no sender name was built.
            titleView.setText(userName.isEmpty() ? context.getString(R.string.unknown_type) :
                    userName);

            // channelName is checked for null because chat.getName() supplies it; an empty or
            // missing name shows the channel-gone text instead.
            if (content != null && channelName != null && channelName.length() > 0) {
                SpannableString ssb = new SpannableString(inviteText);
                // The span starts one character before the name, so that character is bolded too.
                // For example, in "Join Team" with name "Team", indexOf is 5, so start is 4 and
                // end is 9, bolding " Team".
                int start = inviteText.indexOf(channelName) - 1;
                int end = inviteText.indexOf(channelName) + channelName.length();

                ssb.setSpan(new StyleSpan(Typeface.BOLD), start, end, 0);
                detailView.setText(ssb);
            } else {
                detailView.setText(new SpannableString(context.getString(R.string.channel_does_not_exist_anymore)));
            }

            Drawable logo = VectorDrawableCompat.create(
                    context.getResources(), R.drawable.ic_invitation_48dp_smaller, null);

            this.logoView.setImageDrawable(logo);


            // Badge: "?" while pending, "✓" on an online-colored background when accepted, and "✘"
            // on the plain background otherwise.
            String badgeText = "?";
            Drawable badgeBg = ContextCompat
                    .getDrawable(context, R.drawable.badge_background);

            if (!pending) {
                badgeText = accepted ? "✓" : "✘";

                if (accepted && badgeBg != null) {
                    // Mutated before tinting, so other rows that share the badge background keep
                    // their color.
                    badgeBg = badgeBg.mutate();
                    badgeBg.setColorFilter(ContextCompat.getColor(context, R.color.font_color_online), PorterDuff.Mode.SRC_IN);
                }
            }

            badgeView.setText(badgeText);
            badgeView.setBackground(badgeBg);
            // Set visible explicitly; the key-request and fallback rows set their badge to GONE.
            badgeView.setVisibility(View.VISIBLE);

            // Tapping an invitation row calls onAccept.
            container.setOnClickListener(v -> getOuter().clickListener.onAccept(itemView, item));
        }

        private NotificationAdapter getOuter() {
            return NotificationAdapter.this;
        }
    }

    protected class MemberRequestViewHolder extends BaseNotificationViewHolder {
        MemberRequestViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_new, parent,
                    false));
        }

        @Override
        public void bind(Notification item, boolean itemSelected) {
            super.bind(item, itemSelected);
            if (item == null) {
                return;
            }

            // Expects a membership-request notification's child to be a MembershipRequestChild;
            // the channel inside it supplies all of the row text.
            MembershipRequestChild membershipRequestChild =
                    (MembershipRequestChild) item.getChild();
            Channel channel = membershipRequestChild.getChannel();
            // Without a channel, only the date is shown.
            if (channel == null) {
                return;
            }

            Context context = itemView.getContext();
            // The number of request ids picks the plural form of the detail text. The count itself
            // isn't inserted, because getQuantityText takes no format arguments.
            int quantity = channel.getRequestIds().size();
            detailView.setText(App.getAppContext().getResources().getQuantityText(
                    R.plurals.member_request_plural, quantity));

            titleView.setText(channel.getName());

            Drawable logo = VectorDrawableCompat.create(
                    App.getAppContext().getResources(), R.drawable.ic_hash, null);

            if (logo != null) {
                // mutate keeps this row's drawable independent of other rows that show the same
                // icon.
                logo = logo.mutate();
            }

            this.logoView.setImageDrawable(logo);
            // Tapping a membership-request row calls onDetails.
            container.setOnClickListener(v -> getOuter().clickListener.onDetails(itemView, item));
        }

        private NotificationAdapter getOuter() {
            return NotificationAdapter.this;
        }
    }

    protected class KeyRequestViewHolder extends BaseNotificationViewHolder {
        KeyRequestViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_new, parent,
                    false));
        }

        @Override
        public void bind(Notification item, boolean itemSelected) {
            super.bind(item, itemSelected);
            if (item == null) {
                return;
            }

            Context context = itemView.getContext();
            User user = item.getUser();
            // The title is the same for every key-request row; the user only affects the detail
            // line.
            String title = context.getString(R.string.notification_title_key_resetted);

            if (user != null) {
                String name = ChatTextUtils.getDisplayName(user);
                String text = context.getString(R.string.notification_key_resetted, name);
                SpannableString ssb = new SpannableString(text);
                // Bolds the first name.length() characters, which matches the name only if the
                // formatted text begins with it. For example, the name "Ann Lee" bolds indices 0
                // to 7.
                ssb.setSpan(new StyleSpan(Typeface.BOLD), 0, name.length(), 0);
                detailView.setText(ssb);
            } else {
                // Without a user, the detail line is blanked.
                detailView.setText("");
            }

            badgeView.setVisibility(View.GONE);
            titleView.setText(title);
            logoView.setImageDrawable(VectorDrawableCompat.create(context.getResources(),
                    R.drawable.ic_vpn_key_48dp_smaller, null));

            // Tapping a key-request row calls onClick.
            container.setOnClickListener(v -> getOuter().clickListener.onClick(itemView, item));
        }

        private NotificationAdapter getOuter() {
            return NotificationAdapter.this;
        }
    }

    protected class UnknownNotificationViewHolder extends BaseNotificationViewHolder {
        UnknownNotificationViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_new, parent,
                    false));
        }

        @Override
        public void bind(Notification item, boolean itemSelected) {
            // Shows fixed unknown-type texts, whatever the notification holds.
            super.bind(item, itemSelected);

            Context context = itemView.getContext();

            titleView.setText(App.getAppContext().getString(R.string.unknown_type));
            detailView.setText(App.getAppContext().getString(R.string.notification_type_unknown));

            logoView.setImageDrawable(VectorDrawableCompat.create(context.getResources(),
                    R.drawable.ic_round_help_48dp_smaller, null));
            badgeView.setVisibility(View.GONE);
            // Tapping an unknown row calls onDelete.
            container.setOnClickListener(v -> getOuter().clickListener.onDelete(itemView, item));
        }

        private NotificationAdapter getOuter() {
            return NotificationAdapter.this;
        }
    }

    /**
     * Holds the row_new views that every notification holder fills; the constructor looks them up
     * once per inflated row.
     */
    private abstract class BaseNotificationViewHolder extends BaseViewHolder<Notification> {

        ConstraintLayout container;
        ImageView logoView;
        TextView titleView;
        TextView detailView;
        TextView dateView;
        TextView badgeView;
        FrameLayout touchArea;

        BaseNotificationViewHolder(View itemV) {
            super(itemV);
            container = itemV.findViewById(R.id.rl_item);
            logoView = itemV.findViewById(R.id.logo);
            titleView = itemV.findViewById(R.id.title);
            detailView = itemV.findViewById(R.id.detail);
            dateView = itemV.findViewById(R.id.date);
            badgeView = itemV.findViewById(R.id.badge);
            touchArea = itemV.findViewById(R.id.touchArea);

            // The touchArea view is hidden on every notification row.
            touchArea.setVisibility(View.GONE);
        }

        @Override
        public void reset() {
            // Clears the texts, the icon, the badge background and the click listener; badge
            // visibility is left as it was.
            logoView.setImageDrawable(null);
            titleView.setText(null);
            detailView.setText(null);
            dateView.setText(null);
            badgeView.setText(null);
            badgeView.setBackground(null);
            container.setOnClickListener(null);
        }

        public void bind(Notification item, boolean itemSelected) {
            // Sets the short timestamp from the notification's time; each subclass calls this
            // before filling its own views.
            dateView.setText(DateUtils.formatShortTimestamp(dateView.getContext(), item.getTime()));
        }
    }

}
