package de.weldetia.stashcat.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import de.weldetia.stashcat.fragments.BaseFragment;
import de.jalvirio.stashcat.stashlog.StashLogger;

/**
 * Activity that shows one fragment: the fragment class comes in the "targetFragment" extra and its
 * arguments in the "params" extra. The fragment is put into the container of getContainerId().
 */
public abstract class FragmentActivity extends BaseActivity {

    /**
     * Subclasses set it before super.onCreate; false leaves the container empty.
     */
    protected boolean replaceOnStart = true;

    /**
     * True once the fragment of the "targetFragment" extra has been put in.
     */
    protected boolean fragmentLaunched = false;

    /**
     * Finish without animation, as the activity was started without one.
     */
    protected boolean overrideTransition = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        overrideTransition = (intent.getFlags() & Intent.FLAG_ACTIVITY_NO_ANIMATION) != 0;
        if (replaceOnStart) {
            // After recreation the fragment manager restores the fragment itself; a second one is
            // put in only when none came back.
            fragmentLaunched = (savedInstanceState != null && getCurrentFragment() != null) || launchFragment(intent);
        }
    }

    /**
     * Creates the fragment named by the intent and puts it in the container; the transaction runs
     * once the subclass has set its content view.
     */
    private boolean launchFragment(Intent intent) {
        Object target = intent.getSerializableExtra("targetFragment");
        // A missing extra, a non-class or a non-fragment class leaves fragmentLaunched false.
        if (!(target instanceof Class) || !Fragment.class.isAssignableFrom((Class<?>) target)) {
            return false;
        }
        Fragment fragment;
        try {
            // This needs a no-argument constructor the app may call; a missing or inaccessible one
            // throws, which is logged and gives false.
            fragment = (Fragment) ((Class<?>) target).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            StashLogger.error(getClass().getSimpleName(), "cannot create fragment " + ((Class<?>) target).getName(), e);
            return false;
        }
        Bundle params = intent.getBundleExtra("params");
        fragment.setArguments(params != null ? params : new Bundle());
        getSupportFragmentManager().beginTransaction()
                .replace(getContainerId(), fragment, fragment.getClass().getSimpleName())
                .commit();
        return true;
    }

    /**
     * The fragment shown in the container, or null.
     */
    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(getContainerId());
    }

    @Override
    public void onBackPressed() {
        // A fragment that does not allow going back keeps the screen open.
        Fragment fragment = getCurrentFragment();
        // Any fragment that is not a BaseFragment always lets the screen close.
        if (fragment instanceof BaseFragment && !((BaseFragment) fragment).isBackAllowed()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * The id of the view the fragments are put into.
     */
    public abstract int getContainerId();
}
