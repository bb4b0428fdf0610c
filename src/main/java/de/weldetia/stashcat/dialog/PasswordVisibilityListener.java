/*
 * Shows or masks the password field of LinkPasswordDialog when the "show password" checkbox
 * changes.
 */
package de.weldetia.stashcat.dialog;

import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.widget.CompoundButton;
import android.widget.EditText;

class PasswordVisibilityListener implements CompoundButton.OnCheckedChangeListener {

  final LinkPasswordDialog dialog;

  PasswordVisibilityListener(LinkPasswordDialog dialog2) {
    this.dialog = dialog2;
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    EditText passwordInput = this.dialog.passwordInput;
    TransformationMethod transformation = null;
    // Checked means a null transformation, which shows plain text; unchecked installs a new
    // masking transformation.
    if (!isChecked) {
      transformation = new PasswordTransformationMethod();
    }
    passwordInput.setTransformationMethod(transformation);
  }
}
