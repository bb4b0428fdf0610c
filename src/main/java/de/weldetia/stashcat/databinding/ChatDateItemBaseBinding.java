/*
 * Holds the views of the date-item layout: the date chip, a name text view and the content group
 * that wraps it.
 */
package de.weldetia.stashcat.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class ChatDateItemBaseBinding extends ViewDataBinding {

   public final TextView dateChip;
   public final TextView tvName;
   public final ConstraintLayout vgContent;

   /**
    * The parameters come in field order, not slot order: the subclass passes slot 3 as tvName
    * before slot 2 as vgContent.
    */
   protected ChatDateItemBaseBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount, TextView dateChip, TextView tvName, ConstraintLayout vgContent) {
      super(_bindingComponent, _root, _localFieldCount);
      this.dateChip = dateChip;
      this.tvName = tvName;
      this.vgContent = vgContent;
   }

}
