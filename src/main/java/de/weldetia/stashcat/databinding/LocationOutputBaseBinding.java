/*
 * Holds the views of an outgoing location message row as public final fields: text views, an
 * image, top and date-chip spacers, a selection view, barriers and the binding of a nested status
 * layout. It also keeps the bound message. The constructor passes the component, root and local
 * field count to ViewDataBinding, stores each view, and registers the status binding as contained.
 * The subclass sets the message field and reads it back during its rebind.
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

public abstract class LocationOutputBaseBinding extends ViewDataBinding {
  public final Barrier barrier;

  public final TextView textName;

  public final Group statusGroup;

  public final Guideline guidelineMiddle;

  public final ImageView imageLocation;

  public final Barrier barrierSpacer;

  public final Space spacerDateChip;

  public final Space spacerTop;

  public final EmojiAppCompatTextView textDate;

  public final ConstraintLayout layoutContainer;

  public final ImFlexboxLayout flexboxLayout;

  public final AbstractItemImageAltBinding statusLayout;

  public final View viewSelected;

  /**
   * Written by the subclass's setMessage and read during executeBindings. It may be null.
   */
  protected de.weldetia.stashcat.model.MessageItemModel message;

  protected LocationOutputBaseBinding(DataBindingComponent bindingComponent, View root_,
      int localFieldCount, Barrier barrier, TextView textName, Group statusGroup,
      Guideline guidelineMiddle, ImageView imageLocation, Barrier barrierSpacer,
      Space spacerDateChip, Space spacerTop, EmojiAppCompatTextView textDate,
      ConstraintLayout layoutContainer, ImFlexboxLayout flexboxLayout,
      AbstractItemImageAltBinding statusLayout, View viewSelected) {
    super(bindingComponent, root_, localFieldCount);
    this.barrier = barrier;
    this.textName = textName;
    this.statusGroup = statusGroup;
    this.guidelineMiddle = guidelineMiddle;
    this.imageLocation = imageLocation;
    this.barrierSpacer = barrierSpacer;
    this.spacerDateChip = spacerDateChip;
    this.spacerTop = spacerTop;
    this.textDate = textDate;
    this.layoutContainer = layoutContainer;
    this.flexboxLayout = flexboxLayout;
    this.statusLayout = statusLayout;
    // Registers the nested status binding, which the subclass then invalidates and flushes
    // together with this binding.
    setContainedBinding(this.statusLayout);
    this.viewSelected = viewSelected;
  }
}
