/*
 * Binds a MessageItemModel into a chat row built from the views declared by
 * AbstractChatMessageInputBinding. setChatMessage stores the model and sets a dirty bit.
 * executeBindings reads the sent time, formatted content, two visibilities, background drawable
 * and selection state from the model, and writes them to the date and time texts, the status group
 * and the background view. It then passes the model to the included status binding and flushes it.
 * Views such as preview and messageText are located but not written here.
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

public class DeletedFileInputBinding extends AbstractChatMessageInputBinding  {

    private static final IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        // Thirteen slots: the include hangs off the flexbox at index 5, and its binding takes
        // index 6.
        sIncludes = new IncludedLayouts(13);
        sIncludes.setIncludes(5,
            new String[] {"chat_message_status_layout_input"},
            new int[] {6},
            new int[] {de.weldetia.stashcat.R.layout.chat_message_status_layout_input});
        // Indices 7 to 12 are views found by id only. The constructor casts them to the spacer,
        // guideline, two barriers, preview and message text.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(de.weldetia.stashcat.R.id.spacer_date_chip, 7);
        sViewsWithIds.put(de.weldetia.stashcat.R.id.guideline3, 8);
        sViewsWithIds.put(de.weldetia.stashcat.R.id.barrier, 9);
        sViewsWithIds.put(de.weldetia.stashcat.R.id.barrierHorizontal, 10);
        sViewsWithIds.put(de.weldetia.stashcat.R.id.preview, 11);
        sViewsWithIds.put(de.weldetia.stashcat.R.id.tvMessage, 12);
    }

    public DeletedFileInputBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private DeletedFileInputBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 1 local field. Each cast must match the view type in the layout, or the
        // constructor throws ClassCastException.
        super(bindingComponent, root, 1
            , (Barrier) bindings[9]
            , (Barrier) bindings[10]
            , (TextView) bindings[1]
            , (Group) bindings[2]
            , (Guideline) bindings[8]
            , (ImageView) bindings[11]
            , (Space) bindings[7]
            , (EmojiAppCompatTextView) bindings[12]
            , (TextView) bindings[4]
            , (ConstraintLayout) bindings[0]
            , (ImFlexboxLayout) bindings[5]
            , (AbstractItemImageBinding) bindings[6]
            , (View) bindings[3]
            );
        // Clears the binding tags on the views at indices 0 to 5.
        this.dateText.setTag(null);
        this.statusGroup.setTag(null);
        this.timeText.setTag(null);
        this.contentLayout.setTag(null);
        this.flexbox.setTag(null);
        this.background.setTag(null);
        setRootTag(root);
        invalidateAll();
    }
    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 is the full-refresh bit and 0x2 marks a new chat message. executeBindings
                // does its work when either bit is set.
                mDirtyFlags = 0x4L;
        }
        // Invalidating the include too means a full refresh rebinds the status layout as well.
        chatMessageStatusLayoutInput.invalidateAll();
        requestRebind();
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (chatMessageStatusLayoutInput.hasPendingBindings()) {
            return true;
        }
        return false;
    }
    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Matches the id that setChatMessage notifies. Any other id returns false without touching
        // the model.
        if (11 == variableId) {
            setChatMessage((de.weldetia.stashcat.model.MessageItemModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setChatMessage(de.weldetia.stashcat.model.MessageItemModel chatMessage) {
        // mChatMessage is the protected field declared in AbstractChatMessageInputBinding.
        this.mChatMessage = chatMessage;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and zeroing the flags under the lock means a setChatMessage during this pass
        // leaves a fresh bit for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        de.weldetia.stashcat.model.MessageItemModel chatMessage = mChatMessage;
        int chatMessageGetIncomingVisibility = 0;
        java.lang.String chatMessageGetFormattedContent = null;
        Drawable chatMessageGetIncomingBackground = null;
        boolean chatMessageIsShowAvatar = false;
        int chatMessageGetFilesVisibility = 0;
        java.lang.String chatMessageGetSentTime = null;

        if ((dirtyFlags & 0x6L) != 0) {


                // A null message leaves the texts and background null, both visibilities at 0
                // (View.VISIBLE), and the background unselected.
                if (chatMessage != null) {
                    chatMessageGetIncomingBackground = chatMessage.getIncomingBackground(getRoot().getContext());
                    chatMessageGetFormattedContent = chatMessage.getFormattedContent();
                    chatMessageIsShowAvatar = chatMessage.isShowAvatar();
                    chatMessageGetSentTime = chatMessage.getSentTime(getRoot().getContext());
                    chatMessageGetFilesVisibility = chatMessage.getFilesVisibility();
                    chatMessageGetIncomingVisibility = chatMessage.getIncomingVisibility();
                }
        }
        if ((dirtyFlags & 0x6L) != 0) {

            TextViewBindingAdapter.setText(this.dateText, chatMessageGetSentTime);
            // For example, a model whose getIncomingVisibility returns View.GONE hides
            // statusGroup, while dateText still shows the result of getSentTime.
            this.statusGroup.setVisibility(chatMessageGetIncomingVisibility);
            TextViewBindingAdapter.setText(this.timeText, chatMessageGetFormattedContent);
            this.timeText.setVisibility(chatMessageGetFilesVisibility);
            // The include receives the model before it is flushed below, so it binds the same
            // message in this pass. A null model is passed through as null.
            this.chatMessageStatusLayoutInput.setItem(chatMessage);
            ViewBindingAdapter.setBackground(this.background, chatMessageGetIncomingBackground);
            this.background.setSelected(chatMessageIsShowAvatar);
        }
        // Runs on every pass, even when this binding has no dirty bits, so changes waiting only in
        // the include still get applied.
        executeBindingsOn(chatMessageStatusLayoutInput);
    }
    /**
     * All bits are set until the constructor's invalidateAll narrows them to 0x4.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;
}
