/*
 * Fills a chat list row from a MainListChat. The constructor maps a 10-slot array, passes the
 * typed views to ChatItemBinding and schedules a first pass. setChat sets bit 1 and requests a
 * rebind, and invalidateAll sets the flags to 2. executeBindings takes a snapshot of the flags and
 * clears them under the lock, then reads the chat's visibilities and texts once and writes them to
 * the row's views, with mask 3 gating both the reads and the writes.
 */
package de.weldetia.stashcat.databinding;

import android.text.SpannableStringBuilder;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.emoji.widget.EmojiAppCompatTextView;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.customs.RoundedImageView;
import de.weldetia.stashcat.model.MainListChat;

public class MainListChatItemBinding extends ChatItemBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // preview_container and logo have IDs but no bindings, so they take slots 8 and 9; slots 0
        // to 7 hold the root and the bound views.
        sViewsWithIds.put(R.id.preview_container, 8);
        sViewsWithIds.put(R.id.logo, 9);
    }
    /**
     * Bit 1 marks a new chat and bit 2 a full invalidation; the initial -1 is replaced by 2 in the
     * constructor.
     */
    private long mDirtyFlags = -1L;

    public MainListChatItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10,
                                       sIncludes, sViewsWithIds));
    }

    private MainListChatItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 0 observable fields, so changes inside the MainListChat are not picked up until
        // setChat or invalidateAll runs again.
        super(bindingComponent, root, 0
                , (TextView) bindings[1]
                , (TextView) bindings[3]
                , (EmojiAppCompatTextView) bindings[4]
                , (ImageView) bindings[5]
                , (ImageView) bindings[7]
                , (ImageView) bindings[6]
                , (RoundedImageView) bindings[9]
                , (FrameLayout) bindings[8]
                , (ConstraintLayout) bindings[0]
                , (TextView) bindings[2]
        );
        // Clears the tags used to find these views during mapping; logo and previewContainer are
        // not in this list.
        this.title.setTag(null);
        this.subtitle.setTag(null);
        this.preview.setTag(null);
        this.badgeIcon.setTag(null);
        this.pinIcon.setTag(null);
        this.muteIcon.setTag(null);
        this.rootLayout.setTag(null);
        this.time.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 2L;
        }
        super.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // 12 is the binding variable id of the chat
        if (12 == variableId) {
            setChat((MainListChat) variable);
        } else {
            // Any id other than 12 returns false and leaves the stored chat untouched.
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * Null is accepted, and the next pass then applies the defaults declared in executeBindings.
     */
    public void setChat(MainListChat chat) {
        this.chat = chat;
        synchronized (this) {
            mDirtyFlags |= 1L;
        }
        notifyPropertyChanged(12);
        super.requestRebind();
    }


    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // These defaults stay in place when the chat is null: visibility 0 is View.VISIBLE and the
        // texts are null, so every icon shows and every text is set to null.
        int chatPinnedVisibility = 0;
        java.lang.String chatUnreadCountText = null;
        int chatTitleFavoriteVisibility = 0;
        SpannableStringBuilder chatSubtitle = null;
        java.lang.String chatFormattedDate = null;
        int chatTitleMuteVisibility = 0;
        java.lang.String chatChatName = null;
        int chatUnreadBadgeVisibility = 0;

        synchronized (this) {
            // Reading and zeroing inside one lock means a setChat during a pass leaves bit 1 set
            // for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        MainListChat chat = this.chat;
        if ((dirtyFlags & 3) != 0) {

            if (chat != null) {
                chatPinnedVisibility = chat.getPinnedVisibility();
                chatUnreadCountText = chat.getUnreadCountText();
                chatTitleFavoriteVisibility = chat.getFavoriteVisibility();
                // The subtitle and the date are built with the root view's Context, which these
                // getters receive again on every pass.
                chatSubtitle = chat.getSubtitle(getRoot().getContext());
                chatFormattedDate = chat.getFormattedDate(getRoot().getContext());
                chatTitleMuteVisibility = chat.getLockVisibility();
                chatChatName = chat.getChatName();
                chatUnreadBadgeVisibility = chat.getUnreadBadgeVisibility();
            }
        }
        if ((dirtyFlags & 3) != 0) {
            // Each value goes to the view named here: the unread badge visibility and unread count
            // text both go to title, the date to subtitle, the subtitle spannable to preview and
            // the chat name to time.
            title.setVisibility(chatUnreadBadgeVisibility);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(title, chatUnreadCountText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(subtitle, chatFormattedDate);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(preview, chatSubtitle);
            badgeIcon.setVisibility(chatTitleFavoriteVisibility);
            pinIcon.setVisibility(chatPinnedVisibility);
            // The chat's lock visibility controls muteIcon.
            muteIcon.setVisibility(chatTitleMuteVisibility);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(time, chatChatName);
        }
    }

}
