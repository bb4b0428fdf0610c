/*
 * Abstract base for the app's fragments. It gives static shortcuts to the API client, the settings
 * and the application context, and swaps fragments into a container with fade animations. It also
 * routes the toolbar home button to back navigation. Subclasses can override flags to block back
 * navigation or to describe their top bar.
 */
package de.weldetia.stashcat.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.files.ApiProvider;
import de.weldetia.stashcat.files.ViewUtils;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.settings2.SettingsManager;
import de.weldetia.stashcat_api.endpoints.ApiClient;

public abstract class BaseFragment extends Fragment {
  public static final String TAG = "BaseFragment";

  protected ProgressBar progressBar;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  public String getClassSimpleName() {
    return getClass().getSimpleName();
  }


  public void onReload() {}

  public static ApiClient getApi() {
    return ApiProvider.getApi();
  }

  public static SettingsManager getSession() {
    return App.getAppComponent();
  }

  public static Context getAppContext() { return App.getAppContext(); }

  /**
   * Does nothing when getFragmentManager returns null, which happens while the fragment is not
   * attached.
   */
  public void replaceFragment(BaseFragment fragment, boolean addToBackStack, int containerId) {
    FragmentManager fragmentManager = getFragmentManager();
    if (fragmentManager != null) {
      FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
      fragmentTransaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out);
      if (addToBackStack) {
        // Every entry added through this method uses the same back-stack name, TAG.
        fragmentTransaction.addToBackStack(TAG);
      }

      // The new fragment's simple class name becomes its tag, so findFragmentByTag can find it by
      // that name.
      fragmentTransaction.replace(containerId, fragment, fragment.getClassSimpleName());
      fragmentTransaction.commit();
    }
  }

  /**
   * Triggers the back navigation of the activity if this fragment allows it.
   */
  public void goBack() {
    Activity parent = getActivity();
    // Subclasses that return false from isBackAllowed block both this call and the toolbar home
    // button, because the home button also goes through goBack.
    if (parent != null && isBackAllowed()) {
      parent.onBackPressed();
    }
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem pItem) {
    final int itemId = pItem.getItemId();

    switch (itemId) {
      // Consumes the home/up button. Every other item falls through to the default handling.
      case android.R.id.home:
        goBack();
        return true;
      default:
        return super.onOptionsItemSelected(pItem);
    }
  }

  /**
   * Skips all work when no bar is assigned. The visibility change is posted to the UI thread, so
   * callers may run on any thread.
   */
  public void setProgressVisible(boolean visible) {
    if (progressBar != null) {
      ViewUtils.runOnUiThreadSafely(getActivity(), () -> {
        // The field is read again because it may be cleared before the posted task runs.
        if (progressBar != null) {
          progressBar.setVisibility((visible) ? View.VISIBLE : View.GONE);
        }
      });
    }
  }

  /**
   * Default answers for subclasses to override. AboutFragment, for example, returns true from
   * hasCustomTopBar.
   */
  public boolean isBackAllowed() {
    return true;
  }

  public boolean isTopBarHidden() {
    return false;
  }

  public boolean hasCustomTopBar() {
    return false;
  }
}
