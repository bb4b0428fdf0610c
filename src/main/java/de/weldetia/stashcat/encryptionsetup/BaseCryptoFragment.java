/*
 * Abstract base for the encryption-setup screens, all of which run inside CryptoActivity. Each
 * subclass supplies a layout, a title and a description resource. The base inflates the layout
 * through data binding, and on every resume it pushes the title, the description and the
 * skip-button flag into the host's toolbar. Two helpers let a subclass wire the host's negative
 * button either to going back or to logging out.
 */
package de.weldetia.stashcat.encryptionsetup;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.activities.CryptoActivity;
import de.weldetia.stashcat.fragments.ViewInitFragment;
import de.weldetia.stashcat.controllers.SessionLogout;

/**
 * Base fragment for the encryption setup screens.
 * <p>
 * It restrains access to the activity, because in this workflow
 * the only Activity is CryptoActivity.
 */
public abstract class BaseCryptoFragment extends ViewInitFragment {
    abstract protected int getLayoutId();

    abstract protected int getTitleResId();

    abstract protected int getDescriptionResId();

    protected boolean showsSkipButton() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing attachToRoot false leaves attaching the view to the fragment framework; only the
        // binding's root view is returned and the binding object is not kept.
        return DataBindingUtil.inflate(inflater, getLayoutId(), container, false).getRoot();
    }

    @Override
    protected void readArguments(Bundle arguments) {

    }

    @Override
    protected void initViews(View view, Context context) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each resume, so returning to a screen re-applies its title and description; the
        // cast throws ClassCastException if the host is not a CryptoActivity.
        initToolbar((AppCompatActivity) (CryptoActivity) getActivity());
    }

    @Override
    protected void initToolbar(AppCompatActivity activity) {
        setHasOptionsMenu(false);
        // Without a support action bar, neither title nor description is set.
        if (activity.getSupportActionBar() == null) return;
        CryptoActivity a = (CryptoActivity) activity;
        a.setToolbarTitle(getTitleResId());
        a.setDescription(getDescriptionResId(), showsSkipButton());
    }

    protected void setupBackButton() {
        CryptoActivity a = (CryptoActivity) getActivity();
        // getActivity returns null while the fragment is detached, so the button is then left
        // unchanged.
        if (a == null) return;
        a.setButton(CryptoActivity.ButtonType.NEGATIVE, (View v) -> goBack(), R.string.back);
    }

    protected void setupLogoutButton(CryptoActivity a) {
        // The lambda captures the activity passed in, not whatever activity is current when the
        // button is clicked.
        a.setButton(CryptoActivity.ButtonType.NEGATIVE, (View v) -> new SessionLogout(a).logout(), R.string.nav_item_logout);
    }
}
