// Stand-in for androidx.fragment.app.DialogFragment: a fragment that shows its content in a real android.app.Dialog while it is started.
package androidx.fragment.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ViewGroup;

public class DialogFragment extends Fragment implements DialogInterface.OnDismissListener {
    public static final int STYLE_NORMAL = 0;

    private int mTheme = 0;
    private boolean mCancelable = true;
    private boolean mDismissed;
    private boolean mShowsDialog = true;
    private Dialog mDialog;

    public void show(FragmentManager manager, String tag) {
        mDismissed = false;
        manager.beginTransaction().add(this, tag).commit();
    }

    public void dismiss() {
        if (mDismissed) {
            return;
        }
        mDismissed = true;
        if (mDialog != null) {
            mDialog.dismiss();
        }
        if (mFragmentManager != null) {
            mFragmentManager.beginTransaction().remove(this).commit();
        }
    }

    public void setShowsDialog(boolean showsDialog) {
        mShowsDialog = showsDialog;
    }

    public Dialog getDialog() {
        return mDialog;
    }

    /**
     * This stub ignores the style argument. The library's DialogFragment also stores the style
     * and, for STYLE_NO_FRAME or STYLE_NO_INPUT, picks a panel theme of its own.
     */
    public void setStyle(int style, int theme) {
        mTheme = theme;
    }

    public int getTheme() {
        return mTheme;
    }

    public void setCancelable(boolean cancelable) {
        mCancelable = cancelable;
        if (mDialog != null) {
            mDialog.setCancelable(cancelable);
        }
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), getTheme());
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!mDismissed) {
            dismiss();
        }
    }

    @Override
    void performCreateView(ViewGroup container) {
        // Added without a container view, the fragment shows itself as a dialog.
        if (mContainerId == 0 && mShowsDialog) {
            mDialog = onCreateDialog(null);
        }
        super.performCreateView(container);
    }

    @Override
    void performActivityCreated() {
        if (mDialog != null) {
            if (mView != null) {
                mDialog.setContentView(mView);
            }
            mDialog.setOwnerActivity(getActivity());
            mDialog.setCancelable(mCancelable);
            mDialog.setOnDismissListener(this);
        }
        super.performActivityCreated();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mDialog != null) {
            mDialog.show();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mDialog != null) {
            mDialog.hide();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mDialog != null) {
            mDismissed = true;
            mDialog.setOnDismissListener(null);
            mDialog.dismiss();
            mDialog = null;
        }
    }
}
