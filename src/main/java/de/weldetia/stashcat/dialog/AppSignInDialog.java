/*
 * Shows a dialog headed by an app's icon and name that lists the given accounts in a vertical,
 * divided list, so the user can pick one to sign in to that app with. The app, accounts and
 * listener are set by newInstance and read in onCreateDialog, and onCreate closes the dialog when
 * they are absent. The listener goes to the adapter, and the dialog's only button closes it
 * without a choice.
 */
package de.weldetia.stashcat.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.adapters.SignInAppAdapter;
import de.weldetia.stashcat.model.ServerConfig;
import de.weldetia.stashcat.model.icon.AppInfo;
import de.weldetia.stashcat.other.ListDividerDecoration;

import java.util.List;

public class AppSignInDialog extends DialogFragment {

    private RecyclerView recyclerView;
    private SignInAppAdapter adapter;
    /**
     * Handed to the adapter in onCreateDialog; this class never calls it itself.
     */
    private OnSignInWithAppListener signInListener;
    private List<ServerConfig> accounts;
    private AppInfo app;

    /**
     * Arguments are held in fields, not a Bundle, so a recreated fragment has null app and
     * accounts and closes in onCreate.
     */
    public static AppSignInDialog newInstance(AppInfo app, List<ServerConfig> accounts, OnSignInWithAppListener listener) {
        AppSignInDialog dialog = new AppSignInDialog();

        dialog.accounts = accounts;
        dialog.signInListener = listener;
        dialog.app = app;

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The system recreates the dialog without the app, accounts and listener, so it closes.
        if (app == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with a null parent because AlertDialog supplies the container once the view is
        // passed to setView.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_sign_in_with, null);

        ImageView logo = view.findViewById(R.id.iv_logo);
        logo.setImageDrawable(app.getIcon());

        TextView title = view.findViewById(R.id.tv_app);
        // sign_in_with is a format string whose placeholder receives the app name.
        title.setText(String.format(getString(R.string.sign_in_with), app.getName()));

        recyclerView = view.findViewById(R.id.recycler);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new ListDividerDecoration(getActivity(), false));

        adapter = new SignInAppAdapter(signInListener);
        recyclerView.setAdapter(adapter);

        // The list from newInstance is passed as is, after the adapter is attached to the
        // RecyclerView.
        adapter.replaceApps(accounts);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        // The positive slot carries the cancel label. It only closes the dialog, and no account is
        // reported.
        builder.setPositiveButton(R.string.cancel, (dlg, id) -> dlg.dismiss());

        return builder.create();
    }

    /**
     * Callback for the account picked in the list; it is invoked through the adapter, not by this
     * class.
     */
    public interface OnSignInWithAppListener {
        void onAccountSelected(ServerConfig account);
    }
}
