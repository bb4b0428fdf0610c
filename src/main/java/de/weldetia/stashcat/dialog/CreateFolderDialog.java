/*
 * Asks for a folder name and creates the folder through the file API on a background task. The
 * channel, parent and scope come from setters that must be called before the user confirms. The
 * create button gets its click handler in the show listener: an empty name shakes the input and
 * marks it red, and any other name starts createFolder. createFolder shows progress and posts both
 * outcomes back to the main thread. Success notifies the listener and closes the dialog; failure
 * restores the title and shows the translated error on the input for five seconds.
 */
package de.weldetia.stashcat.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.files.ApiProvider;
import de.weldetia.stashcat.files.ServerMessageTranslator;
import de.weldetia.stashcat.files.ViewUtils;
import de.weldetia.stashcat_api.endpoints.ApiClient;
import de.weldetia.stashcat_api.files.FolderCreateParams;
import de.weldetia.stashcat_api.model.cloud.File;
import de.weldetia.stashcat_api.model.enums.ScopeType;

public class CreateFolderDialog extends DialogFragment {

    private OnCreateFolderListener folderListener;
    private TextView titleView;
    private ProgressBar progressBar;
    /**
     * Fetched from ApiProvider once, when the fragment object is created, not at each request.
     */
    private ApiClient api = ApiProvider.getApi();
    private EditText nameInput;
    /**
     * channelId and parentId default to 0 when their setters are not called, and go unchanged into
     * FolderCreateParams.
     */
    private long channelId;
    private long parentId;
    /**
     * Personal is used unless setFolderType is called before the request.
     */
    private ScopeType folderType = ScopeType.Personal;
    /**
     * Package-visible and null until the dialog is shown, because the button only exists after the
     * AlertDialog is created and shown.
     */
    Button positiveButton;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_create_folder, null);

        titleView = dialogView.findViewById(R.id.tv_title);
        nameInput = dialogView.findViewById(R.id.et_name_folder);
        progressBar = dialogView.findViewById(R.id.pb_folder);

        titleView.setText(getString(R.string.title_create_folder));

        // The watcher is attached before the dialog exists, so positiveButton is still null at
        // this point.
        nameInput.addTextChangedListener(new FolderNameWatcher(this));

        AlertDialog.Builder builder = new AlertDialog.Builder(dialogView.getContext());
        builder.setView(dialogView);

        // The click handler is attached in the show listener so the dialog stays open on an empty name
        builder.setPositiveButton(R.string.bn_create_folder, null);
        builder.setNegativeButton(R.string.cancel, (dialogInterface, i) -> {
            ViewUtils.hideKeyboard(getActivity(), nameInput);
            dismiss();
        });
        builder.setCancelable(true);

        Dialog dialog = builder.create();
        dialog.setOnShowListener((dialogInterface) -> {
            positiveButton = ((AlertDialog)dialogInterface).getButton(DialogInterface.BUTTON_POSITIVE);
            positiveButton.setOnClickListener((v) -> {
                // Only an exactly empty string is refused. A name made of spaces passes and is
                // sent untrimmed.
                if(nameInput.getText().toString().isEmpty()){
                    Animation shake = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
                    nameInput.setAnimation(shake);
                    nameInput.setBackground(ContextCompat.getDrawable(nameInput.getContext(), R.drawable.edit_text_material_design_danger));
                    nameInput.startAnimation(shake);
                } else {
                    createFolder(nameInput.getText().toString(), channelId);
                }
            });
            // The button starts disabled each time the dialog is shown, and nothing in this method
            // enables it again.
            positiveButton.setEnabled(false);
        });
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so the keyboard also reopens when the user comes back to the
        // dialog.
        ViewUtils.showKeyboard(getActivity(), nameInput);
    }

    public void setFolderListener(OnCreateFolderListener listener) {
        this.folderListener = listener;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public void setFolderType(ScopeType folderType) {
        this.folderType = folderType;
    }

    public void setChannelId(long id) {
        this.channelId = id;
    }

    /**
     * channelID is passed in, while parentId and folderType are read from the fields when the
     * params are built inside the background task.
     */
    private void createFolder(String name, long channelID){
        progressBar.setVisibility(View.VISIBLE);
        titleView.setText(R.string.title_creating_folder);
        // The request starts on an AsyncTask executor thread. Views are only changed inside
        // runnables posted to the main looper, whatever thread the callbacks arrive on.
        AsyncTask.execute(() -> {
            api.getFileApi().createFolder(new FolderCreateParams(channelID, name, folderType, parentId), (folder) -> {
                if(folderListener != null){
                    // The listener gets its own post, queued before the one that dismisses, so it
                    // runs first on the main thread.
                    new Handler(Looper.getMainLooper()).post(() -> folderListener.onFolderCreated(folder));
                }
                new Handler(Looper.getMainLooper()).post(() -> {
                    FragmentActivity activity = getActivity();
                    progressBar.setVisibility(View.GONE);
                    // getActivity is null once the fragment is detached. The keyboard is then left
                    // alone, but dismiss still runs.
                    if(activity != null)
                        ViewUtils.hideKeyboard(activity, nameInput);
                    dismiss();
                });
            }, (error) -> {
                new Handler(Looper.getMainLooper()).post(() -> {
                    progressBar.setVisibility(View.GONE);
                    titleView.setText(R.string.title_create_folder);
                    nameInput.setError(ServerMessageTranslator.translateError(error));
                    // The error message is cleared 5000 ms after it is shown.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> nameInput.setError(null), 5000);
                });
            });
        });
    }

    /**
     * Receives the created folder on the main thread, before the dialog is dismissed.
     */
    public interface OnCreateFolderListener
    {
        void onFolderCreated(File folder);
    }

}
