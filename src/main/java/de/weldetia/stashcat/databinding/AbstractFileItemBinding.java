/*
 * Holds the views of a file row and the file model that a subclass binds into them. The views are
 * a bubble layout, a file icon and its container, a progress bar and three text lines.
 */
package de.weldetia.stashcat.databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import de.weldetia.stashcat.model.FileItemModel;

public abstract class AbstractFileItemBinding extends ViewDataBinding {
  public final ConstraintLayout rootLayout;

  public final TextView dateText;

  public final FrameLayout containerFileImage;

  public final TextView titleText;

  public final TextView sizeText;

  public final ProgressBar progressBar;

  public final ImageView fileImage;

  /**
   * The file shown by this row. A subclass assigns it and reads it when rebinding, and it stays
   * null until then.
   */
  protected FileItemModel mFileItem;

  protected AbstractFileItemBinding(DataBindingComponent bindingComponent, View root,
      int localFieldCount, ConstraintLayout rootLayout, FrameLayout containerFileImage,
      ImageView fileImage, ProgressBar progressBar, TextView titleText, TextView sizeText,
      TextView dateText) {
    // FileItemBinding passes 0 here because it tracks no observable fields.
    super(bindingComponent, root, localFieldCount);
    this.rootLayout = rootLayout;
    this.containerFileImage = containerFileImage;
    this.fileImage = fileImage;
    this.progressBar = progressBar;
    this.titleText = titleText;
    this.sizeText = sizeText;
    this.dateText = dateText;
  }
}
