/*
 * Binds the text layout, which has no variables. mapBindings fills three slots: the root layout
 * and the two id-mapped text views. The constructor passes slots 1 and 2 to the base class. The
 * dirty flags only say whether a pass is due, because executeBindings writes no view.
 */
package de.weldetia.stashcat.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import de.weldetia.stashcat.R;

public class ChatTextBinding extends ChatTextBaseBinding {

   private static final IncludedLayouts sIncludes = null;
   /**
    * Ids map to slots 1 and 2, since slot 0 is the root, so the slot count is 3.
    */
   private static final SparseIntArray sViewsWithIds = new SparseIntArray();
   private final ConstraintLayout rootLayout;
   /**
    * All bits start set, and the constructor's invalidateAll then replaces them with 1.
    */
   private long mDirtyFlags = -1L;


   static {
      sViewsWithIds.put(R.id.date_chip, 1);
      sViewsWithIds.put(R.id.tv_content, 2);
   }

   public ChatTextBinding(DataBindingComponent bindingComponent, View root) {
      this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
   }

   private ChatTextBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
      super(bindingComponent, root, 0, (TextView)bindings[1], (TextView)bindings[2]);
      this.rootLayout = (ConstraintLayout)bindings[0];
      // Frees the root's binding tag, then setRootTag stores this binding on the root so it can be
      // looked up from that view.
      this.rootLayout.setTag(null);
      this.setRootTag(root);
      this.invalidateAll();
   }

   @Override
   public void invalidateAll() {
      synchronized(this) {
         this.mDirtyFlags = 1L;
      }

      this.requestRebind();
   }

   @Override
   public boolean hasPendingBindings() {
      synchronized(this) {
         if (this.mDirtyFlags != 0L) {
            return true;
         }
      }

      return false;
   }

   @Override
   protected void executeBindings() {
      synchronized(this) {
         long dirtyFlags = this.mDirtyFlags;
         // Zeroing here is what makes hasPendingBindings return false after a pass.
         this.mDirtyFlags = 0L;
      }
   }

   @Override
   public boolean setVariable(int variableId, Object variable) {
      // Any id is reported as accepted, and the value is not kept.
      return true;
   }
}
