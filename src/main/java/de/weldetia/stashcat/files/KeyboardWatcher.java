package de.weldetia.stashcat.files;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells when the soft keyboard of an activity opens or closes. The keyboard counts as open when
 * it covers more than 15 percent of the window.
 */
public final class KeyboardWatcher {

    /**
     * For a 2000 px window, the keyboard counts as open when more than 300 px lie below the
     * visible frame.
     */
    private static final float KEYBOARD_MIN_RATIO = 0.15f;

    public interface KeyboardListener {
        void onKeyboardVisibilityChanged(boolean isVisible);
    }

    private KeyboardWatcher() {
    }

    /**
     * The listener hears every change from then on, while the activity's content view exists.
     */
    public static void addListener(Activity activity, KeyboardListener listener) {
        final View content = activity.findViewById(android.R.id.content);
        // Without a content view nothing is registered, and the listener is never called.
        if (content == null) {
            return;
        }
        // Nothing here removes the layout listener. It lives as long as the view tree does.
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private final Rect visibleFrame = new Rect();
            // The state starts as closed, so a keyboard that is closed at the start is not
            // reported. The first call comes when it opens.
            private boolean wasVisible = false;

            @Override
            public void onGlobalLayout() {
                content.getWindowVisibleDisplayFrame(visibleFrame);
                int windowHeight = content.getRootView().getHeight();
                // The part of the root view below the visible frame is taken as covered by the
                // keyboard.
                boolean isVisible = windowHeight - visibleFrame.bottom > windowHeight * KEYBOARD_MIN_RATIO;
                if (isVisible != wasVisible) {
                    wasVisible = isVisible;
                    listener.onKeyboardVisibilityChanged(isVisible);
                }
            }
        });
    }

    /**
     * Same as {@link #addListener(Activity, KeyboardListener)}; a null activity is ignored.
     */
    public static void observe(Activity activity, KeyboardListener listener) {
        if (activity != null) {
            addListener(activity, listener);
        }
    }
}
