package de.weldetia.stashcat.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;

import de.weldetia.stashcat.R;

/**
 * Hosts the encryption setup fragments (key generation, recovery code): a toolbar with the step's
 * title, its description, the fragment and a bar with a negative and a positive button that the
 * fragments fill. While loading, the buttons are off and a progress bar shows.
 */
public class CryptoActivity extends FragmentActivity {

    /**
     * NEGATIVE stands for every non-positive button; the skip button cannot be reached through
     * this type.
     */
    public enum ButtonType {
        POSITIVE,
        NEGATIVE
    }

    private Toolbar toolbar;
    private TextView descriptionView;
    private Button positiveButton;
    private Button negativeButton;
    private Button skipButton;
    private ProgressBar progressBar;
    private boolean loading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crypto);
        toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        descriptionView = findViewById(R.id.tv_description);
        positiveButton = findViewById(R.id.button_positive);
        negativeButton = findViewById(R.id.button_negative);
        skipButton = findViewById(R.id.button_skip);
        progressBar = findViewById(R.id.progressBar);
        // Skip ends the setup the same way as cancel.
        skipButton.setOnClickListener(v -> cancel());
        // This must come after every view is found, since setLoading touches all four. It hides
        // the progress bar and enables the buttons whatever the layout's defaults.
        setLoading(false);

        // Without a step to show there is nothing to do here.
        if (!fragmentLaunched) {
            finish();
        }
    }

    public void setToolbarTitle(@StringRes int title) {
        toolbar.setTitle(getString(title));
    }

    /**
     * Shows the step's description and, where the step can be skipped, the skip button.
     */
    public void setDescription(@StringRes int description, boolean showsSkipButton) {
        descriptionView.setText(description);
        skipButton.setVisibility(showsSkipButton ? View.VISIBLE : View.GONE);
    }

    public void setButton(ButtonType type, View.OnClickListener listener, @StringRes int text) {
        setButton(type, listener, getString(text));
    }

    /**
     * This always makes the button visible, even one hidden before with setButtonHidden.
     */
    public void setButton(ButtonType type, View.OnClickListener listener, String text) {
        Button button = getButton(type);
        button.setText(text);
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
    }

    public void setButtonEnabled(ButtonType type, boolean enabled) {
        // setLoading(false) enables both buttons again, so a button that must stay off has to be
        // disabled again after loading ends.
        getButton(type).setEnabled(enabled);
    }

    public void setButtonHidden(ButtonType type, boolean hidden) {
        getButton(type).setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        positiveButton.setEnabled(!loading);
        negativeButton.setEnabled(!loading);
        skipButton.setEnabled(!loading);
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Ends the setup and closes the screen; the caller's result listener is told.
     */
    public void cancel() {
        finish();
    }

    private Button getButton(ButtonType type) {
        // Any type other than POSITIVE gives the negative button.
        return type == ButtonType.POSITIVE ? positiveButton : negativeButton;
    }

    @Override
    public int getContainerId() {
        return R.id.container;
    }
}
