/*
 * Binds a MessageItemModel to an incoming-message row. mapBindings fills 12 slots: the root, six
 * tagged views, the included status binding in slot 7 and four id-only views in slots 8 to 11.
 * setModel stores the model and sets dirty bit 0x2, and invalidateAll sets bit 0x4. Both bits
 * request a rebind. executeBindings snapshots and clears the bits under the lock. When either bit
 * is set, it reads the model's values and writes them into the views. It then always flushes the
 * status binding. hasPendingBindings and invalidateAll also consult the status binding, so the
 * pair behaves as one unit.
 */
package de.weldetia.stashcat.databinding;

import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.util.SparseIntArray;
import android.view.View;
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

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.customs.views.ImFlexboxLayout;
import de.weldetia.stashcat.model.MessageItemModel;

public class ChatMessageInputBarrierBinding extends ChatMessageInputBarrierBaseBinding {

   private static final IncludedLayouts sIncludes;
   private static final SparseIntArray sViewsWithIds;

   static {
      // Twelve slots in all. The status layout is included under the view in slot 5
      // (layoutReactions), and its binding lands in slot 7.
      sIncludes = new IncludedLayouts(12);
      sIncludes.setIncludes(5, new String[]{"chat_message_status_layout_input"}, new int[]{7},
              new int[]{R.layout.chat_message_status_layout_input});
      sViewsWithIds = new SparseIntArray();
      // These views have ids but no bound values, so they take the slots after the include, 8 to
      // 11.
      sViewsWithIds.put(R.id.spacer_date_chip, 8);
      sViewsWithIds.put(R.id.guideline3, 9);
      sViewsWithIds.put(R.id.barrier, 10);
      sViewsWithIds.put(R.id.barrierHorizontal, 11);
   }

   private long mDirtyFlags;

   public ChatMessageInputBarrierBinding(DataBindingComponent bindingComponent, View root) {
      this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
   }

   private ChatMessageInputBarrierBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
      // The local field count of 1 and the casts follow the slot plan above. For example, slot 6
      // is the message text and slot 4 is the time text.
      super(bindingComponent, root, 1
              , (Barrier) bindings[10]
              , (Barrier) bindings[11]
              , (TextView) bindings[1]
              , (Group) bindings[2]
              , (Guideline) bindings[9]
              , (Space) bindings[8]
              , (EmojiAppCompatTextView) bindings[6]
              , (TextView) bindings[4]
              , (ConstraintLayout) bindings[0]
              , (ImFlexboxLayout) bindings[5]
              , (AbstractItemImageBinding) bindings[7]
              , (View) bindings[3]);
      mDirtyFlags = -1L;
      // Each tagged view gets its binding tag cleared once mapBindings has found it; the id-only
      // views in slots 8 to 11 are not cleared.
      textName.setTag(null);
      groupMeta.setTag(null);
      textMessage.setTag(null);
      textTime.setTag(null);
      layoutRoot.setTag(null);
      layoutReactions.setTag(null);
      viewSelection.setTag(null);
      setRootTag(root);
      invalidateAll();
   }

   @Override
   public void invalidateAll() {
      synchronized (this) {
         // Bit 0x4 means everything is stale. Replacing the flags, rather than OR-ing them, is
         // enough because 0x4 alone passes the 0x6 test in executeBindings.
         mDirtyFlags = 4L;
      }
      // The included binding is invalidated too, so its views refresh on the same pass.
      statusLayout.invalidateAll();
      requestRebind();
   }

   @Override
   public boolean hasPendingBindings() {
      synchronized (this) {
         if (mDirtyFlags != 0) {
            return true;
         }
      }
      // Even with this binding's flags clear, a pending change in the status binding still counts
      // as pending work.
      if (statusLayout.hasPendingBindings()) {
         return true;
      }
      return false;
   }

   @Override
   public boolean setVariable(int variableId, Object variable) {
      boolean variableSet = true;
      // Only variable id 11 is accepted. Any other id returns false and leaves the model
      // unchanged. A non-null value that is not a MessageItemModel throws ClassCastException at
      // the cast.
      if (11 == variableId) {
         setModel((MessageItemModel) variable);
      } else {
         variableSet = false;
      }
      return variableSet;
   }

   /**
    * Null is accepted; the next pass then writes default values to every bound view.
    */
   public void setModel(MessageItemModel Model) {
      this.mModel = Model;
      synchronized (this) {
         // OR-ing keeps any bits already set. For example, after invalidateAll the flags are 4,
         // and setModel makes them 6.
         mDirtyFlags |= 2;
      }
      notifyPropertyChanged(11);

      super.requestRebind();
   }

   @Override
   protected void executeBindings() {
      long dirtyFlags = 0;
      // Copying and zeroing under the lock means a setModel arriving mid-pass sets fresh bits that
      // schedule another pass instead of being lost.
      synchronized (this) {
         dirtyFlags = mDirtyFlags;
         mDirtyFlags = 0;
      }
      MessageItemModel Model = mModel;

      // These defaults are what a null model produces: null texts and background, a visibility of
      // 0 (View.VISIBLE) for groupMeta and textTime, and no selection.
      Drawable ModelSelectionBackground = null;
      String ModelsendTime = null;
      boolean ModelisSelected = false;
      SpannableStringBuilder textMessageAndroidTextSpannableStringBuilder = null;
      String ModelsendTimeReadableFormat = null;
      int ModelisIncoming = 0;
      int ModelisVisible = 0;

      // 0x2: model changed, 0x4: everything invalidated
      if ((dirtyFlags & 0x6L) != 0) {
         // Each getter is called once and its result reused below. The ones taking a context use
         // the root view's context.
         if (Model != null) {
            ModelSelectionBackground = Model.getIncomingBackground(getRoot().getContext());
            ModelsendTimeReadableFormat = Model.getFormattedContent();
            ModelisSelected = Model.isShowAvatar();
            ModelsendTime = Model.getSentTime(getRoot().getContext());
            ModelisVisible = Model.getFilesVisibility();
            ModelisIncoming = Model.getIncomingVisibility();
            textMessageAndroidTextSpannableStringBuilder = Model.formatText(getRoot().getContext(), textMessage);
         }
      }
      if ((dirtyFlags & 0x6L) != 0) {
         // textName shows getSentTime, textTime shows getFormattedContent and its visibility comes
         // from getFilesVisibility, and groupMeta takes getIncomingVisibility.
         TextViewBindingAdapter.setText(textName, ModelsendTime);
         groupMeta.setVisibility(ModelisIncoming);
         TextViewBindingAdapter.setText(textMessage, textMessageAndroidTextSpannableStringBuilder);
         TextViewBindingAdapter.setText(textTime, ModelsendTimeReadableFormat);
         textTime.setVisibility(ModelisVisible);
         // The status binding receives the same model, including null.
         statusLayout.setItem(Model);
         ViewBindingAdapter.setBackground(viewSelection, ModelSelectionBackground);
         // The selected state comes from isShowAvatar.
         viewSelection.setSelected(ModelisSelected);
      }
      // Runs outside the flag test, so the status binding's own pending changes are applied on
      // every pass of this binding.
      ViewDataBinding.executeBindingsOn(statusLayout);
   }

}
