// Stand-in for androidx.transition.Transition: wraps a platform android.transition.Transition; the listener's a/b/c/d are start/cancel/pause/end.
package androidx.transition;

public abstract class Transition {
    public interface TransitionListener {
        /** onTransitionStart */
        void a(Transition transition);

        /** onTransitionCancel */
        void b(Transition transition);

        /** onTransitionPause */
        void c(Transition transition);

        /** onTransitionEnd */
        void d(Transition transition);
    }

    final android.transition.Transition mPlatform;

    Transition(android.transition.Transition platform) {
        mPlatform = platform;
    }

    /** addListener */
    public Transition a(TransitionListener listener) {
        mPlatform.addListener(new android.transition.Transition.TransitionListener() {
            @Override
            public void onTransitionStart(android.transition.Transition transition) {
                listener.a(Transition.this);
            }

            @Override
            public void onTransitionEnd(android.transition.Transition transition) {
                listener.d(Transition.this);
            }

            @Override
            public void onTransitionCancel(android.transition.Transition transition) {
                listener.b(Transition.this);
            }

            @Override
            public void onTransitionPause(android.transition.Transition transition) {
                listener.c(Transition.this);
            }

            @Override
            public void onTransitionResume(android.transition.Transition transition) {
            }
        });
        return this;
    }
}
