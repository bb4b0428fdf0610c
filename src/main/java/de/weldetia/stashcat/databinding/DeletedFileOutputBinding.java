/*
 * Binds a chat message model to a message row with an included status layout. The views are looked
 * up once into a 12-slot array. A dirty bit field records what has changed since the last bind.
 * Setting the message or invalidating sets a bit and schedules a rebind. executeBindings then
 * copies the message's sent time, visibilities, background and selection into the views, and
 * finally runs the included layout's bindings.
 */
package de.weldetia.stashcat.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;
import androidx.emoji.widget.EmojiAppCompatTextView;

import de.weldetia.stashcat.customs.views.ImFlexboxLayout;

public class DeletedFileOutputBinding extends AbstractChatMessageOutputBinding  {

    private static final IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        // The status layout is included inside the view at slot 5, the flexbox, and its binding is
        // stored at slot 6.
        sIncludes = new IncludedLayouts(12);
        sIncludes.setIncludes(5,
            new String[] {"chat_message_status_layout_output"},
            new int[] {6},
            new int[] {de.weldetia.stashcat.R.layout.chat_message_status_layout_output});
        // The views found by id fill slots 7 to 11. Slots 0 to 5 are not listed here, and the
        // constructor clears their tags after the mapping.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(de.weldetia.stashcat.R.id.spacer_date_chip, 7);
        sViewsWithIds.put(de.weldetia.stashcat.R.id.guideline3, 8);
        sViewsWithIds.put(de.weldetia.stashcat.R.id.spacer_barrier, 9);
        sViewsWithIds.put(de.weldetia.stashcat.R.id.preview, 10);
        sViewsWithIds.put(de.weldetia.stashcat.R.id.tvMessage, 11);
    }

    public DeletedFileOutputBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private DeletedFileOutputBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
            , (TextView) bindings[1]
            , (Group) bindings[2]
            , (Guideline) bindings[8]
            , (ImageView) bindings[10]
            , (Barrier) bindings[9]
            , (Space) bindings[7]
            , (Space) bindings[3]
            , (EmojiAppCompatTextView) bindings[11]
            , (ConstraintLayout) bindings[0]
            , (ImFlexboxLayout) bindings[5]
            , (AbstractItemImageAltBinding) bindings[6]
            , (View) bindings[4]
            );
        // The tags have served the lookup, so they are cleared.
        this.dateText.setTag(null);
        this.statusGroup.setTag(null);
        this.spacerBarrier.setTag(null);
        this.rootLayout.setTag(null);
        this.flexbox.setTag(null);
        this.background.setTag(null);
        setRootTag(root);
        // Marks everything dirty and schedules the first bind.
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces any bits with 0x4. Because executeBindings tests the mask 0x6, this bit
                // alone triggers a full bind, just as the message bit 0x2 does.
                mDirtyFlags = 0x4L;
        }
        // The included layout is invalidated as well, so both rebind together.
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
        // Bindings are pending if this row or its included status layout has unapplied changes.
        if (statusLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }
    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Id 11 is the only variable this binding takes. Any other id returns false, and nothing
        // is set.
        if (11 == variableId) {
            setChatMessage((de.weldetia.stashcat.model.MessageItemModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setChatMessage(de.weldetia.stashcat.model.MessageItemModel chatMessage) {
        this.mChatMessage = chatMessage;
        synchronized(this) {
            // Bit 0x2 marks the message as changed. Observers of property 11 are notified before
            // the rebind is requested.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are read and cleared under the lock. A setter that runs during the bind
            // sets a fresh bit, which leads to another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        de.weldetia.stashcat.model.MessageItemModel chatMessage = mChatMessage;
        int chatMessageGetIncomingVisibility = 0;
        java.lang.String chatMessageGetSentTime = null;
        Drawable chatMessageGetOutgoingBackground = null;
        boolean chatMessageIsShowAvatar = false;
        int chatMessageGetAttachmentVisibility = 0;

        if ((dirtyFlags & 0x6L) != 0) {


                // A null message leaves the defaults in place: null text, visibility 0
                // (View.VISIBLE), no background and not selected.
                if (chatMessage != null) {
                    chatMessageGetOutgoingBackground = chatMessage.getOutgoingBackground(getRoot().getContext());
                    chatMessageGetAttachmentVisibility = chatMessage.getAttachmentVisibility();
                    chatMessageIsShowAvatar = chatMessage.isShowAvatar();
                    chatMessageGetSentTime = chatMessage.getSentTime(getRoot().getContext());
                    chatMessageGetIncomingVisibility = chatMessage.getIncomingVisibility();
                }
        }
        // Uses the same 0x6 mask as the read step, so the values are only written when they were
        // just read.
        if ((dirtyFlags & 0x6L) != 0) {

            TextViewBindingAdapter.setText(this.dateText, chatMessageGetSentTime);
            this.statusGroup.setVisibility(chatMessageGetIncomingVisibility);
            this.spacerBarrier.setVisibility(chatMessageGetAttachmentVisibility);
            // The status layout gets the same message model.
            this.statusLayout.setItem(chatMessage);
            ViewBindingAdapter.setBackground(this.background, chatMessageGetOutgoingBackground);
            this.background.setSelected(chatMessageIsShowAvatar);
        }
        // Runs on every pass, even when this row's own flags were clear, so pending changes in the
        // status layout are still applied.
        executeBindingsOn(statusLayout);
    }
    /**
     * All bits start set. The constructor's invalidateAll then replaces them with 0x4.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;
}
