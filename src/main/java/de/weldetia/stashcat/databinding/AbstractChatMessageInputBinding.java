/*
 * Declares the views that an incoming-message row binding exposes, along with the message model
 * they show and the binding of the included status row. A concrete subclass looks the views up and
 * passes them through this constructor. It then fills them from mChatMessage in its own
 * executeBindings.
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

public abstract class AbstractChatMessageInputBinding extends ViewDataBinding {
  public final Barrier barrier;

  public final Barrier barrierHorizontal;

  public final TextView dateText;

  public final ConstraintLayout contentLayout;

  public final ImageView preview;

  public final Group statusGroup;

  public final View background;

  public final Space spacerDateChip;

  public final TextView timeText;

  public final ImFlexboxLayout flexbox;

  public final Guideline guideline;

  public final EmojiAppCompatTextView messageText;

  /**
   * The subclass's setter assigns this model, and its executeBindings reads it back. It is null
   * until a message is assigned, and the subclass binding must handle that case.
   */
  protected MessageItemModel mChatMessage;

  /**
   * Binding of the included status layout. Its views sit inside this row, but a subclass updates
   * them by calling setItem on this binding and then flushing it.
   */
  public final AbstractItemImageBinding chatMessageStatusLayoutInput;

  protected AbstractChatMessageInputBinding(DataBindingComponent bindingComponent,
      View root, int localFieldCount, Barrier barrier, Barrier barrierHorizontal, TextView dateText,
      Group statusGroup, Guideline guideline, ImageView preview, Space spacerDateChip,
      EmojiAppCompatTextView messageText, TextView timeText, ConstraintLayout contentLayout,
      ImFlexboxLayout flexbox, AbstractItemImageBinding chatMessageStatusLayoutInput, View background
  ) {
    // localFieldCount tells the base class how many observable fields the subclass tracks.
    // DeletedFileInputBinding passes 1 here.
    super(bindingComponent, root, localFieldCount);
    this.barrier = barrier;
    this.barrierHorizontal = barrierHorizontal;
    this.dateText = dateText;
    this.statusGroup = statusGroup;
    this.guideline = guideline;
    this.preview = preview;
    this.spacerDateChip = spacerDateChip;
    this.messageText = messageText;
    this.timeText = timeText;
    this.contentLayout = contentLayout;
    this.flexbox = flexbox;
    this.chatMessageStatusLayoutInput = chatMessageStatusLayoutInput;
    // Registering the include as contained in this binding forwards the include's rebind requests
    // to this row.
    setContainedBinding(this.chatMessageStatusLayoutInput);
    this.background = background;
  }
}
