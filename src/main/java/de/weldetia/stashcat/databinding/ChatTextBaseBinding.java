/*
 * Holds the two text views of the text layout in public final fields that are set once by
 * subclasses from their binding slots.
 */
package de.weldetia.stashcat.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class ChatTextBaseBinding extends ViewDataBinding {

   public final TextView dateChip;
   public final TextView textContent;

   protected ChatTextBaseBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount, TextView dateChip, TextView textContent) {
      super(_bindingComponent, _root, _localFieldCount);
      this.dateChip = dateChip;
      this.textContent = textContent;
   }

}
