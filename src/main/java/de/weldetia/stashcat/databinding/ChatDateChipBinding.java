/*
 * Binds the date-chip layout, which has no variables. mapBindings fills three slots: the root
 * layout and the two text views. The constructor hands slots 1 and 2 to the base class. The
 * dirty-flag methods only track whether a rebind is pending, because no view values are written
 * here.
 */
package de.weldetia.stashcat.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import de.weldetia.stashcat.R;

public class ChatDateChipBinding extends ChatDateChipBaseBinding {

   private static final IncludedLayouts sIncludes = null;
   /**
    * Maps view ids to binding slots. Slot 0 is the root, so ids start at 1 and the slot count
    * passed to mapBindings is 3.
    */
   private static final SparseIntArray sViewsWithIds = new SparseIntArray();
   private final ConstraintLayout rootLayout;
   /**
    * Starts with every bit set; the constructor's invalidateAll then sets it to 1 before any pass
    * runs.
    */
   private long mDirtyFlags = -1L;


   static {
      sViewsWithIds.put(R.id.date_chip, 1);
      sViewsWithIds.put(R.id.tv_content, 2);
   }

   public ChatDateChipBinding(DataBindingComponent bindingComponent, View root) {
      this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
   }

   private ChatDateChipBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
      super(bindingComponent, root, 0, (TextView)bindings[1], (TextView)bindings[2]);
      this.rootLayout = (ConstraintLayout)bindings[0];
      // Clears the tag mapBindings read from the root, then setRootTag stores this binding on the
      // root so it can be found from that view.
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
         // Clearing the flags under the lock is what lets hasPendingBindings return false after a
         // pass; the copied value is not used further.
         this.mDirtyFlags = 0L;
      }
   }

   @Override
   public boolean setVariable(int variableId, Object variable) {
      // Returns true for every id and value without storing anything.
      return true;
   }
}
