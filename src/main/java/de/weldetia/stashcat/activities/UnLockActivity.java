/*
 * Lock screen that hosts a LockScreenFragment and ignores back presses. Two static flags, set
 * before launch, shape the next instance. withToolbar picks the toolbar layout and is passed to
 * the fragment. finishWithAnimation, when set, makes finish replace the exit transition with none,
 * after which the flag is cleared.
 */
package de.weldetia.stashcat.activities;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.fragments.BaseFragment;
import de.weldetia.stashcat.fragments.settings.security.LockScreenFragment;

public class UnLockActivity extends BaseActivity {

    public static boolean withToolbar = false;        //True if the UnLockActivity shows a toolbar.
    public static boolean finishWithAnimation = false;

    private Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Display title bar if it is requested
        if (!withToolbar) {
            // The start layout has no toolbar, so getLockToolbar returns null in this mode.
            setContentView(R.layout.activity_start);
        } else {
            setContentView(R.layout.activity_topbar);

            toolbar = findViewById(R.id.toolBar);
            toolbar.setTitleTextColor(getResources().getColor(R.color.white));
            setSupportActionBar(toolbar);
        }

        // Add lock screen fragment
        FragmentManager fragmentManager = getSupportFragmentManager();
        // The fragment gets the same flag so it can tell whether a toolbar exists.
        BaseFragment fragment = LockScreenFragment.newInstance(withToolbar);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(R.id.container, fragment, fragment.getClassSimpleName());
        ft.commit();
    }

    /**
     * Swallowing back keeps the lock screen from being left without going through the fragment.
     */
    @Override
    public void onBackPressed() {
        // Do nothing
    }

    @Override
    public void finish() {
        super.finish();
        if (finishWithAnimation) {
            overridePendingTransition(0, 0);
            finishWithAnimation = false;
        }
    }

    public Toolbar getLockToolbar() {
        return toolbar;
    }
}
