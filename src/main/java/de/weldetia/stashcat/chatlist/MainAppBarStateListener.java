/*
 * Keeps MainPagerFragment's appBarExpanded flag and its floating button in step with the app bar:
 * collapsing hides the button, and expanding sets the flag and lets updateFabState decide whether
 * to show the button.
 */
package de.weldetia.stashcat.chatlist;

import com.google.android.material.appbar.AppBarLayout;

import de.weldetia.stashcat.customs.AppBarStateListener;

class MainAppBarStateListener extends AppBarStateListener {

    final MainPagerFragment mainFragment;

    MainAppBarStateListener(MainPagerFragment mainFragment) {
        super();
        this.mainFragment = mainFragment;
    }

    @Override
    public void onStateChanged(AppBarLayout appBarLayout, AppBarStateListener.State state) {
        // States are matched by their name text regardless of case, so any other state leaves the
        // flag and the button unchanged.
        if (state.toString().equalsIgnoreCase("COLLAPSED")) {
            mainFragment.appBarExpanded = false;
            mainFragment.floatingButton.hide();
        } else if (state.toString().equalsIgnoreCase("EXPANDED")) {
            mainFragment.appBarExpanded = true;
            mainFragment.updateFabState();
        }
    }
}
