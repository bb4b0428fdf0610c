/*
 * Shows the terms of use in a WebView, as HTML read from a raw resource, and sets an up arrow and
 * title in the action bar. The accept button opens the registration form and passes on a copy of
 * this fragment's arguments. The decline button calls goBack.
 */
package de.weldetia.stashcat.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.files.RawResourceReader;
import de.weldetia.stashcat.fragments.ViewInitFragment;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.onboarding.RegisterFormFragment;

/**
 * Registration step between the key check and the form: shows the terms of use. Accepting opens
 * the registration form with the same arguments (token, user, company, role); declining goes back
 * to the key entry.
 */
public class TermsOfUseFragment extends ViewInitFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_terms_of_use, container, false);
    }

    @Override
    protected void readArguments(Bundle args) {
    }

    @Override
    protected void initToolbar(AppCompatActivity activity) {
        // Lets this fragment receive options-menu callbacks, which is how Android reports a tap on
        // the up arrow set below.
        setHasOptionsMenu(true);
        ActionBar actionBar = activity.getSupportActionBar();
        // Without a support action bar the whole toolbar setup is skipped; the page and buttons
        // still work.
        if (actionBar == null) {
            return;
        }
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24px);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getText(R.string.term_of_use));
        // The custom view is hidden so that the title set above is the one shown.
        actionBar.setDisplayShowCustomEnabled(false);
    }

    @Override
    protected void initViews(View view, Context context) {
        WebView webView = view.findViewById(R.id.webView);
        // The application context is used for reading, so loading the text does not depend on the
        // passed context.
        String terms = RawResourceReader.readRawResource(App.getAppContext(), R.raw.policy);
        // The asset base URL lets relative links and images in the HTML resolve against the app's
        // assets; the history URL is left null.
        webView.loadDataWithBaseURL("file:///android_asset/", terms, "text/html", "utf-8", null);

        view.findViewById(R.id.button_accept).setOnClickListener(v -> openRegisterForm());
        view.findViewById(R.id.button_decline).setOnClickListener(v -> goBack());
    }

    /**
     * The form gets a new Bundle with the same entries, or an empty one when there are none, so
     * its arguments are never null and not shared with this fragment.
     */
    private void openRegisterForm() {
        RegisterFormFragment fragment = new RegisterFormFragment();
        // RegisterFormFragment reads the same keys RegisterKeyFragment put in.
        fragment.setArguments(getArguments() != null ? new Bundle(getArguments()) : new Bundle());
        replaceFragment(fragment, true, R.id.container);
    }
}
