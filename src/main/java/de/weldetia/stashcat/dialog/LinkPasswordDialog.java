/*
 * Shows a dialog that asks for a password for a link and reports the result to a listener. An
 * empty field means the password is cleared, and any other text means it is set.
 * PasswordVisibilityListener reads passwordInput from this fragment to switch masking on and off.
 * The listener is kept only in a field, so a dialog that the system recreates still closes on the
 * positive button but reports nothing.
 */
package de.weldetia.stashcat.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import de.weldetia.stashcat.R;

public class LinkPasswordDialog extends DialogFragment {

  EditText passwordInput;
  private LinkPasswordProtectionListener listener;
  private Button positiveButton;
  CheckBox showPasswordCheckbox;

  /**
   * The listener is stored in a plain field and not in the fragment arguments, which is why it can
   * be null after recreation.
   */
  public static LinkPasswordDialog newInstance(LinkPasswordProtectionListener listener2) {
    LinkPasswordDialog dialog = new LinkPasswordDialog();
    dialog.listener = listener2;
    return dialog;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_link_password, null);
    this.passwordInput = (EditText) view.findViewById(R.id.et_link_password);
    this.showPasswordCheckbox = (CheckBox) view.findViewById(R.id.showPasswordCheckbox);
    this.showPasswordCheckbox.setOnCheckedChangeListener(new PasswordVisibilityListener(this));
    // The positive button gets a null listener here and is given its click handler in the show
    // listener below; the negative button only dismisses, with no listener call.
    AlertDialog alertDialog = new AlertDialog.Builder(view.getContext()).setView(view).setPositiveButton(R.string.dialog_link_password_positive, null).setNegativeButton(R.string.dialog_link_password_negative, (di, i) -> di.dismiss()).create();
    // The positive button is wired here so the dialog is dismissed only after the listener was notified
    alertDialog.setOnShowListener(di -> {
      positiveButton = ((AlertDialog) di).getButton(DialogInterface.BUTTON_POSITIVE);
      positiveButton.setOnClickListener(v -> {
        if (listener == null) {
          // The listener is not kept when the system recreates the dialog.
        } else if (passwordInput.getText().toString().isEmpty()) {
          // Only a zero-length string counts as empty, so input made only of spaces is passed to
          // onPasswordSet unchanged.
          listener.onPasswordCleared();
        } else {
          listener.onPasswordSet(passwordInput.getText().toString());
        }
        di.dismiss();
      });
    });
    return alertDialog;
  }

  public interface LinkPasswordProtectionListener {
    void onPasswordCleared();

    void onPasswordSet(String str);
  }
}
