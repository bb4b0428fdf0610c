/*
 * Binds one MessageItemModel to an outgoing location message row. The flow matches the incoming
 * row: setMessage stores the model, sets a dirty bit and schedules a rebind. executeBindings then
 * copies text, visibilities, the outgoing background and the location into the views and forwards
 * the model to the nested status binding. Unlike the incoming row, it drives the visibility of a
 * top spacer and has no subtitle view. mDirtyFlags is accessed only under synchronized(this).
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

public class LocationOutputBinding extends LocationOutputBaseBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slot 6, the flexbox layout, contains the chat_message_status_layout_output include,
        // whose binding fills slot 8. There are 13 slots in total.
        sIncludes = new ViewDataBinding.IncludedLayouts(13);
        sIncludes.setIncludes(6,
        new String[] {"chat_message_status_layout_output"},
        new int[] {8},
        new int[] {de.weldetia.stashcat.R.layout.chat_message_status_layout_output});
        // Views found by id go into slots 9 to 12; the spacer_barrier id maps to slot 12, which
        // becomes barrierSpacer.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(de.weldetia.stashcat.R.id.spacer_date_chip, 9);
        sViewsWithIds.put(de.weldetia.stashcat.R.id.guideline3, 10);
        sViewsWithIds.put(de.weldetia.stashcat.R.id.barrier, 11);
        sViewsWithIds.put(de.weldetia.stashcat.R.id.spacer_barrier, 12);
    }

    /**
     * Bit 0x2 marks a new message and bit 0x4 a full invalidation, and both are tested with the
     * mask 0x6. invalidateAll in the constructor replaces the starting -1.
     */
    private long mDirtyFlags = -1L;

    public LocationOutputBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private LocationOutputBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count is 1. Slot 0 is the root, slot 3 the top spacer, slot 4 the
        // selection view, slot 7 the date text and slot 8 the status binding.
        super(bindingComponent, root, 1
            , (androidx.constraintlayout.widget.Barrier) bindings[11], (android.widget.TextView) bindings[1], (androidx.constraintlayout.widget.Group) bindings[2]
            , (androidx.constraintlayout.widget.Guideline) bindings[10], (android.widget.ImageView) bindings[5], (androidx.constraintlayout.widget.Barrier) bindings[12]
            , (android.widget.Space) bindings[9], (android.widget.Space) bindings[3], (androidx.emoji.widget.EmojiAppCompatTextView) bindings[7]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0], (de.weldetia.stashcat.customs.views.ImFlexboxLayout) bindings[6]
            , (AbstractItemImageAltBinding) bindings[8], (android.view.View) bindings[4]
            );
        // Clears the tags that mapBindings used to locate these views, since the references are
        // now in fields.
        this.textName.setTag(null);
        this.statusGroup.setTag(null);
        this.imageLocation.setTag(null);
        this.spacerTop.setTag(null);
        this.textDate.setTag(null);
        this.layoutContainer.setTag(null);
        this.flexboxLayout.setTag(null);
        this.viewSelected.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning 0x4 replaces any pending 0x2, and the 0x6 mask treats both the same.
                mDirtyFlags = 0x4L;
        }
        // Invalidates the nested status binding so that it recomputes in the same pass.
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
        // Only id 11 is handled. Other ids return false, and a value that is not a
        // MessageItemModel throws a ClassCastException at the cast.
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
            // The OR keeps earlier bits; for example, 0x4 becomes 0x6.
            mDirtyFlags |= 0x2L;
        }
        // Tells property-change listeners registered on this binding that id 11 changed, before
        // the rebind is scheduled.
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
        int dateVisibility = 0;
        Location messageLocation = null;
        SpannableStringBuilder messageDateText = null;
        int spacerTopVisibility = 0;
        boolean messageSelected = false;
        Drawable selectionBackground = null;
        de.weldetia.stashcat.model.MessageItemModel message = this.message;

        // Any set bit under 0x6 recomputes everything. If the message is null, the defaults
        // remain: null text, location and background, no selection, and visibility 0, which is
        // View.VISIBLE, for the date and the top spacer.
        if ((dirtyFlags & 0x6L) != 0) {
                if (message != null) {
                    selectionBackground = message.getOutgoingBackground(getRoot().getContext());
                    spacerTopVisibility = message.getAttachmentVisibility();
                    messageSelected = message.isShowAvatar();
                    messageName = message.getSentTime(getRoot().getContext());
                    dateVisibility = message.getTextVisibility();
                    messageLocation = message.getLocation();
                    statusGroupVisibility = message.getIncomingVisibility();
                    // textDate is passed to formatText and also receives its result below.
                    messageDateText = message.formatText(getRoot().getContext(), textDate);
            }
        }
        // Writes the values computed above, under the same flag test.
        if ((dirtyFlags & 0x6L) != 0) {
            TextViewBindingAdapter.setText(this.textName, messageName);
            this.statusGroup.setVisibility(statusGroupVisibility);
            AvatarLoader.loadAvatar(this.imageLocation, messageLocation);
            this.spacerTop.setVisibility(spacerTopVisibility);
            TextViewBindingAdapter.setText(this.textDate, messageDateText);
            this.textDate.setVisibility(dateVisibility);
            // Forwards the message, null included, to the nested binding before that binding is
            // flushed.
            statusLayout.setItem(message);
            ViewBindingAdapter.setBackground(this.viewSelected, selectionBackground);
            this.viewSelected.setSelected(messageSelected);
        }
        // Runs the status binding's pending work on every rebind, whatever the flag bits were.
        ViewDataBinding.executeBindingsOn(statusLayout);
    }
}
