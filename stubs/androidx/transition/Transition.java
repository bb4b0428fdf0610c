// Stand-in for androidx.transition.Transition: wraps a platform android.transition.Transition.
package androidx.transition;

public abstract class Transition {
    public interface TransitionListener {
        void onTransitionStart(Transition transition);

        void onTransitionCancel(Transition transition);

        void onTransitionPause(Transition transition);

        void onTransitionEnd(Transition transition);
    }

    final android.transition.Transition mPlatform;

    Transition(android.transition.Transition platform) {
        mPlatform = platform;
    }

    public Transition addListener(TransitionListener listener) {
        mPlatform.addListener(new android.transition.Transition.TransitionListener() {
            @Override
            public void onTransitionStart(android.transition.Transition transition) {
                listener.onTransitionStart(Transition.this);
            }

            @Override
            public void onTransitionEnd(android.transition.Transition transition) {
                listener.onTransitionEnd(Transition.this);
            }

            @Override
            public void onTransitionCancel(android.transition.Transition transition) {
                listener.onTransitionCancel(Transition.this);
            }

            @Override
            public void onTransitionPause(android.transition.Transition transition) {
                listener.onTransitionPause(Transition.this);
            }

            // Resume events are dropped, because this stub's TransitionListener has no
            // onTransitionResume, unlike the androidx one.
            @Override
            public void onTransitionResume(android.transition.Transition transition) {
            }
        });
        return this;
    }
}
