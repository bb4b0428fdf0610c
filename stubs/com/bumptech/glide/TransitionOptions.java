// Stand-in for Glide's TransitionOptions: how a loaded image replaces the one shown before (a cross-fade time, 0 for none).
package com.bumptech.glide;

public abstract class TransitionOptions<CHILD extends TransitionOptions<CHILD, TranscodeType>, TranscodeType> {

    private int crossFadeMillis;

    @SuppressWarnings("unchecked")
    protected CHILD crossFade(int durationMillis) {
        crossFadeMillis = durationMillis;
        return (CHILD) this;
    }

    int getCrossFadeMillis() {
        return crossFadeMillis;
    }
}
