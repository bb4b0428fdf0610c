// Stand-in for androidx.transition.TransitionManager: runs the transition on the platform TransitionManager.
package androidx.transition;

import android.view.ViewGroup;

public class TransitionManager {
    private TransitionManager() {
    }

    public static void beginDelayedTransition(ViewGroup sceneRoot, Transition transition) {
        android.transition.TransitionManager.beginDelayedTransition(sceneRoot, transition != null ? transition.mPlatform : null);
    }
}
