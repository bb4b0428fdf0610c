// Stand-in for androidx DefaultItemAnimator: the animator every RecyclerView starts with.
package androidx.recyclerview.widget;

public class DefaultItemAnimator extends SimpleItemAnimator {
}
