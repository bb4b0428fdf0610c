/*
 * Holds the six views of an input-field layout as public final fields: the edit text, its
 * TextInputLayout, an icon button, two guidelines and a bottom spacer. The constructor forwards
 * the binding component, root and local field count to ViewDataBinding, then stores the views. No
 * variables are bound.
 */
package de.weldetia.stashcat.databinding;

import android.view.View;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.legacy.widget.Space;

import com.google.android.material.textfield.TextInputLayout;

import de.weldetia.stashcat.customs.CustomAppCompatEditText;

public abstract class InputFieldBaseBinding extends ViewDataBinding {
  public final Space bottomSpacer;

  public final CustomAppCompatEditText inputEditText;

  public final Guideline guidelineEnd;

  public final Guideline guidelineStart;

  public final ImageButton iconButton;

  public final TextInputLayout inputLayout;

  protected InputFieldBaseBinding(DataBindingComponent bindingComponent, View root_,
      int localFieldCount, Space bottomSpacer, CustomAppCompatEditText inputEditText,
      Guideline guidelineEnd, Guideline guidelineStart, ImageButton iconButton,
      TextInputLayout inputLayout) {
    // localFieldCount sizes the slots ViewDataBinding keeps for observed fields; InputFieldBinding
    // passes 0.
    super(bindingComponent, root_, localFieldCount);
    this.bottomSpacer = bottomSpacer;
    this.inputEditText = inputEditText;
    this.guidelineEnd = guidelineEnd;
    this.guidelineStart = guidelineStart;
    this.iconButton = iconButton;
    this.inputLayout = inputLayout;
  }
}
