/*
 * A six-digit PIN pad that unlocks the app, sets or changes the PIN, or turns the PIN off. The
 * mode comes from the arguments (isSetMode, toDisable) and from stored PrivacySettings
 * (pinEnabled). PinPadClickListener feeds taps into appendDigit and deleteDigit. Once six digits
 * are in, the entry is compared with savedPin to unlock, or passed to submitPin. In set mode an
 * existing PIN must be verified first, then the new PIN is typed twice; firstPin holds the first
 * entry. App.setLocked(true) runs when the view is created and is cleared when the screen is left
 * by success, disabling or back.
 */
package de.weldetia.stashcat.fragments.settings.security;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.activities.BaseActivity;
import de.weldetia.stashcat.activities.TopBarActivity;
import de.weldetia.stashcat.activities.UnLockActivity;
import de.weldetia.stashcat.customs.IndicatorDots;
import de.weldetia.stashcat.dialog.FingerprintDialog;
import de.weldetia.stashcat.controllers.SessionLogout;
import de.weldetia.stashcat.fragments.BaseFragment;
import de.weldetia.stashcat.files.CapabilityUtils;
import de.weldetia.stashcat.files.ViewUtils;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.callbacks.ActivityState;
import de.weldetia.stashcat.settings2.PrivacySettings;
import de.jalvirio.stashcat.stashlog.StashLogger;

public class LockScreenFragment extends BaseFragment
{

    private IndicatorDots dotsIndicator;
    /**
     * Package-private so PinPadClickListener can match the clicked view by identity. logoutButton
     * is only bound outside set mode and stays null otherwise.
     */
    LinearLayout
            button1,
            button2,
            button3,
            button4,
            button5,
            button6,
            button7,
            button8,
            button9,
            button0,
            backspaceButton,
            logoutButton;
    private MenuItem applyMenuItem;
    /**
     * Digits typed so far, kept between 0 and 6 characters by appendDigit.
     */
    private String enteredPin = "";
    /**
     * First entry of a new PIN, awaiting confirmation; null or empty means no first entry yet.
     */
    private String firstPin;
    /**
     * Read once in onViewCreated; storing a new PIN in submitPin does not refresh it.
     */
    private String savedPin;
    private TextView titleView;
    /**
     * True when setting, changing or disabling the PIN; false for the unlock screen.
     */
    private boolean isSetMode = false;
    /**
     * Set once the existing PIN has been entered correctly in set mode; after that, six digits
     * only enable apply.
     */
    private boolean pinVerified = false;
    /**
     * Only true for newDisableInstance; disableAutoLock acts only when it is set.
     */
    private boolean toDisable = false;
    /**
     * True only if a PIN is stored and its enabled flag is on; it decides whether the old PIN must
     * be verified first.
     */
    private boolean pinEnabled = false;
    /**
     * Set when hosted by UnLockActivity, whose toolbar shows no navigation icon.
     */
    private boolean fromUnlock = false;
    /**
     * Set after the first new-PIN entry, so goBack restarts entry instead of leaving the screen.
     */
    private boolean retryPending = false;
    /**
     * Stays null unless the host is UnLockActivity or TopBarActivity.
     */
    private Toolbar toolbar = null;


    /**
     * One listener shared by every pad key; it dispatches on the clicked view.
     */
    View.OnClickListener digitClickListener = new PinPadClickListener(this);

    /**
     * Pass false for the unlock screen and true to set or change the PIN.
     */
    public static LockScreenFragment newInstance(boolean isSetMode) {
        Bundle args = new Bundle();
        args.putBoolean("isSetMode", isSetMode);
        LockScreenFragment fragment = new LockScreenFragment();
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Set mode plus toDisable. After the current PIN is verified, disableAutoLock turns the PIN
     * off instead of asking for a new one.
     */
    public static LockScreenFragment newDisableInstance() {
        Bundle args = new Bundle();
        args.putBoolean("isSetMode", true);
        args.putBoolean("toDisable", true);
        LockScreenFragment fragment = new LockScreenFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_lock_screen, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Marks the app locked before any input; each exit path calls App.setLocked(false).
        App.setLocked(true);
        ActivityState.onLockShown();

        Activity c = getActivity();
        if (c != null)
        {
            // Phones under 7 inches are held in portrait; onPause releases the orientation.
            if (ViewUtils.getScreenDiagonalInches(c) < 7)
            {
                c.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        if (getArguments() != null) {
            isSetMode = getArguments().getBoolean("isSetMode", false);
            toDisable = getArguments().getBoolean("toDisable", false);
        }

        PrivacySettings p = App.getAppComponent().getPrivacySettings();
        savedPin = p.getPinCode();
        pinEnabled = !savedPin.isEmpty() && p.getPinEnabled();
        titleView = view.findViewById(R.id.tv_title);
        // Enabled PIN in set mode asks for the current code, and enabled PIN outside set mode asks
        // to enter the code. With no enabled PIN the title asks for a new code.
        titleView.setText(getString(pinEnabled ? (isSetMode ? R.string.title_actual_pin_code : R.string.title_enter_code) : R.string.title_new_pin_code));

        configureToolbar(isSetMode);
        bindViews(view);
    }

    public PrivacySettings getPrefs()
    {
        return getSession().getPrivacySettings();
    }

    /**
     * Adds the options menu, and so the apply item, only in set mode. A host that is neither
     * UnLockActivity nor TopBarActivity is cast to BaseActivity.
     */
    private void configureToolbar(boolean isSetMode)
    {
        setHasOptionsMenu(isSetMode);

        StashLogger.info(TAG, "isSetMode = %b", Boolean.toString(isSetMode));

        if (!isSetMode) return;

        ActionBar actionBar = null;

        FragmentActivity c = getActivity();
        if (c != null) {
            if (c instanceof UnLockActivity) {
                UnLockActivity ula = (UnLockActivity)c;

                actionBar = ula.getSupportActionBar();
                toolbar = ula.getLockToolbar();

                fromUnlock = true;
            }
            else if (c instanceof TopBarActivity)
            {
                TopBarActivity tbla = (TopBarActivity)c;

                actionBar = tbla.getSupportActionBar();
                toolbar = tbla.getToolbar();
            }
            else
            {
                BaseActivity bla = (BaseActivity)c;

                actionBar = bla.getSupportActionBar();
            }
        }

        // UnLockActivity hosts get no navigation icon; other hosts get a close icon.
        if (toolbar != null) {
            if (fromUnlock)
                toolbar.setNavigationIcon(null);
            else
                toolbar.setNavigationIcon(R.drawable.ic_close_white_24px);
        }

        if (actionBar == null)
            return;

        actionBar.setHomeAsUpIndicator(R.drawable.ic_close_white_24px);

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("");
        actionBar.setDisplayShowCustomEnabled(false);
    }

    /**
     * The indicator shows six dots. Logout and the fingerprint prompt exist only on the unlock
     * screen. The prompt appears only when the capability check passes and fingerprint is enabled
     * in the preferences, with this fragment as its callback.
     */
    private void bindViews(View view)
    {
        dotsIndicator = view.findViewById(R.id.indicator_dots);
        dotsIndicator.setPinLength(6);

        button1 = view.findViewById(R.id.ll1);
        button1.setOnClickListener(digitClickListener);
        button2 = view.findViewById(R.id.ll2);
        button2.setOnClickListener(digitClickListener);
        button3 = view.findViewById(R.id.ll3);
        button3.setOnClickListener(digitClickListener);
        button4 = view.findViewById(R.id.ll4);
        button4.setOnClickListener(digitClickListener);
        button5 = view.findViewById(R.id.ll5);
        button5.setOnClickListener(digitClickListener);
        button6 = view.findViewById(R.id.ll6);
        button6.setOnClickListener(digitClickListener);
        button7 = view.findViewById(R.id.ll7);
        button7.setOnClickListener(digitClickListener);
        button8 = view.findViewById(R.id.ll8);
        button8.setOnClickListener(digitClickListener);
        button9 = view.findViewById(R.id.ll9);
        button9.setOnClickListener(digitClickListener);
        button0 = view.findViewById(R.id.ll0);
        button0.setOnClickListener(digitClickListener);
        backspaceButton = view.findViewById(R.id.ll_back_space);
        backspaceButton.setOnClickListener(digitClickListener);

        if (!isSetMode) {
            logoutButton = view.findViewById(R.id.ll_logout);
            logoutButton.setOnClickListener(digitClickListener);
            logoutButton.setVisibility(View.VISIBLE);
            if (CapabilityUtils.isFeatureAvailable()) {
                if (getPrefs().getFingerprintEnabled()) {
                    FingerprintDialog fingerprintDialog = new FingerprintDialog();

                    fingerprintDialog.setCallback(this);
                    fingerprintDialog.show(getFragmentManager(), FingerprintDialog.class.getSimpleName());
                }
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Reports RESULT_OK with an empty extras bundle. It only has an effect when the host later
     * finishes.
     */
    public void setResultOk() {
        Bundle databack = new Bundle();
        Intent backIntent = new Intent();
        backIntent.putExtras(databack);

        Activity c = getActivity();
        if (c != null)
            c.setResult(Activity.RESULT_OK, backIntent);
    }

    @Override
    public void goBack()
    {
        if (retryPending) {
            enteredPin = "";
            firstPin = "";

            titleView.setText(getString(R.string.title_new_pin_code));

            setApplyEnabled(false);
            dotsIndicator.setFilledCount(0);

            if (toolbar != null) {
                if (isSetMode) {
                    if (fromUnlock)
                        toolbar.setNavigationIcon(null);
                    else
                        toolbar.setNavigationIcon(R.drawable.ic_close_white_24px);
                }
            }

            retryPending = false;
        }
        else
        {
            App.setLocked(false);

            Activity c = getActivity();
            if (c != null)
                c.onBackPressed();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.menu_create_chan, menu);
        applyMenuItem = menu.findItem(R.id.action_apply);

        // The item disables itself before submitting. appendDigit re-enables it only when six
        // digits are present again.
        applyMenuItem.setOnMenuItemClickListener(mi -> {
            setApplyEnabled(false);
            submitPin();

            return true;
        });

        // Apply starts disabled; the icon is dimmed until six digits are entered.
        setApplyEnabled(false);

        if (toolbar != null) {
            if (isSetMode) {
                if (fromUnlock)
                    toolbar.setNavigationIcon(null);
                else
                    toolbar.setNavigationIcon(R.drawable.ic_close_white_24px);
            }
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Does nothing before onCreateOptionsMenu has run. The disabled alpha is (int)(255 * 0.3) =
     * 76.
     */
    private void setApplyEnabled(boolean enabled)
    {
        if (applyMenuItem != null)
        {
            applyMenuItem.setEnabled(enabled);
            Drawable icon_drawable = applyMenuItem.getIcon();

            if (!enabled) {
                icon_drawable.setAlpha((int)(255 * 0.3f));
            } else {
                icon_drawable.setAlpha(255);
            }
        }
    }

    /**
     * The session is only logged out if the fragment is still attached when the user confirms.
     */
    final void showLogoutDialog()
    {
        new AlertDialog.Builder(getContext())
                .setTitle(R.string.nav_item_logout)
                .setMessage(R.string.dialog_message_logout)
                .setPositiveButton(R.string.yes, (dialogInterface, i) -> {
                    if (getActivity() != null)
                    {
                        new SessionLogout(getContext()).logout();
                    }
                })
                .setNegativeButton(R.string.no, (dialogInterface, i) -> {})
                .create().show();
    }

    void appendDigit(int digit)
    {
        if (enteredPin.length() == 6) return; // sicherstellen, dass nicht mehr als 6 Ziffern eingetragen werden können

        enteredPin += Integer.toString(digit);
        dotsIndicator.setFilledCount(enteredPin.length());

        if (enteredPin.length() == 6)
        {
            // Setting a first PIN, or a PIN whose old value is verified, waits for the apply tap.
            // Set mode with an unverified existing PIN submits at once to check the old PIN. The
            // unlock screen compares directly with savedPin.
            if ((isSetMode && !pinEnabled) || pinVerified)
                setApplyEnabled(true);
            else if (isSetMode)
                submitPin();
            else
            {
                if (savedPin.equalsIgnoreCase(enteredPin))
                {
                    onUnlockSuccess();
                } else
                {
                    resetWithShake();
                }
            }
        } else
        {
            // With fewer than six digits the apply item stays disabled.
            setApplyEnabled(false);
        }
    }

    /**
     * An UnLockActivity host gets RESULT_OK and finishes. Other hosts simply navigate back.
     */
    public void onUnlockSuccess()
    {
        App.setLocked(false);

        Activity c = getActivity();
        if (c != null)
        {
            if (getActivity() instanceof UnLockActivity) {
                setResultOk();
                c.finish();
            }
            else
                c.onBackPressed();
        }
    }

    /**
     * Has no effect unless this is the disable instance, so the normal change flow continues to
     * new-PIN entry.
     */
    private void disableAutoLock()
    {
        Activity c = getActivity();

        if (toDisable && c != null)
        {
            App.getAppComponent().getPrivacySettings().setPinEnabled(false);

            c.onBackPressed();

            App.setLocked(false);
        }
    }

    /**
     * Example of a change: the old PIN 123456 is typed and matches, so pinVerified is set and
     * entry clears. New PIN 654321 plus apply stores firstPin and shows the retry title. Typing
     * 654321 again plus apply saves and enables the PIN, then leaves.
     */
    private void submitPin()
    {
        PrivacySettings p = App.getAppComponent().getPrivacySettings();

        // The stored enabled flag is read live here, while savedPin is the value loaded at view
        // creation.
        if (!savedPin.isEmpty() && p.getPinEnabled() && !pinVerified) {
            if (savedPin.equalsIgnoreCase(enteredPin))
            {
                pinVerified = true;
                titleView.setText(getString(R.string.title_new_pin_code));
                enteredPin = "";
                dotsIndicator.setFilledCount(0);

                disableAutoLock();
            }
            else
            {
                resetWithShake();
            }
        } else {
            if (firstPin == null || firstPin.isEmpty()) {
                firstPin = enteredPin;

                enteredPin = "";
                dotsIndicator.setFilledCount(0);

                titleView.setText(getString(R.string.title_retry_pin_code));

                // From here, back returns to the first entry and the toolbar shows a back arrow
                // instead of close.
                retryPending = true;

                if (toolbar != null) {
                    toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24px);
                }
            } else {
                // A mismatch shakes and clears only the second entry; firstPin is kept, so just
                // the confirmation is retried.
                if (firstPin.equals(enteredPin))
                {
                    p.setPinEnabled(true);
                    p.setPinCode(enteredPin);
                    StashLogger.info(TAG, "pw gesetzt");

                    setResultOk();

                    Activity c = getActivity();
                    if (c != null)
                    {
                        // Inside UnLockActivity the static withToolbar flag is cleared and the
                        // activity finishes with RESULT_OK. Other hosts unlock and go back.
                        if (isSetMode && (c instanceof UnLockActivity)) {
                            UnLockActivity.withToolbar = false;
                            App.setLocked(false);
                            setResultOk();
                            c.finish();
                        }
                        else
                        {
                            App.setLocked(false);
                            c.onBackPressed();
                        }
                    }
                }
                else
                {
                    resetWithShake();
                }
            }
        }
    }

    /**
     * No-op on an empty entry. Any deletion leaves fewer than six digits, so apply is disabled.
     */
    final void deleteDigit()
    {
        if (enteredPin.length() > 0) {
            enteredPin = enteredPin.substring(0, enteredPin.length() - 1);
            dotsIndicator.setFilledCount(enteredPin.length());

            setApplyEnabled(false);
        }
    }

    /**
     * The entry is cleared 500 ms after the shake starts, so the filled dots stay visible during
     * the animation.
     */
    private void resetWithShake()
    {
        StashLogger.info("LockScreen", "animation");
        Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
        dotsIndicator.startAnimation(shake);

        new Handler().postDelayed(() -> {
            enteredPin = "";
            dotsIndicator.setFilledCount(enteredPin.length());
        }, 500);
    }

    /**
     * Undoes the portrait lock set in onViewCreated.
     */
    @Override
    public void onPause()
    {
        super.onPause();

        Activity c = getActivity();
        if (c != null)
        {
            c.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }
}
