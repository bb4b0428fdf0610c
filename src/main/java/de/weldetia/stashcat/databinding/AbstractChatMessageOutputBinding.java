/*
 * Declares the views of an outgoing-message row binding, along with the message model they show
 * and the binding of the included status layout. A subclass resolves the views, hands them to this
 * constructor, and then binds mChatMessage into them.
 */
package de.weldetia.stashcat.databinding;

import android.view.View;
import android.widget.ImageView;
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

public abstract class AbstractChatMessageOutputBinding extends ViewDataBinding {
  public final TextView dateText;

  public final Group statusGroup;

  public final Guideline guideline;

  public final ImageView preview;

  public final Barrier barrier;

  public final Space spacerDate;

  public final Space spacerBarrier;

  public final ConstraintLayout rootLayout;

  public final View background;

  public final EmojiAppCompatTextView messageText;

  public final ImFlexboxLayout flexbox;

  /**
   * A subclass sets this model and reads it when rebinding. It stays null until a message is
   * assigned, so binding code must cope with a null model.
   */
  protected MessageItemModel mChatMessage;

  /**
   * Outgoing rows use the AbstractItemImageAltBinding type for their status row, while incoming
   * rows use AbstractItemImageBinding.
   */
  public final AbstractItemImageAltBinding statusLayout;

  protected AbstractChatMessageOutputBinding(DataBindingComponent bindingComponent,
      View root, int localFieldCount, TextView dateText, Group statusGroup, Guideline guideline,
      ImageView preview, Barrier barrier, Space spacerDate, Space spacerBarrier,
      EmojiAppCompatTextView messageText, ConstraintLayout rootLayout, ImFlexboxLayout flexbox,
      AbstractItemImageAltBinding statusLayout, View background) {
    super(bindingComponent, root, localFieldCount);
    this.dateText = dateText;
    this.statusGroup = statusGroup;
    this.guideline = guideline;
    this.preview = preview;
    this.barrier = barrier;
    this.spacerDate = spacerDate;
    this.spacerBarrier = spacerBarrier;
    this.messageText = messageText;
    this.rootLayout = rootLayout;
    this.flexbox = flexbox;
    this.statusLayout = statusLayout;
    // Registering the include as contained forwards its rebind requests to this binding, so the
    // two are refreshed together.
    setContainedBinding(this.statusLayout);
    this.background = background;
  }
}
