/*
 * Shows a full-screen, transparent dialog with an optional title and one tappable row for each
 * entry of a TreeMap from ids to labels. Title and entries travel in the fragment arguments;
 * onCreateView inflates the container and setupViews fills it. Tapping a row reports its id to the
 * click listener and closes the dialog, and tapping anywhere else on the root view just closes it.
 */
package de.weldetia.stashcat.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import de.weldetia.stashcat.R;

import java.util.Map;
import java.util.TreeMap;

public class ListDialog extends DialogFragment {

    /**
     * Protected and static, so subclasses can read the same argument keys.
     */
    protected static String KEY_TITLE = "TITLE";
    protected static String KEY_TITLES = "TITLES";

    public static ListDialog newInstance(String title, TreeMap<Integer, String> titles) {
        ListDialog dialog = new ListDialog();
        Bundle args = new Bundle();
        // A null title is left out of the bundle, so getString later falls back to null and the
        // title stays hidden.
        if (title != null) {
            args.putString(KEY_TITLE, title);
        }
        // The TreeMap is stored as a Serializable. A null map is allowed and yields no rows.
        args.putSerializable(KEY_TITLES, titles);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();

        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // The window fills the screen with a clear background, so the root view covers
                // everything outside the rows and catches the taps there.
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_list_container, container, false);

        // Removes the system title bar; the layout's own title view is used instead.
        this.getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        setupViews(view, view.findViewById(R.id.linearLayout));

        return view;
    }

    /**
     * Subclasses may override this. view is the root, and itempHolder receives the rows.
     */
    protected void setupViews(View view, ViewGroup itempHolder) {

        // Tapping outside the entries closes the dialog
        view.setOnClickListener((v) -> dismiss());

        Activity activity = getActivity();
        Bundle bundle = getArguments();

        String titleStr = bundle.getString(KEY_TITLE, null);

        // Only when a title was given is the title's parent made visible.
        if (titleStr != null) {
            TextView title = (TextView) view.findViewById(R.id.tv_title);
            title.setText(titleStr);
            ((View) title.getParent()).setVisibility(View.VISIBLE);
        }

        TreeMap<Integer, String> titles = (TreeMap<Integer, String>) bundle.getSerializable(KEY_TITLES);

        // Without an attached activity, no rows are inflated.
        if (titles != null && activity != null) {


            // A TreeMap iterates in ascending key order, so {2: "Delete", 1: "Edit"} puts Edit
            // above Delete. The key is what the listener receives.
            for (Map.Entry<Integer, String> entry : titles.entrySet()) {
                View list_item = activity.getLayoutInflater().inflate(R.layout.dialog_list_entry, itempHolder, false);
                TextView txtV = (TextView)list_item.findViewById(R.id.tv_list_item);
                txtV.setText(entry.getValue());
                itempHolder.addView(list_item);
                // The listener is read at click time, so one set after showing still applies, and
                // dismiss runs whether or not it is set.
                list_item.setOnClickListener((v) -> {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, entry.getKey());
                    }
                    dismiss();
                });
            }

        }
    }

    public interface OnClickListener {
        void onItemClick(View v, int id);
    }

    /**
     * Held in a field rather than the arguments, so it is null after the system recreates the
     * fragment, and rows then only dismiss.
     */
    private OnClickListener itemClickListener;

    public void setItemClickListener(OnClickListener listener) {
        this.itemClickListener = listener;
    }
}
