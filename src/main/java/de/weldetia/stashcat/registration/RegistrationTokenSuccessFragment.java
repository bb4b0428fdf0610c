/*
 * Displays a freshly created registration token and lets the user copy it to the clipboard with a
 * button. The token string arrives in the "token" argument set by
 * GenerateRegistrationTokenFragment; readArguments stores it in the field and initViews puts it on
 * screen and binds the copy action. readArguments must run before initViews, otherwise both the
 * text view and the copy button work with a null token.
 */
package de.weldetia.stashcat.registration;

import android.content.Context;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.fragments.ViewInitFragment;
import de.weldetia.stashcat.files.ComponentUtils;

public class RegistrationTokenSuccessFragment extends ViewInitFragment {
    private String token;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_generate_registration_token_success, container, false);
    }

    @Override
    protected void initToolbar(AppCompatActivity activity) {
        setHasOptionsMenu(true);
        ActionBar toolbar = activity.getSupportActionBar();
        if (toolbar == null) return;
        toolbar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24px);
        toolbar.setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle(getText(R.string.registration_key));
        toolbar.setDisplayShowCustomEnabled(false);
    }

    @Override
    protected void readArguments(Bundle args) {
        token = args.getString("token");
    }

    @Override
    protected void initViews(View v, Context context) {
        TextView description = v.findViewById(R.id.tv_description);
        TextView tvToken = v.findViewById(R.id.tv_key);
        Button copyToClipboard = v.findViewById(R.id.button_copy_key);

        tvToken.setText(token);
        // Makes links inside the description text respond to taps.
        description.setMovementMethod(LinkMovementMethod.getInstance());
        copyToClipboard.setOnClickListener(v1 -> ComponentUtils.copyToClipboard(token));
    }
}
