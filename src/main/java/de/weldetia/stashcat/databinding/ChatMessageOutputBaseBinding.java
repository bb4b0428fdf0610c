/*
 * Holds the views of an outgoing-message row: the menu button, name text, meta group, recycler
 * view, barrier, two spacers, message text, reactions layout and selection view. It also holds the
 * status binding, typed as AbstractItemImageAltBinding, and the current message model. The
 * constructor stores each view once and registers the status binding as contained, so the subclass
 * can drive both bindings together.
 */
package de.weldetia.stashcat.databinding;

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
import androidx.emoji.widget.EmojiAppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import de.weldetia.stashcat.customs.views.ImFlexboxLayout;
import de.weldetia.stashcat.model.MessageItemModel;

public abstract class ChatMessageOutputBaseBinding extends ViewDataBinding {

   public final ImageButton buttonMore;
   public final TextView textName;
   public final Group groupMeta;
   public final Guideline guideline;
   public final RecyclerView recyclerView;
   public final Barrier barrier;
   public final Space spacerDateChip;
   /**
    * A second spacer, which the subclass shows or hides apart from spacerDateChip.
    */
   public final Space spacerMeta;
   public final EmojiAppCompatTextView textMessage;
   public final ConstraintLayout layoutRoot;
   public final ImFlexboxLayout layoutReactions;
   /**
    * This status binding is a different type from the one in the incoming rows.
    */
   public final AbstractItemImageAltBinding statusLayout;
   public final View viewSelection;
   /**
    * The current message model; it is null until the subclass's setModel runs, and it is read on
    * each binding pass.
    */
   protected MessageItemModel mModel;

   /**
    * The order here must match the slot casts in ChatMessageOutputNewerBinding; buttonMore comes
    * first, unlike in the input base.
    */
   protected ChatMessageOutputBaseBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount, ImageButton buttonMore, TextView textName, Group groupMeta, Guideline guideline, RecyclerView recyclerView, Barrier barrier, Space spacerDateChip,
           Space spacerMeta, EmojiAppCompatTextView textMessage, ConstraintLayout layoutRoot, ImFlexboxLayout layoutReactions,
           AbstractItemImageAltBinding statusLayout, View viewSelection) {
      super(_bindingComponent, _root, _localFieldCount);
      this.buttonMore = buttonMore;
      this.textName = textName;
      this.groupMeta = groupMeta;
      this.guideline = guideline;
      this.recyclerView = recyclerView;
      this.barrier = barrier;
      this.spacerDateChip = spacerDateChip;
      this.spacerMeta = spacerMeta;
      this.textMessage = textMessage;
      this.layoutRoot = layoutRoot;
      this.layoutReactions = layoutReactions;
      this.statusLayout = statusLayout;
      // Registering the included binding needs the field assigned first. Afterwards viewSelection
      // is the only field still to be set.
      this.setContainedBinding(this.statusLayout);
      this.viewSelection = viewSelection;
   }

}
