/*
 * Shows a non-cancelable status dialog with an icon, a status line and a cancel button, and
 * implements the b_2 callbacks. On resume it passes itself to c_2.a, and on pause it calls c_2.c,
 * so every resume has a matching pause call. An a callback shows the error text in the warning
 * colour and, through FingerprintHintResetter, restores the hint after 1500 ms. A b callback shows
 * success and tells the LockScreenFragment 250 ms later.
 */
package de.weldetia.stashcat.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import b.c.a.a.a.b_2;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.files.CapabilityUtils;
import de.weldetia.stashcat.fragments.settings.security.LockScreenFragment;

public class FingerprintDialog extends DialogFragment implements b_2 {

    /**
     * Set by setCallback. b dereferences it without a null check, so it has to be set before that
     * callback fires.
     */
    private LockScreenFragment callback;
    /**
     * A single shared runnable, so each new message can cancel a pending reset before it schedules
     * its own.
     */
    private Runnable resetStatusTask = new FingerprintHintResetter(this);
    /**
     * Package-visible so that FingerprintHintResetter can restore the hint on these views.
     */
    TextView statusView;
    ImageView iconView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The instance is retained across configuration changes, so the callback field survives
        // them.
        setRetainInstance(true);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.light_dialog);
        // Back press and outside taps do not close it; only the cancel button or a dismiss call
        // does.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(getString(R.string.title_fingerprint));

        View contentView = inflater.inflate(R.layout.fingerprint_dialog_container, container, false);
        Button cancelButton = contentView.findViewById(R.id.cancel_button);

        cancelButton.setOnClickListener(v -> dismiss());

        iconView = contentView.findViewById(R.id.fingerprint_icon);
        statusView = contentView.findViewById(R.id.fingerprint_status);

        // When CapabilityUtils reports the feature unavailable, the dialog closes at once, though
        // the view is still returned.
        if (!CapabilityUtils.isFeatureAvailable()) {
            dismiss();
        }

        return contentView;
    }

    public void setCallback(LockScreenFragment callback) {
        this.callback = callback;
    }

    @Override
    public void onResume() {
        super.onResume();
        b.c.a.a.a.c_2.a(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        b.c.a.a.a.c_2.c();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void a(b.c.a.a.a.a_2 errMsgId, boolean disableScanning, CharSequence errString, int errorCode, int vendorCode) {
        showError(errString);
        // Only errors flagged disableScanning close the dialog; other errors leave it open.
        if (disableScanning) {
            dismiss();
        }
    }

    private void showError(CharSequence error) {
        iconView.setImageDrawable(ContextCompat.getDrawable(iconView.getContext(), R.drawable.error_round));
        statusView.setText(error);
        statusView.setTextColor(ContextCompat.getColor(statusView.getContext(), R.color.warning_color));
        // Restore the hint after a short delay
        statusView.removeCallbacks(resetStatusTask);
        statusView.postDelayed(resetStatusTask, 1500);
    }

    @Override
    public void b(int vendorCode) {
        // Cancels a pending hint reset so that it cannot overwrite the success state.
        statusView.removeCallbacks(resetStatusTask);

        iconView.setImageResource(R.drawable.success_round);
        statusView.setTextColor(ContextCompat.getColor(statusView.getContext(), R.color.success_color));
        statusView.setText(statusView.getResources().getString(R.string.fingerprint_success));

        // The 250 ms delay keeps the success state on screen briefly before onUnlockSuccess runs.
        iconView.postDelayed(() -> callback.onUnlockSuccess(), 250);
    }
}
