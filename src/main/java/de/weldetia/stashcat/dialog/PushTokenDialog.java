/*
 * Shows a given message in a dialog built on the framework DialogFragment, with an OK button that
 * closes it through DismissListener.
 */
package de.weldetia.stashcat.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import de.weldetia.stashcat.R;

public class PushTokenDialog extends DialogFragment {

    /**
     * Held in a field rather than the arguments, so a dialog that the system recreates shows empty
     * text.
     */
    private String message;

    public static PushTokenDialog newInstance(String message) {
        PushTokenDialog dialog = new PushTokenDialog();
        dialog.message = message;

        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_gcm_push_token, null);
        TextView tv = dialogView.findViewById(R.id.tv_message);
        tv.setText(message);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);

        builder.setPositiveButton(R.string.ok, new DismissListener(this));

        return builder.create();
    }
}
