/*
 * Binds one MessageItemModel to an incoming location message row. setMessage stores the model,
 * sets a dirty bit and schedules a rebind. executeBindings then reads text, visibilities, a
 * background and a location from the model and writes them to the views, loading the image through
 * AvatarLoader. It also passes the model to the nested status binding and flushes that binding.
 * mDirtyFlags is shared between the setters and the rebind and is always read or written under
 * synchronized(this).
 */
package de.weldetia.stashcat.databinding;

import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;

import de.weldetia.stashcat.customs.image.AvatarLoader;
import de.weldetia.stashcat_api.model.user.Location;

public class LocationInputBinding extends LocationInputBaseBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slot 6, the flexbox layout, contains the chat_message_status_layout_input include, whose
        // binding fills slot 8. There are 13 slots in total.
        sIncludes = new ViewDataBinding.IncludedLayouts(13);
        sIncludes.setIncludes(6,
        new String[] {"chat_message_status_layout_input"},
        new int[] {8},
        new int[] {de.weldetia.stashcat.R.layout.chat_message_status_layout_input});
        // Views found by id go into slots 9 to 12.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(de.weldetia.stashcat.R.id.spacer_date_chip, 9);
        sViewsWithIds.put(de.weldetia.stashcat.R.id.guideline3, 10);
        sViewsWithIds.put(de.weldetia.stashcat.R.id.barrier, 11);
        sViewsWithIds.put(de.weldetia.stashcat.R.id.barrierHorizontal, 12);
    }

    /**
     * Bit 0x2 marks a new message and bit 0x4 a full invalidation. executeBindings tests both
     * together with the mask 0x6. The starting -1 is overwritten by invalidateAll in the
     * constructor.
     */
    private long mDirtyFlags = -1L;

    public LocationInputBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private LocationInputBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count is 1. Slot 0 is the root ConstraintLayout passed as
        // layoutContainer, slots 1 to 7 are tagged views, and slot 8 is the status binding.
        super(bindingComponent, root, 1
            , (androidx.constraintlayout.widget.Barrier) bindings[11], (androidx.constraintlayout.widget.Barrier) bindings[12], (android.widget.TextView) bindings[1]
            , (androidx.constraintlayout.widget.Group) bindings[2], (androidx.constraintlayout.widget.Guideline) bindings[10], (android.widget.ImageView) bindings[5]
            , (android.widget.Space) bindings[9], (androidx.emoji.widget.EmojiAppCompatTextView) bindings[7], (android.widget.TextView) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0], (de.weldetia.stashcat.customs.views.ImFlexboxLayout) bindings[6]
            , (AbstractItemImageBinding) bindings[8], (android.view.View) bindings[3]
            );
        // Clears the tags that mapBindings used to find these views, since the references are now
        // held in fields.
        this.textName.setTag(null);
        this.statusGroup.setTag(null);
        this.imageLocation.setTag(null);
        this.textTimestamp.setTag(null);
        this.textSubtitle.setTag(null);
        this.layoutContainer.setTag(null);
        this.flexboxLayout.setTag(null);
        this.selectionView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning 0x4 drops a pending 0x2 bit, but the 0x6 mask still triggers the same
                // full recompute.
                mDirtyFlags = 0x4L;
        }
        // The nested status binding is invalidated too, so it recomputes along with this row.
        statusLayout.invalidateAll();
        requestRebind();
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (statusLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }
    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Id 11 is the message variable. Any other id returns false, meaning the value was not
        // taken. A value of another type fails at the cast with a ClassCastException.
        switch(variableId) {
            case 11 :
                setMessage((de.weldetia.stashcat.model.MessageItemModel) variable);
                return true;
        }
        return false;
    }

    public void setMessage(de.weldetia.stashcat.model.MessageItemModel Message) {
        this.message = Message;
        synchronized(this) {
            // The OR keeps any bit already set. For example, flags 0x4 left by invalidateAll
            // become 0x6.
            mDirtyFlags |= 0x2L;
        }
        // Notifies property-change listeners registered on this binding for id 11, then schedules
        // the rebind.
        notifyPropertyChanged(11);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int statusGroupVisibility = 0;
        String messageName = null;
        int subtitleVisibility = 0;
        int dateVisibility = 0;
        Location messageLocation = null;
        SpannableStringBuilder messageDateText = null;
        String messageSubtitle = null;
        boolean messageSelected = false;
        Drawable selectionBackground = null;
        de.weldetia.stashcat.model.MessageItemModel message = this.message;

        // Either bit leads to a full recompute; for example, 0x2 & 0x6 is 0x2, which is nonzero.
        // With a null message every local keeps its default: null texts, location and background,
        // false for the selection, and visibility 0, which is View.VISIBLE.
        if ((dirtyFlags & 0x6L) != 0) {
                if (message != null) {
                    selectionBackground = message.getIncomingBackground(getRoot().getContext());
                    messageSubtitle = message.getFormattedContent();
                    messageSelected = message.isShowAvatar();
                    messageName = message.getSentTime(getRoot().getContext());
                    subtitleVisibility = message.getFilesVisibility();
                    dateVisibility = message.getTextVisibility();
                    messageLocation = message.getLocation();
                    statusGroupVisibility = message.getIncomingVisibility();
                    // formatText receives textTimestamp, the same view that is given the result
                    // below.
                    messageDateText = message.formatText(getRoot().getContext(), textTimestamp);
            }
        }
        // Applies the computed values. The test is the same as above, so it runs exactly when the
        // values were recomputed.
        if ((dirtyFlags & 0x6L) != 0) {
            TextViewBindingAdapter.setText(this.textName, messageName);
            this.statusGroup.setVisibility(statusGroupVisibility);
            // A null location is passed through when the message is null.
            AvatarLoader.loadAvatar(this.imageLocation, messageLocation);
            TextViewBindingAdapter.setText(this.textTimestamp, messageDateText);
            this.textTimestamp.setVisibility(dateVisibility);
            TextViewBindingAdapter.setText(this.textSubtitle, messageSubtitle);
            this.textSubtitle.setVisibility(subtitleVisibility);
            // The message, null included, is passed to the nested binding before that binding is
            // flushed below.
            statusLayout.setItem(message);
            ViewBindingAdapter.setBackground(this.selectionView, selectionBackground);
            this.selectionView.setSelected(messageSelected);
        }
        // Flushes the status binding's pending work, whatever the flag bits were.
        ViewDataBinding.executeBindingsOn(statusLayout);
    }
}
