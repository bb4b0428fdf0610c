/*
 * Holds the views of an incoming location message row as public final fields: text views, an
 * image, a selection view, layout helpers and the binding of a nested status layout. It also keeps
 * the bound message. The constructor passes the component, root and local field count to
 * ViewDataBinding, stores each view, and registers the status binding as contained. The subclass
 * writes the message field and reads it back when it rebinds.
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

public abstract class LocationInputBaseBinding extends ViewDataBinding {
  public final Barrier barrier;

  public final Barrier barrierHorizontal;

  public final TextView textName;

  public final Group statusGroup;

  public final Guideline guidelineMiddle;

  public final ImageView imageLocation;

  public final Space spacerDateChip;

  public final EmojiAppCompatTextView textTimestamp;

  public final TextView textSubtitle;

  public final ConstraintLayout layoutContainer;

  public final ImFlexboxLayout flexboxLayout;

  public final AbstractItemImageBinding statusLayout;

  public final View selectionView;

  /**
   * Written by the subclass's setMessage and read back during executeBindings. It may be null.
   */
  protected de.weldetia.stashcat.model.MessageItemModel message;

  protected LocationInputBaseBinding(DataBindingComponent bindingComponent, View root_, int localFieldCount,
      Barrier barrier, Barrier barrierHorizontal, TextView textName, Group statusGroup,
      Guideline guidelineMiddle, ImageView imageLocation, Space spacerDateChip,
      EmojiAppCompatTextView textTimestamp, TextView textSubtitle,
      ConstraintLayout layoutContainer, ImFlexboxLayout flexboxLayout,
      AbstractItemImageBinding statusLayout, View selectionView) {
    super(bindingComponent, root_, localFieldCount);
    this.barrier = barrier;
    this.barrierHorizontal = barrierHorizontal;
    this.textName = textName;
    this.statusGroup = statusGroup;
    this.guidelineMiddle = guidelineMiddle;
    this.imageLocation = imageLocation;
    this.spacerDateChip = spacerDateChip;
    this.textTimestamp = textTimestamp;
    this.textSubtitle = textSubtitle;
    this.layoutContainer = layoutContainer;
    this.flexboxLayout = flexboxLayout;
    this.statusLayout = statusLayout;
    // Registers the nested status binding with this binding, which the subclass then invalidates
    // and flushes together with its own views.
    setContainedBinding(this.statusLayout);
    this.selectionView = selectionView;
  }
}
