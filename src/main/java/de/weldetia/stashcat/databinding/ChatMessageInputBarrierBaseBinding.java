/*
 * Holds the views of an incoming-message row that uses two barriers, together with the binding of
 * its included status layout and the current message model. The constructor stores each view once,
 * in the order the subclass casts them from its slots. It also registers the status binding as
 * contained, so the parent binding and the status binding can be driven together.
 */
package de.weldetia.stashcat.databinding;

import android.view.View;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.emoji.widget.EmojiAppCompatTextView;

import de.weldetia.stashcat.customs.views.ImFlexboxLayout;
import de.weldetia.stashcat.model.MessageItemModel;

public abstract class ChatMessageInputBarrierBaseBinding extends ViewDataBinding {

   public final Barrier barrierVertical;
   public final Barrier barrierHorizontal;
   public final TextView textName;
   public final Group groupMeta;
   public final Guideline guideline;
   public final Space spacerDateChip;
   public final EmojiAppCompatTextView textMessage;
   public final TextView textTime;
   public final ConstraintLayout layoutRoot;
   public final ImFlexboxLayout layoutReactions;
   /**
    * The status area is an included layout with its own binding, not a plain view.
    */
   public final AbstractItemImageBinding statusLayout;
   public final View viewSelection;
   /**
    * The model most recently passed to setModel; it is null until then, and the subclass reads it
    * on each binding pass.
    */
   protected MessageItemModel mModel;

   protected ChatMessageInputBarrierBaseBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount, Barrier barrierVertical, Barrier barrierHorizontal, TextView textName, Group groupMeta, Guideline guideline, Space spacerDateChip, EmojiAppCompatTextView textMessage, TextView textTime, ConstraintLayout layoutRoot, ImFlexboxLayout layoutReactions, AbstractItemImageBinding statusLayout, View viewSelection) {
      super(_bindingComponent, _root, _localFieldCount);
      this.barrierVertical = barrierVertical;
      this.barrierHorizontal = barrierHorizontal;
      this.textName = textName;
      this.groupMeta = groupMeta;
      this.guideline = guideline;
      this.spacerDateChip = spacerDateChip;
      this.textMessage = textMessage;
      this.textTime = textTime;
      this.layoutRoot = layoutRoot;
      this.layoutReactions = layoutReactions;
      this.statusLayout = statusLayout;
      // Registering the included binding links its lifecycle to this binding's; the call needs the
      // field to be set first.
      this.setContainedBinding(this.statusLayout);
      this.viewSelection = viewSelection;
   }

}
