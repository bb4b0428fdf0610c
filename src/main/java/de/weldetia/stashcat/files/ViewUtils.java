package de.weldetia.stashcat.files;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.transition.ChangeBounds;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat_api.error.ApiError;

public abstract class ViewUtils {

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Shows the keyboard in 100 ms. Letting it enough time to prepare the view.
     *
     * @param context Necessary to get the InputMethod-Service
     * @param view    The view to receive user input
     */
    public static void showKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Delayed by 100 ms so the view can attach and take focus before the keyboard is
            // requested.
            new Handler(Looper.getMainLooper()).postDelayed(() -> imm.showSoftInput(view, InputMethodManager.SHOW_FORCED), 100);

        }
    }

    public static void hideKeyboardFromActivity(Activity context) {
        View focus = context.getCurrentFocus();
        if (focus == null) {
            // Without a focused view a fresh, unattached View is used; its window token is null.
            focus = new View(context);
        }
        InputMethodManager inputMethodManager = (InputMethodManager)
                context.getSystemService(Activity.INPUT_METHOD_SERVICE);

        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /**
     * Calculates the length of the diagonal from a given activity in inches
     *
     * @param a the activity to get the diagonal from.
     * @return calculated diagonal as double
     */
    public static double getScreenDiagonalInches(Activity a) {

        DisplayMetrics dm = new DisplayMetrics();
        Display display = a.getWindowManager().getDefaultDisplay();
        display.getMetrics(dm);

        float dpiX, dpiY;
        dpiX = dm.xdpi;
        dpiY = dm.ydpi;
        int width = dm.widthPixels;
        int height = dm.heightPixels;

        // Physical size in inches per axis, and the diagonal is their hypotenuse.
        float wi = width / dpiX;
        float hi = height / dpiY;

        return Math.sqrt(wi * wi + hi * hi);
    }

    /**
     * Loads an animation from {@link R.anim#slide_up} to slide the view up
     * and sets the {@code view} visible
     *
     * @param context The context to get the animation from
     * @param view    The view to slide upwards
     */
    public static void slideInView(Context context, View view) {
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_up));
        // Visibility is set right after starting the animation. For slideOutView the GONE state
        // applies at once while the animation plays.
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Loads an animation from {@link R.anim#slide_down} to slide the view down
     * and sets the {@code view} gone
     *
     * @param context The context to get the animation from
     * @param view    The view to slide downwards
     */
    public static void slideOutView(Context context, View view) {
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.slide_down));
        view.setVisibility(View.GONE);
    }

    /**
     * Expands the given layout with a delayed transition:
     *
     * <ul>
     *     <li>Changes in the {@link ViewGroup}-{@code layout} will be animated</li>
     *     <li>Sets the Layout to {@link View#VISIBLE}</li>
     *     <li>Measures the layout with match parent width and wrap content height and applies the measured height</li>
     * </ul>
     *
     * @param layout         The layout to expand
     * @param currentContext The context to show the animation in
     */
    public static void expandView(Activity currentContext, ViewGroup layout) {
        ViewUtils.runOnUiThreadSafely(currentContext, () -> {
            TransitionSet transition = new TransitionSet();
            transition.addTransition(new ChangeBounds());
            TransitionManager.beginDelayedTransition(layout, transition);

            layout.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = layout.getLayoutParams();
            // Width is measured exactly against the parent, height is left unspecified to wrap content.
            layout.measure(View.MeasureSpec.makeMeasureSpec(((View) layout.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            params.height = layout.getMeasuredHeight();
            layout.setLayoutParams(params);
        });
    }

    /**
     * See {@link #expandView(Activity, ViewGroup)} for details. Collapses the layout to a height of 1
     * and sets {@link View#INVISIBLE} when Transition is finished
     *
     * @param layout         The layout to collapse
     * @param currentContext The context to show the animation in
     */
    public static void collapseView(Activity currentContext, ViewGroup layout) {
        ViewUtils.runOnUiThreadSafely(currentContext, () -> {
            TransitionSet transition = new TransitionSet();
            transition.addTransition(new ChangeBounds());
            TransitionManager.beginDelayedTransition(layout, transition.addListener(new TransitionHideListener(layout)));
            ViewGroup.LayoutParams params = layout.getLayoutParams();
            // The height is set to 1 instead of 0 so the transition has a size to animate to;
            // TransitionHideListener then hides the view.
            params.height = 1;
            layout.setLayoutParams(params);
        });
    }

    /**
     * Interface for asynchronously scaling bitmaps
     */
    public interface BitmapProcessingListener {
        void onBitmapProcessed(@NonNull Bitmap outBitmap);
    }


    /**
     * This creates a new thread to asynchronously scale an image
     *
     * @param bitmap         the model for the images data
     * @param targetWidth    target width
     * @param targetHeight   target height
     * @param processingCallback callback which should be executed on UI-thread
     */
    public static void scaleBitmap(Bitmap bitmap, int targetWidth, int targetHeight,
                                   BitmapProcessingListener processingCallback) {

        // A null bitmap is ignored silently, and the callback is never invoked.
        if (bitmap == null) return;

        new BitmapScaleThread(bitmap, targetWidth, targetHeight, processingCallback).start();
    }

    /**
     * Applies changes on the UI thread of the activity. If no activity is available or it is finishing,
     * a backup {@link Handler} on the main looper will be used.
     * @param activity The Activity to run the changes on. If null {@link App#getCurrentActivity()} is used
     * @param runnable the runnable to execute
     */
    public static void runOnUiThreadSafely(final Activity activity, final Runnable runnable) {
        Activity liveActivity = activity;
        if (liveActivity == null) {
            liveActivity = App.getCurrentActivity();
        }
        // A finishing activity may no longer run its UI queue, so the main looper is used as a
        // fallback.
        if (liveActivity == null || liveActivity.isFinishing()) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(runnable);
        } else {
            liveActivity.runOnUiThread(runnable);
        }
    }

    /**
     * A Helper Method to check if {@code context} refers to an Activity which is neither finishing nor destroyed.
     * Call it before running UI-manipulating Code
     * @param context The context to check
     * @return {@code true} if {@code context} is still alive or is no Activity. Returns {@code false} if {@code context} is null
     */
    public static boolean isActivityAlive(final Context context) {
        if (context == null) return false;
        if (context instanceof Activity) {
            Activity a = (Activity) context;
            boolean finishing = a.isFinishing();
            // isDestroyed exists only from API 17, so older devices check only isFinishing.
            boolean destroyed = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? a.isDestroyed() : false;
            return !(finishing || destroyed);
        } else return true;
    }

    /**
     * Will set the enabled state for a menu item
     *
     * @param item         the menu item to enable
     * @param enabledState The state to set
     */
    public static void setMenuItemEnabled(MenuItem item, boolean enabledState) {
        if (item != null) {
            item.setEnabled(enabledState);
            // mutate keeps the alpha change from spreading to other users of the same drawable.
            // getIcon must not be null here.
            Drawable presenceDrawable = item.getIcon().mutate();
            if (!enabledState) {
                // 76 of 255 is about 30% opacity for the disabled look.
                presenceDrawable.setAlpha(76);
            } else {
                presenceDrawable.setAlpha(255);
            }
        }
    }

    /**
     *Used to display a centered toast.
     * Applies changes on the UI thread via {@link #runOnUiThreadSafely(Activity, Runnable)}.
     *
     * @param text     The message to show
     * @param duration Sets the Durations of the Toast
     */
    public static void showToast(Activity activity, String text, int duration) {
        runOnUiThreadSafely(activity, () -> {
            // A null activity falls back to the current activity, as runOnUiThreadSafely does.
            final Activity toastActivity = activity != null ? activity : App.getCurrentActivity();
            if (toastActivity == null) return;
            final LayoutInflater inflater = toastActivity.getLayoutInflater();
            View layout = inflater.inflate(R.layout.centered_toast, null);

            TextView toastText = layout.findViewById(R.id.text);
            toastText.setText(text);

            final Toast toast = new Toast(toastActivity);
            toast.setDuration(duration);
            toast.setView(layout);
            toast.show();
        });

    }

    /**
     * A field error with given {@code resId} will be shown on an {@link EditText}
     *
     * @param field       The {@link EditText} with the error
     * @param resId       Resource ID for the error message.
     * @param cancelDelay The delay until the error should disappear. Time in Millisecond
     */
    public static void showFieldError(final EditText field, final int resId, final long cancelDelay) {
        field.setError(field.getContext().getString(resId));

        // The error is cleared after cancelDelay ms, even if the user has fixed the field by then.
        new Handler(Looper.getMainLooper()).postDelayed(() -> field.setError(null), cancelDelay);
    }

    /**
     * A field error with the string {@code txt} will be shown on an {@link EditText} for {@code cancelDelay}
     *
     * @param field       The {@link EditText} with the error
     * @param txt         A {@link String} with the error message
     * @param cancelDelay The delay until the error should disappear. Time in Millisecond
     */
    public static void showFieldErrorText(final EditText field, final String txt, final long cancelDelay) {
        field.setError(txt);
        new Handler(Looper.getMainLooper()).postDelayed(() -> field.setError(null), cancelDelay);
    }

    /**
     * Transforms a given value in density independent pixels into a pixel value to work with the Android UI
     * @param dpi The value to be transformed into pixel
     * @return An absolute pixel value representing the given {@code dpi} value
     */
    public static int dpToPx(int dpi){
        // The cast truncates, e.g. 3 dp at density 1.5 gives 4.5 and becomes 4 px.
        return (int) (dpi * Resources.getSystem().getDisplayMetrics().density);
    }

    public static void showErrorDialog(Activity activity, ApiError error) {
        ViewUtils.runOnUiThreadSafely(activity, () -> {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            builder.setTitle(R.string.error);
            builder.setMessage(ServerMessageTranslator.translateError(error));

            builder.setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss());

            builder.create().show();
        });
    }
}
