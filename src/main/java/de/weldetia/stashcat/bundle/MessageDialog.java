package de.weldetia.stashcat.bundle;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.StringRes;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A dialog with a title, a message and up to three buttons; the first button added is the positive
 * one, the second the negative and the third the neutral one.
 */
public class MessageDialog extends DialogFragment {

    @StringRes
    private int title;
    @StringRes
    private int message;
    private final List<ButtonDescriptionActionPair> buttons = new ArrayList<>();

    public void setTitle(@StringRes int title) {
        this.title = title;
    }

    public void setMessage(@StringRes int message) {
        this.message = message;
    }

    public void addButton(ButtonDescriptionActionPair button) {
        buttons.add(button);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The system recreates the dialog without its texts and buttons, so it closes.
        if (buttons.isEmpty()) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (title != 0) {
            builder.setTitle(title);
        }
        if (message != 0) {
            builder.setMessage(message);
        }
        for (int i = 0; i < buttons.size() && i < 3; i++) {
            ButtonDescriptionActionPair button = buttons.get(i);
            if (i == 0) {
                builder.setPositiveButton(button.getDescription(), button.getAction());
            } else if (i == 1) {
                builder.setNegativeButton(button.getDescription(), button.getAction());
            } else {
                builder.setNeutralButton(button.getDescription(), button.getAction());
            }
        }
        return builder.create();
    }

    /**
     * The text of a button and what a click on it does.
     */
    public static class ButtonDescriptionActionPair {
        @StringRes
        private final int description;
        private final DialogInterface.OnClickListener action;

        public ButtonDescriptionActionPair(@StringRes int description, DialogInterface.OnClickListener action) {
            this.description = description;
            this.action = action;
        }

        public int getDescription() {
            return description;
        }

        public DialogInterface.OnClickListener getAction() {
            return action;
        }
    }
}
