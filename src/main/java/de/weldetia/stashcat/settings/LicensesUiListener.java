/*
 * Adjusts the host activity's toolbar when the AboutLibraries licence list builds its view. It
 * sets the given title, restores the default up indicator in place of the close icon set by
 * AboutFragment, and makes the navigation button go back. postOnCreateView returns the view
 * unchanged.
 */
package de.weldetia.stashcat.settings;

import android.view.View;

import androidx.appcompat.app.ActionBar;

import com.mikepenz.aboutlibraries.LibsConfiguration;

import de.weldetia.stashcat.activities.TopBarActivity;
import de.weldetia.stashcat.fragments.BaseFragment;
import de.jalvirio.stashcat.stashlog.StashLogger;

class LicensesUiListener implements LibsConfiguration.LibsUIListener {
  final AboutFragment aboutFragment;
  final String title;

  LicensesUiListener(AboutFragment aboutFragment, String title) {
    this.aboutFragment = aboutFragment;
    this.title = title;
  }

  @Override
  public View preOnCreateView(View v) {
    TopBarActivity topBarActivity = (TopBarActivity) aboutFragment.getActivity();

    ActionBar actionBar = null;
    if (topBarActivity != null) {
      // The navigation click calls onBackPressed directly, bypassing BaseFragment.goBack and its
      // isBackAllowed check.
      topBarActivity.getToolbar().setNavigationOnClickListener(v2 -> aboutFragment.getActivity().onBackPressed());
      actionBar = topBarActivity.getSupportActionBar();
    } else {
      StashLogger.debug(BaseFragment.TAG, "topBarActivity was null");
    }
    if (actionBar != null) {
      actionBar.setTitle(title);
      // Passing null restores the theme's default up indicator.
      actionBar.setHomeAsUpIndicator(null);
      actionBar.setDisplayShowCustomEnabled(false);
    }
    return v;
  }

  @Override
  public View postOnCreateView(View v) {
    return v;
  }
}
