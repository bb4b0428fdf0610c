/*
 * Hides its view group once a transition ends, while start, cancel and pause do nothing.
 */
package de.weldetia.stashcat.files;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.transition.Transition;

final class TransitionHideListener implements Transition.TransitionListener {

    final ViewGroup                    target;

    TransitionHideListener(ViewGroup group) {
        target = group;
    }

    @Override
    public void onTransitionStart(@NonNull Transition transition) {

    }

    @Override
    public void onTransitionCancel(@NonNull Transition transition) {

    }

    @Override
    public void onTransitionPause(@NonNull Transition transition) {

    }

    @Override
    public void onTransitionEnd(@NonNull Transition transition) {
        // INVISIBLE rather than GONE keeps the group's space in the layout after it is hidden.
        target.setVisibility(View.INVISIBLE);
    }
}
