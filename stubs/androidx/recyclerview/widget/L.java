// Stand-in for androidx SimpleItemAnimator under its release-build short name L (see SimpleItemAnimator).
package androidx.recyclerview.widget;

public abstract class L extends RecyclerView.ItemAnimator {

    boolean mSupportsChangeAnimations = true;

    /** setSupportsChangeAnimations */
    public void a(boolean supportsChangeAnimations) {
        mSupportsChangeAnimations = supportsChangeAnimations;
    }

    public boolean getSupportsChangeAnimations() {
        return mSupportsChangeAnimations;
    }
}
