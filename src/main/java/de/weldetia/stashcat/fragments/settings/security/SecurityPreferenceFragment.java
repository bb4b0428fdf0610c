/*
 * Security settings screen with a PIN switch, rows for changing the PIN and choosing the auto-lock
 * delay, and switches for fingerprint and automatic key-request answering. initViews wires the
 * views. SecuritySwitchListener handles switch changes and SecurityClickListener handles row taps;
 * both read this fragment's package-private fields. Touch listeners set switchTouched so the
 * switch listener reacts to user toggles and ignores setChecked calls made in code. onResume
 * resyncs the PIN switch with the stored setting, for example after returning from
 * LockScreenFragment.
 */
package de.weldetia.stashcat.fragments.settings.security;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.fragments.BaseFragment;
import de.weldetia.stashcat.fragments.ViewInitFragment;
import de.weldetia.stashcat.files.CapabilityUtils;
import de.weldetia.stashcat.settings2.PrivacySettings;

public class SecurityPreferenceFragment extends ViewInitFragment
{

    /**
     * Package-private so the two listener classes can identify the source view.
     */
    ViewGroup autoLockRow;
    ViewGroup pinCodeRow;
    SwitchCompat usePinSwitch;
    SwitchCompat useFingerprintSwitch;
    SwitchCompat autoAnswerSwitch;
    private ViewGroup fingerprintRow;
    private ViewGroup autoAnswerRow;
    private TextView pinCodeText;
    private TextView autoLockText;
    private TextView autoLockTimerText;
    /**
     * The text colour the PIN row had at inflation, restored when the rows are enabled.
     */
    private int enabledTextColor;
    /**
     * True only between a touch on a switch and the next handled change; SecuritySwitchListener
     * clears it.
     */
    boolean switchTouched = false;
    CompoundButton.OnCheckedChangeListener switchListener = new SecuritySwitchListener(this);
    View.OnClickListener rowClickListener = new SecurityClickListener(this);


    /**
     * Disabled rows get the background_link_share colour. The fingerprint row is only ever made
     * visible here, never hidden. The auto-answer row is hidden on every call.
     */
    void setRowsEnabled(boolean enabled) {
        pinCodeRow.setEnabled(enabled);
        autoLockRow.setEnabled(enabled);

        int color = enabled ? enabledTextColor : ContextCompat.getColor(BaseFragment.getAppContext(), R.color.background_link_share);

        pinCodeText.setTextColor(color);
        autoLockText.setTextColor(color);

        if (enabled && CapabilityUtils.isFeatureAvailable()) {
            fingerprintRow.setVisibility(View.VISIBLE);
        }

        autoAnswerRow.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_preference_security, container, false);
    }

    @Override
    protected void readArguments(Bundle args)
    {
    }

    @Override
    protected void initToolbar(AppCompatActivity activity)
    {
        setHasOptionsMenu(true);

        ActionBar actionBar = activity.getSupportActionBar();

        if (actionBar == null)
            return;

        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24px);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getText(R.string.pref_security));
        actionBar.setDisplayShowCustomEnabled(false);
    }

    @Override
    protected void initViews(View view, Context context)
    {
        PrivacySettings p = BaseFragment.getSession().getPrivacySettings();

        pinCodeRow = view.findViewById(R.id.ll_set_pin_code);
        pinCodeRow.setOnClickListener(rowClickListener);
        // Both rows start disabled; setRowsEnabled at the end of initViews and in onResume decides
        // their state.
        pinCodeRow.setEnabled(false);

        autoLockRow = view.findViewById(R.id.ll_auto_lock);
        autoLockRow.setOnClickListener(rowClickListener);
        autoLockRow.setEnabled(false);

        autoLockText = view.findViewById(R.id.tv_set_auto_lock);
        autoLockTimerText = view.findViewById(R.id.tv_timer);
        updateAutoLockText();

        usePinSwitch = view.findViewById(R.id.switch_use_pin_code);
        usePinSwitch.setEnabled(BaseFragment.getSession().isAutoDownloadNotForced());
        // Returning false leaves the touch to the switch itself; the lambda only flags that the
        // user caused the change.
        usePinSwitch.setOnTouchListener((v, e) -> {
            switchTouched = true;

            return false;
        });
        usePinSwitch.setOnCheckedChangeListener(switchListener);

        pinCodeText = view.findViewById(R.id.tv_set_pin_code);
        // Captured before setRowsEnabled can change this view's colour.
        enabledTextColor = pinCodeText.getCurrentTextColor();

        fingerprintRow = view.findViewById(R.id.ll_fingerprint);

        useFingerprintSwitch = view.findViewById(R.id.switch_use_fingerprint);
        useFingerprintSwitch.setChecked(p.getFingerprintEnabled());
        useFingerprintSwitch.setOnTouchListener((v, e) -> {
            switchTouched = true;

            return false;
        });
        useFingerprintSwitch.setOnCheckedChangeListener(switchListener);

        autoAnswerSwitch = view.findViewById(R.id.switch_auto_answer_key);
        autoAnswerSwitch.setOnCheckedChangeListener(switchListener);
        // switchTouched is false here, so this setChecked does not trigger any action.
        autoAnswerSwitch.setChecked(p.getAutoAnswerKeyRequest());
        autoAnswerSwitch.setOnTouchListener((v,e) -> {
            switchTouched = true;

            return false;
        });
        autoAnswerSwitch.setOnCheckedChangeListener(switchListener);

        autoAnswerRow = view.findViewById(R.id.vg_auto_answer_key);
        // Applied from the switch's current state; onResume then sets the switch from the stored
        // setting and applies it again.
        setRowsEnabled(usePinSwitch.isChecked());
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // This setChecked runs with switchTouched false, so it updates the UI without opening a
        // lock screen.
        usePinSwitch.setChecked(BaseFragment.getSession().getPrivacySettings().getPinEnabled());
        setRowsEnabled(usePinSwitch.isChecked());
    }

    /**
     * Maps the delay in seconds to its label. -1, 0 and any value not listed show "never".
     */
    private void updateAutoLockText() {
        int timer = BaseFragment.getSession().getEffectivePinDelay();

        String value = getString(R.string.item_auto_lock_never);
        switch (timer) {
            case 30:
                value = getString(R.string.item_auto_lock_seconds, Integer.toString(30));
                break;
            case 60:
                value = getString(R.string.item_auto_lock_minutes, Integer.toString(1));
                break;
            case 120:
                value = getString(R.string.item_auto_lock_minutes, Integer.toString(2));
                break;
            case 180:
                value = getString(R.string.item_auto_lock_minutes, Integer.toString(3));
                break;
            case 240:
                value = getString(R.string.item_auto_lock_minutes, Integer.toString(4));
                break;
            case 300:
                value = getString(R.string.item_auto_lock_minutes, Integer.toString(5));
                break;
            case -1:
            case 0:
                value = getString(R.string.item_auto_lock_never);
                break;
        }
        autoLockTimerText.setText(value);
    }

    /**
     * The setting is stored as on only through the positive button. The dismiss listener resets
     * the switch to the stored value, so cancelling unchecks it and confirming keeps it checked.
     */
    final void showAutoAnswerWarning()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setPositiveButton(R.string.warning_positive_automatic_key_request_answering, (dialog, which) -> BaseFragment.getSession().getPrivacySettings().setAutoAnswerKeyRequest(true));
        builder.setNegativeButton(R.string.warning_negative_automatic_key_request_answering, (dialog, which) -> dialog.dismiss());
        builder.setTitle(R.string.warning_title_automatic_key_request_answering);
        builder.setMessage(R.string.warning_description_automatic_key_request_answering);
        builder.setOnDismissListener((DialogInterface.OnDismissListener) dialog -> autoAnswerSwitch.setChecked(BaseFragment.getSession().getPrivacySettings().getAutoAnswerKeyRequest()));
        builder.show();
    }
}
