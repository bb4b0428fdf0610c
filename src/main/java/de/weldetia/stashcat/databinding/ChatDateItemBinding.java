/*
 * Binds the date-item layout, which has no variables. mapBindings fills four slots from the root
 * and three id-mapped views, and the constructor passes them to the base class. The dirty flags
 * only record whether a pass is due, because executeBindings writes no view.
 */
package de.weldetia.stashcat.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import de.weldetia.stashcat.R;

public class ChatDateItemBinding extends ChatDateItemBaseBinding {

   private static final IncludedLayouts sIncludes = null;
   private static final SparseIntArray sViewsWithIds = new SparseIntArray();
   private final ConstraintLayout rootLayout;
   private long mDirtyFlags = -1L;


   static {
      // Slots 1 to 3 follow this order, so the array size given to mapBindings is 4, one more than
      // the highest slot.
      sViewsWithIds.put(R.id.date_chip, 1);
      sViewsWithIds.put(R.id.vg_content, 2);
      sViewsWithIds.put(R.id.tv_name, 3);
   }

   public ChatDateItemBinding(DataBindingComponent bindingComponent, View root) {
      this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
   }

   private ChatDateItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
      // bindings[3] is the tv_name view and bindings[2] is vg_content, matching the ids put in the
      // static block.
      super(bindingComponent, root, 0, (TextView)bindings[1], (TextView)bindings[3], (ConstraintLayout)bindings[2]);
      this.rootLayout = (ConstraintLayout)bindings[0];
      this.rootLayout.setTag(null);
      this.setRootTag(root);
      // Moves the flags from the initial -1 to 1 and schedules the first pass.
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
         // After this, hasPendingBindings returns false until invalidateAll runs again.
         this.mDirtyFlags = 0L;
      }
   }

   @Override
   public boolean setVariable(int variableId, Object variable) {
      // Every id is reported as set, and the value is dropped.
      return true;
   }
}
