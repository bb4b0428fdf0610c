package de.weldetia.stashcat.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Runs a fixed initialisation sequence in onViewCreated and leaves the screen on resume if that
 * sequence could not complete.
 */
public abstract class ViewInitFragment extends BaseFragment {
  protected boolean resumed = false;
  protected boolean viewCreated = false;

  /**
   * lese Argumente
   *
   * @param arguments argumente für diesen fragment
   */
  protected abstract void readArguments(@NonNull Bundle arguments);

  /**
   * Init Views after all java members are init. This is called from onViewCreated in parent
   *
   * @param view    fragment view
   * @param context context
   */
  protected abstract void initViews(@NonNull View view, @NonNull Context context);

  /**
   * Init Toolbar after all java members are init and before all views are init. This is called from onViewCreated in parent
   *
   * @param activity parent activity to access toolbar
   */
  protected abstract void initToolbar(@NonNull AppCompatActivity activity);

  /** Hook for child implementations, called after the toolbar and before the views are initialised. */
  protected void onPostInit() {

  }

  /** Extra method for any child implementation that needs to be executed after all other statements. */
  protected void onInitialized(@Nullable Bundle savedInstanceState) {

  }

  /**
   * Checks if all required elements are ready, if not the views are not initialised and back will be triggered on resume
   *
   * @return true to execute, false to skip the initialisation
   */
  protected boolean requiresActivity() {
    return true;
  }

  /**
   * This method executes onPostInit from parent, initToolbar and initViews.<br/>
   * Order of method execution from child is:<br/>
   * <ol>
   * <li>{@link #readArguments(Bundle)}</li>
   * <li>{@link #initToolbar(AppCompatActivity)}</li>
   * <li>{@link #onPostInit()}</li>
   * <li>{@link #initViews(View, Context)}</li>
   * <li>{@link #onInitialized(Bundle)}</li>
   * </ol>
   *
   * @param view               parent view
   * @param savedInstanceState state to be restored
   */

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    Bundle arguments = getArguments();
    // Arguments are read before the activity check, so readArguments still runs when
    // initialisation is skipped.
    if (arguments != null) readArguments(arguments);

    if (!requiresActivity()) return;

    AppCompatActivity activity = (AppCompatActivity) getActivity();
    // With no activity, viewCreated stays false, and onResume will then trigger back navigation.
    if (activity == null) return;

    initToolbar(activity);

    onPostInit();

    initViews(view, activity);

    onInitialized(savedInstanceState);

    // Set only after every step succeeds; onResume reads this flag to decide whether to leave.
    viewCreated = true;
  }

  /**
   * {@inheritDoc}<br>
   * Marks the fragment as resumed after the current message; if the views were never initialised, back is triggered.
   */
  @Override
  public void onResume() {
    super.onResume();
    // The Handler binds to the calling thread's looper, which is the main thread in onResume, so
    // the posted runnables run after the current message.
    Handler handler = new Handler();
    if (!viewCreated) {
      // Back is deferred to the next message so it does not happen inside the resume callback;
      // resumed is set first so the goBack override lets it through.
      handler.post(() -> {
        resumed = true;
        goBack();
      });
    } else {
      handler.post(() -> resumed = true);
    }
  }

  @Override
  public void goBack() {
    // Ignores back requests until the posted resume runnable has run, so calls during setup or
    // before resume do nothing.
    if (resumed) super.goBack();
  }
}
