/*
 * Lets the user rename a file or folder taken from a MainListFileModel in the fragment arguments.
 * When shown, the rename button is disabled and the input is filled with the name without its
 * extension. A click trims the name, adds the extension back for files, swaps the logo for a
 * progress bar and calls FileActions.renameFile with this dialog as listener. Success stores the
 * new name through FileDataManager and closes the dialog; either error restores the controls and
 * shows a message on the input.
 */
package de.weldetia.stashcat.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.actions.FileActions;
import de.weldetia.stashcat.chat.FileDataManager;
import de.weldetia.stashcat.files.ServerMessageTranslator;
import de.weldetia.stashcat.files.ViewUtils;
import de.weldetia.stashcat.model.MainListFileModel;
import de.weldetia.stashcat.callbacks.FileCallbacks;
import de.weldetia.stashcat_api.error.ApiError;
import de.weldetia.stashcat_api.model.cloud.File;

public class RenameFileDialog extends DialogFragment implements FileCallbacks.FileRenameListener {

    private ImageView logoView;
    private ProgressBar progressBar;
    private MainListFileModel fileModel;
    private EditText nameInput;
    /**
     * Package-visible and null until the dialog is shown.
     */
    Button positiveButton;

    public static RenameFileDialog newInstance(MainListFileModel fileModel) {
        RenameFileDialog dialog = new RenameFileDialog();

        // Kept in the arguments, so a dialog that the system recreates still has its file.
        Bundle args = new Bundle();
        args.putParcelable("file_model", fileModel);
        dialog.setArguments(args);

        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_file_rename, null);
        TextView titleView = dialogView.findViewById(R.id.tv_title);
        nameInput = dialogView.findViewById(R.id.et_rename);
        logoView = dialogView.findViewById(R.id.iv_logo);
        progressBar = dialogView.findViewById(R.id.progressBar);

        // Read from the arguments on every creation, so a recreated dialog gets the same file.
        fileModel = getArguments().getParcelable("file_model");
        File file = fileModel.getFile();
        if(file.isFolder())
            titleView.setText(R.string.rename_folder);
        else
            titleView.setText(R.string.rename_file);



        // Attached before the prefill in the show listener, so the prefilled text also passes
        // through the watcher.
        nameInput.addTextChangedListener(new FileNameWatcher(this));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);

        // The click handler is attached in the show listener so the dialog stays open while renaming
        builder.setPositiveButton(R.string.men_item_rename, null);

        builder.setNegativeButton(R.string.cancel, (dialogInterface, i) -> dialogInterface.dismiss());

        Dialog dialog = builder.create();
        dialog.setOnShowListener((dialogInterface) -> {
            positiveButton = ((AlertDialog)dialogInterface).getButton(DialogInterface.BUTTON_POSITIVE);
            positiveButton.setOnClickListener((v) -> {
                logoView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                // Disabled while the request runs so a second click cannot start another rename.
                // The error handlers enable it again.
                positiveButton.setEnabled(false);
                String newName = nameInput.getText().toString().trim();

                // Files keep their extension, only the base name is edited
                if(!file.isFolder()) {
                    // For a file with ext pdf, the input " notes " becomes "notes.pdf". A folder
                    // name is sent trimmed, with nothing added.
                    newName += "." + file.getExt();
                }
                // this is passed as the listener, so the result arrives in onSuccess or in one of
                // the onError methods.
                FileActions.renameFile(file, newName,this);

            });
            positiveButton.setEnabled(false);
            // Prefilled with the base name only, after the button is disabled; the extension is
            // appended on click.
            nameInput.setText(file.getNameWithoutExt());

        });

        return dialog;
    }

    @Override
    public void onSuccess(File file, String name) {
        // A folder is renamed on the passed object. For a file, a new File is built from the old
        // one and renamed. Either one then goes to FileDataManager.
        if (file.isFolder()) {
            file.setName(name);
            FileDataManager.INSTANCE.updateFile(file);
        } else {
            File newFile = new File(file);
            newFile.setName(name);
            FileDataManager.INSTANCE.updateFile(newFile);
        }

        // Closes the dialog only after FileDataManager has the new name.
        dismiss();
    }

    @Override
    public void onError(File file) {
        // Goes through runOnUiThreadSafely with the activity because it touches views.
        ViewUtils.runOnUiThreadSafely(getActivity(), () -> {
            logoView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            positiveButton.setEnabled(true);
            // Picks the folder or the file message by the kind of item.
            int error = file.isFolder() ? R.string.error_rename_folder_failed : R.string.error_rename_file_failed;
            ViewUtils.showFieldErrorText(nameInput, nameInput.getResources().getString(error), 5000);
        });
    }

    @Override
    public void onError(File file, ApiError error) {
        ViewUtils.runOnUiThreadSafely(getActivity(), () -> {
            logoView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            positiveButton.setEnabled(true);
            // Shows the server's error as translated by ServerMessageTranslator instead of a fixed
            // message, with the same 5000 passed.
            ViewUtils.showFieldErrorText(nameInput, ServerMessageTranslator.translateError(error), 5000);
        });
    }
}
