/*
 * Holds the views of a chat list row and the chat shown in it, as final public fields that a
 * concrete binding fills once through this constructor; the subclass decides which inflated view
 * goes into which field and how chat values reach them.
 */
package de.weldetia.stashcat.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.emoji.widget.EmojiAppCompatTextView;

import de.weldetia.stashcat.customs.RoundedImageView;
import de.weldetia.stashcat.model.MainListChat;

public abstract class ChatItemBinding extends ViewDataBinding {

    /**
     * The chat currently bound, stored by the subclass setter and read in its executeBindings; it
     * stays null until set.
     */
    protected MainListChat chat;
    @NonNull
    public final TextView title;
    @NonNull
    public final TextView subtitle;
    @NonNull
    public final EmojiAppCompatTextView preview;
    @NonNull
    public final ImageView badgeIcon;
    @NonNull
    public final ImageView pinIcon;
    @NonNull
    public final ImageView muteIcon;
    @NonNull
    public final RoundedImageView logo;
    @NonNull
    public final FrameLayout previewContainer;
    @NonNull
    public final ConstraintLayout rootLayout;
    @NonNull
    public final TextView time;

    /**
     * localFieldCount is passed to ViewDataBinding as the number of observable fields the subclass
     * tracks, and the views are stored unchanged in argument order.
     */
    protected ChatItemBinding(DataBindingComponent bindingComponent, View root, int localFieldCount
            , TextView title
            , TextView subtitle
            , EmojiAppCompatTextView preview
            , ImageView badgeIcon
            , ImageView pinIcon
            , ImageView muteIcon
            , RoundedImageView logo
            , FrameLayout previewContainer
            , ConstraintLayout rootLayout
            , TextView time
    ) {
        super(bindingComponent, root, localFieldCount);
        this.title = title;
        this.subtitle = subtitle;
        this.preview = preview;
        this.badgeIcon = badgeIcon;
        this.pinIcon = pinIcon;
        this.muteIcon = muteIcon;
        this.logo = logo;
        this.previewContainer = previewContainer;
        this.rootLayout = rootLayout;
        this.time = time;
    }
}
