/*
 * Binds one MessageItemModel into a chat row's text views, the visibility of its button and meta
 * group, a selection view and an included status layout. setModel records the model and sets a
 * dirty bit. executeBindings reads all values from the model in one go and pushes them to the
 * views. It then hands the same model to the included status binding and flushes it. invalidateAll
 * and hasPendingBindings cover both this binding and the include.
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

public class ChatMessageInputBinding extends ChatMessageInputBaseBinding {

   private static final IncludedLayouts sIncludes;
   private static final SparseIntArray sViewsWithIds;

   static {
      // The 13 slots match the bindings array. The include is declared on the view at index 5, and
      // its binding takes index 8.
      sIncludes = new ViewDataBinding.IncludedLayouts(13);
      sIncludes.setIncludes(5, new String[]{"chat_message_status_layout_input"}, new int[]{8},
              new int[]{R.layout.chat_message_status_layout_input});
      // Views at indices 9 through 12 carry ids but no expressions, so mapBindings finds them by
      // id.
      sViewsWithIds = new SparseIntArray();
      sViewsWithIds.put(R.id.spacer_date_chip, 9);
      sViewsWithIds.put(2131296643, 10);
      sViewsWithIds.put(R.id.barrier, 11);
      sViewsWithIds.put(R.id.recyclerView, 12);
   }

   private long mDirtyFlags;

   public ChatMessageInputBinding(DataBindingComponent bindingComponent, View root) {
      this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
   }

   private ChatMessageInputBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
      // 1 local field is passed to the base class. Each bindings index must hold the type cast
      // here, for example index 0 the root ConstraintLayout and index 8 the included status
      // binding.
      super(bindingComponent, root, 1
              , (Barrier) bindings[11]
              , (ImageButton) bindings[7]
              , (TextView) bindings[1]
              , (Group) bindings[2]
              , (Guideline) bindings[10]
              , (RecyclerView) bindings[12]
              , (Space) bindings[9]
              , (EmojiAppCompatTextView) bindings[6]
              , (TextView) bindings[4]
              , (ConstraintLayout) bindings[0]
              , (ImFlexboxLayout) bindings[5]
              , (AbstractItemImageBinding) bindings[8]
              , (View) bindings[3]);
      // -1 sets every bit, so the object counts as dirty until invalidateAll narrows the flags to
      // 4.
      mDirtyFlags = -1L;
      // Clears the binding tags that mapBindings used to locate the tagged views.
      buttonMore.setTag(null);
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
         mDirtyFlags = 4L;
      }
      // Invalidating the include as well means a full refresh also rebinds the included status
      // layout.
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
      // Pending work in the include counts as pending for this row too.
      if (statusLayout.hasPendingBindings()) {
         return true;
      }
      return false;
   }

   @Override
   public boolean setVariable(int variableId, Object variable) {
      boolean variableSet = true;
      // 11 is the same id that setModel notifies. Any other id is rejected with false, and the
      // model is left unchanged.
      if (11 == variableId) {
         setModel((MessageItemModel) variable);
      } else {
         variableSet = false;
      }
      return variableSet;
   }

   public void setModel(MessageItemModel Model) {
      // mModel is inherited, and executeBindings reads it back on the next pass.
      this.mModel = Model;
      synchronized (this) {
         mDirtyFlags |= 2;
      }
      notifyPropertyChanged(11);
      super.requestRebind();
   }

   @Override
   protected void executeBindings() {
      long dirtyFlags = 0;
      synchronized (this) {
         dirtyFlags = mDirtyFlags;
         mDirtyFlags = 0;
      }
      MessageItemModel Model = mModel;

      Drawable ModelSelectionBackground = null;
      int ModeliStatusVisibility = 0;
      String ModelsendTime = null;
      boolean ModelisSelected = false;
      SpannableStringBuilder textMessageAndroidTextSpannableStringBuilder = null;
      String ModelsendTimeReadableFormat = null;
      int ModelisIncoming = 0;
      int ModelisVisible = 0;
      int Modellabel = 0;

      // 0x2: model changed, 0x4: everything invalidated
      if ((dirtyFlags & 0x6L) != 0) {
         // With a null model every local keeps its default: the texts and background are null, the
         // visibilities are 0 (which is View.VISIBLE), and selected is false.
         if (Model != null) {
            ModelSelectionBackground = Model.getIncomingBackground(getRoot().getContext());
            ModelsendTimeReadableFormat = Model.getFormattedContent();
            ModelisSelected = Model.isShowAvatar();
            ModelsendTime = Model.getSentTime(getRoot().getContext());
            ModeliStatusVisibility = Model.getSingleItemVisibility();
            ModelisVisible = Model.getFilesVisibility();
            Modellabel = Model.getTextVisibility();
            ModelisIncoming = Model.getIncomingVisibility();
            // formatText is passed textMessage, the same view that receives the resulting builder.
            textMessageAndroidTextSpannableStringBuilder = Model.formatText(getRoot().getContext(), textMessage);
         }
      }
      if ((dirtyFlags & 0x6L) != 0) {
         this.buttonMore.setVisibility(ModeliStatusVisibility);
         TextViewBindingAdapter.setText(textName, ModelsendTime);
         groupMeta.setVisibility(ModelisIncoming);
         TextViewBindingAdapter.setText(textMessage, textMessageAndroidTextSpannableStringBuilder);
         textMessage.setVisibility(Modellabel);
         TextViewBindingAdapter.setText(textTime, ModelsendTimeReadableFormat);
         textTime.setVisibility(ModelisVisible);
         // Handing the model to the include before executeBindingsOn below lets the status row
         // bind the same message in this pass.
         statusLayout.setItem(Model);
         ViewBindingAdapter.setBackground(viewSelection, ModelSelectionBackground);
         viewSelection.setSelected(ModelisSelected);
      }
      // This runs even when the row had no dirty bits, so changes pending only in the include are
      // still applied.
      ViewDataBinding.executeBindingsOn(statusLayout);
   }

}
