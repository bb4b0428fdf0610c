/*
 * Holds the views of an incoming-message row that uses a single barrier, plus a menu button and a
 * recycler view, along with the included status binding and the current message model. Each view
 * is stored once in a public final field, in the order a subclass passes them from its binding
 * slots. The status binding is registered as a contained binding so it is tied to this one.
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

/**
 * The constructor's parameter order fixes which slot cast fills which field, so it must stay in
 * step with any subclass constructor.
 */
public abstract class ChatMessageInputBaseBinding extends ViewDataBinding {

   public final Barrier barrier;
   public final ImageButton buttonMore;
   public final TextView textName;
   public final Group groupMeta;
   public final Guideline guideline;
   public final RecyclerView recyclerView;
   public final Space spacerDateChip;
   public final EmojiAppCompatTextView textMessage;
   public final TextView textTime;
   public final ConstraintLayout layoutRoot;
   public final ImFlexboxLayout layoutReactions;
   /**
    * Typed the same as the status binding of the barrier variant, so both incoming rows can hand
    * the model to it the same way.
    */
   public final AbstractItemImageBinding statusLayout;
   public final View viewSelection;
   /**
    * The current message model; it stays null until a subclass setter assigns it.
    */
   protected MessageItemModel mModel;

   protected ChatMessageInputBaseBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount, Barrier barrier, ImageButton buttonMore, TextView textName, Group groupMeta, Guideline guideline, RecyclerView recyclerView, Space spacerDateChip, EmojiAppCompatTextView textMessage, TextView textTime, ConstraintLayout layoutRoot, ImFlexboxLayout layoutReactions, AbstractItemImageBinding statusLayout, View viewSelection) {
      super(_bindingComponent, _root, _localFieldCount);
      this.barrier = barrier;
      this.buttonMore = buttonMore;
      this.textName = textName;
      this.groupMeta = groupMeta;
      this.guideline = guideline;
      this.recyclerView = recyclerView;
      this.spacerDateChip = spacerDateChip;
      this.textMessage = textMessage;
      this.textTime = textTime;
      this.layoutRoot = layoutRoot;
      this.layoutReactions = layoutReactions;
      this.statusLayout = statusLayout;
      // The field must be assigned before it is registered as a contained binding.
      this.setContainedBinding(this.statusLayout);
      this.viewSelection = viewSelection;
   }

}
