/*
 * Binds a MessageItemModel to an outgoing-message row. mapBindings fills 13 slots: the root, eight
 * tagged views in slots 1 to 8, the included status binding in slot 9 and three id-only views in
 * slots 10 to 12. setModel sets dirty bit 0x2 and invalidateAll sets bit 0x4. executeBindings
 * snapshots and clears the flags under the lock. When either bit is set, it pushes the model's
 * texts, visibilities, background and selection into the views. It then always flushes the status
 * binding, which hasPendingBindings and invalidateAll also take into account.
 */
package de.weldetia.stashcat.databinding;

import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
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
import androidx.recyclerview.widget.RecyclerView;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.customs.views.ImFlexboxLayout;
import de.weldetia.stashcat.model.MessageItemModel;

public class ChatMessageOutputNewerBinding extends ChatMessageOutputBaseBinding {

   private static final IncludedLayouts sIncludes;
   private static final SparseIntArray sViewsWithIds;

   static {
      // Thirteen slots in all. The status layout is included under the view in slot 7
      // (layoutReactions), and its binding takes slot 9.
      sIncludes = new IncludedLayouts(13);
      sIncludes.setIncludes(7, new String[]{"chat_message_status_layout_output"}, new int[]{9},
              new int[]{R.layout.chat_message_status_layout_output});
      sViewsWithIds = new SparseIntArray();
      // These id-only views carry no bound values and take slots 10 to 12. The spacer_barrier id
      // fills the barrier field.
      sViewsWithIds.put(R.id.spacer_date_chip, 10);
      sViewsWithIds.put(R.id.guideline3, 11);
      sViewsWithIds.put(R.id.spacer_barrier, 12);
   }

   private long mDirtyFlags;

   public ChatMessageOutputNewerBinding(DataBindingComponent bindingComponent, View root) {
      this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
   }

   private ChatMessageOutputNewerBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
      // Casts follow the slot plan. For example, buttonMore is slot 5, spacerMeta is slot 3,
      // textMessage is slot 8 and the status binding is slot 9.
      super(bindingComponent, root, 1
              , (ImageButton) bindings[5]
              , (TextView) bindings[1]
              , (Group) bindings[2]
              , (Guideline) bindings[11]
              , (RecyclerView) bindings[6]
              , (Barrier) bindings[12]
              , (Space) bindings[10]
              , (Space) bindings[3]
              , (EmojiAppCompatTextView) bindings[8]
              , (ConstraintLayout) bindings[0]
              , (ImFlexboxLayout) bindings[7]
              , (AbstractItemImageAltBinding) bindings[9]
              , (View) bindings[4]);
      mDirtyFlags = -1L;
      // The tagged views in slots 0 to 8 have their binding tags cleared. The id-only views and
      // the include slot are skipped.
      buttonMore.setTag(null);
      textName.setTag(null);
      groupMeta.setTag(null);
      recyclerView.setTag(null);
      spacerMeta.setTag(null);
      textMessage.setTag(null);
      layoutRoot.setTag(null);
      layoutReactions.setTag(null);
      viewSelection.setTag(null);
      setRootTag(root);
      invalidateAll();
   }

   @Override
   public void invalidateAll() {
      synchronized (this) {
         // Bit 0x4 alone is enough to pass the 0x6 test, so the constructor's first pass binds
         // every view.
         mDirtyFlags = 4L;
      }
      // The included binding is invalidated as well, so both bindings refresh on the next pass.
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
      // A pending change in the status binding keeps this binding reporting pending work.
      if (statusLayout.hasPendingBindings()) {
         return true;
      }
      return false;
   }

   @Override
   public boolean setVariable(int variableId, Object variable) {
      boolean variableSet = true;
      // Id 11 is the only variable. Other ids return false, and a value of another type throws
      // ClassCastException at the cast.
      if (11 == variableId) {
         setModel((MessageItemModel) variable);
      } else {
         variableSet = false;
      }
      return variableSet;
   }

   public void setModel(MessageItemModel Model) {
      this.mModel = Model;
      synchronized (this) {
         // Bits add up rather than replace. For example, flags of 4 after invalidateAll become 6
         // after setModel.
         mDirtyFlags |= 2;
      }
      notifyPropertyChanged(11);

      super.requestRebind();
   }

   @Override
   protected void executeBindings() {
      long dirtyFlags = 0;
      // Taking and zeroing the flags together lets a change arriving during the pass schedule a
      // new pass.
      synchronized (this) {
         dirtyFlags = mDirtyFlags;
         mDirtyFlags = 0;
      }
      MessageItemModel Model = mModel;

      // These defaults are what a null model leaves in place: visibility 0 (View.VISIBLE) for
      // every view the pass shows or hides, null texts and background, and not selected.
      Drawable ModelSelectionBackground = null;
      int ModelbarrierFiles = 0;
      int ModeliStatusVisibility = 0;
      String ModelsendTime = null;
      boolean ModelisSelected = false;
      SpannableStringBuilder textMessageAndroidTextSpannableStringBuilder = null;
      int ModelisIncoming = 0;
      int Modellabel = 0;
      int ModelshowTime = 0;

      // 0x2: model changed, 0x4: everything invalidated
      if ((dirtyFlags & 0x6L) != 0) {
         if (Model != null) {
            // The background is taken from getOutgoingBackground, whereas the barrier-based
            // incoming row uses getIncomingBackground.
            ModelSelectionBackground = Model.getOutgoingBackground(getRoot().getContext());
            ModelbarrierFiles = Model.getAttachmentVisibility();
            ModelshowTime = Model.getEditedVisibility();
            ModelisSelected = Model.isShowAvatar();
            ModelsendTime = Model.getSentTime(getRoot().getContext());
            ModeliStatusVisibility = Model.getSingleItemVisibility();
            Modellabel = Model.getTextVisibility();
            ModelisIncoming = Model.getIncomingVisibility();
            textMessageAndroidTextSpannableStringBuilder = Model.formatText(getRoot().getContext(), textMessage);
         }
      }
      if ((dirtyFlags & 0x6L) != 0) {
         // buttonMore's visibility comes from getSingleItemVisibility, recyclerView's from
         // getEditedVisibility and spacerMeta's from getAttachmentVisibility.
         this.buttonMore.setVisibility(ModeliStatusVisibility);
         TextViewBindingAdapter.setText(textName, ModelsendTime);
         groupMeta.setVisibility(ModelisIncoming);
         recyclerView.setVisibility(ModelshowTime);
         spacerMeta.setVisibility(ModelbarrierFiles);
         TextViewBindingAdapter.setText(textMessage, textMessageAndroidTextSpannableStringBuilder);
         // The message view gets both its formatted text and its visibility, the latter from
         // getTextVisibility.
         textMessage.setVisibility(Modellabel);
         // The same model, including null, is handed to the status binding before it is flushed
         // below.
         statusLayout.setItem(Model);
         ViewBindingAdapter.setBackground(viewSelection, ModelSelectionBackground);
         // The selected state comes from isShowAvatar.
         viewSelection.setSelected(ModelisSelected);
      }
      // Runs on every pass, even when neither bit was set, so the status binding's own pending
      // work is always applied.
      ViewDataBinding.executeBindingsOn(statusLayout);
   }

}
