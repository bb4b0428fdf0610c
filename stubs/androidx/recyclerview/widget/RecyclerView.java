// Stand-in for androidx RecyclerView: a ViewGroup that creates, binds and lays out all of its adapter's items.
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecyclerView extends ViewGroup {

    public static final int NO_POSITION = -1;
    public static final long NO_ID = -1;
    public static final int INVALID_TYPE = -1;
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_SETTLING = 2;

    private static final String APP_NS = "http://schemas.android.com/apk/res-auto";

    private Adapter mAdapter;
    private LayoutManager mLayout;
    /**
     * The animator is never consulted. Inserts, removals, moves and changes take effect without
     * animation, unlike androidx, whose DefaultItemAnimator animates them.
     */
    private ItemAnimator mItemAnimator = new DefaultItemAnimator();
    private boolean mHasFixedSize;
    private final List<ItemDecoration> mItemDecorations = new ArrayList<>();
    private final List<OnScrollListener> mScrollListeners = new ArrayList<>();
    private final List<OnItemTouchListener> mOnItemTouchListeners = new ArrayList<>();
    /** The listener that took over the current gesture, or null. */
    private OnItemTouchListener mInterceptingOnItemTouchListener;
    final Recycler mRecycler = new Recycler();
    final State mState = new State();
    private final AdapterDataObserver mObserver = new RecyclerViewDataObserver();
    /** The holder of each child view, by view. */
    final Map<View, ViewHolder> mHolders = new HashMap<>();
    private boolean mInLayout;
    private boolean mRelayoutRequested;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        if (attrs != null) {
            createLayoutManager(context, attrs.getAttributeValue(APP_NS, "layoutManager"), attrs, defStyleAttr, 0);
        }
    }

    /**
     * Creates the layout manager named by app:layoutManager: a name starting with "." is in the app's package,
     * a name without a dot in this package. It is built with (Context, AttributeSet, int, int), else (), else (Context).
     */
    private void createLayoutManager(Context context, String className, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        if (className == null) {
            return;
        }
        className = className.trim();
        if (className.isEmpty()) {
            return;
        }
        if (className.charAt(0) == '.') {
            className = context.getPackageName() + className;
        } else if (!className.contains(".")) {
            className = RecyclerView.class.getPackage().getName() + '.' + className;
        }
        try {
            Class<? extends LayoutManager> managerClass =
                    Class.forName(className, false, context.getClassLoader()).asSubclass(LayoutManager.class);
            LayoutManager manager;
            try {
                Constructor<? extends LayoutManager> constructor =
                        managerClass.getConstructor(Context.class, AttributeSet.class, int.class, int.class);
                manager = constructor.newInstance(context, attrs, defStyleAttr, defStyleRes);
            } catch (NoSuchMethodException e) {
                try {
                    manager = managerClass.getConstructor().newInstance();
                } catch (NoSuchMethodException e1) {
                    // The androidx RecyclerView tries only the (Context, AttributeSet, int, int)
                    // constructor and then the no-argument one. It throws if neither exists. This
                    // third, (Context) fallback is specific to this stub.
                    manager = managerClass.getConstructor(Context.class).newInstance(context);
                }
            }
            setLayoutManager(manager);
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IllegalStateException(attrs.getPositionDescription() + ": Unable to create LayoutManager " + className, e);
        }
    }

    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterAdapterDataObserver(mObserver);
            mRecycler.recycleAll();
            mRecycler.clearPool();
            mAdapter.onDetachedFromRecyclerView(this);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(mObserver);
            adapter.onAttachedToRecyclerView(this);
        }
        processDataSetChange();
    }

    public Adapter getAdapter() {
        return mAdapter;
    }

    public void setLayoutManager(LayoutManager layout) {
        if (mLayout != null) {
            mRecycler.recycleAll();
            mLayout.mRecyclerView = null;
        }
        mLayout = layout;
        if (layout != null) {
            if (layout.mRecyclerView != null) {
                throw new IllegalArgumentException("LayoutManager " + layout + " is already attached to a RecyclerView");
            }
            layout.mRecyclerView = this;
        }
        processDataSetChange();
    }

    public LayoutManager getLayoutManager() {
        return mLayout;
    }

    /**
     * The flag is stored but never read. Every adapter change triggers a full relayout either way,
     * whereas androidx uses it to skip remeasuring the RecyclerView when only item content
     * changes.
     */
    public void setHasFixedSize(boolean hasFixedSize) {
        mHasFixedSize = hasFixedSize;
    }

    public ItemAnimator getItemAnimator() {
        return mItemAnimator;
    }

    public void addItemDecoration(ItemDecoration decor) {
        mItemDecorations.add(decor);
        requestLayout();
        invalidate();
    }

    public void addOnItemTouchListener(OnItemTouchListener listener) {
        mOnItemTouchListeners.add(listener);
    }

    /** Offers the event to the item touch listeners; the first that intercepts gets the rest of the gesture. */
    private boolean findInterceptingOnItemTouchListener(MotionEvent e) {
        for (OnItemTouchListener listener : new ArrayList<>(mOnItemTouchListeners)) {
            if (listener.onInterceptTouchEvent(this, e) && e.getActionMasked() != MotionEvent.ACTION_CANCEL) {
                mInterceptingOnItemTouchListener = listener;
                return true;
            }
        }
        return false;
    }

    private boolean dispatchToOnItemTouchListeners(MotionEvent e) {
        if (mInterceptingOnItemTouchListener == null) {
            return e.getActionMasked() != MotionEvent.ACTION_DOWN && findInterceptingOnItemTouchListener(e);
        }
        mInterceptingOnItemTouchListener.onTouchEvent(this, e);
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mInterceptingOnItemTouchListener = null;
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        mInterceptingOnItemTouchListener = null;
        return findInterceptingOnItemTouchListener(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (dispatchToOnItemTouchListeners(e)) {
            return true;
        }
        // Like the real list, it takes the whole gesture once it has a layout manager (it would scroll with it).
        return mLayout != null;
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        for (OnItemTouchListener listener : new ArrayList<>(mOnItemTouchListeners)) {
            listener.onRequestDisallowInterceptTouchEvent(disallowIntercept);
        }
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    public void addOnScrollListener(OnScrollListener listener) {
        mScrollListeners.add(listener);
    }

    public void scrollToPosition(int position) {
        if (mLayout != null) {
            mLayout.scrollToPosition(position);
        }
    }

    /** The animated scroll of the real list, ended at once: its listeners see SETTLING, the scroll, then IDLE. */
    public void smoothScrollToPosition(int position) {
        for (OnScrollListener listener : new ArrayList<>(mScrollListeners)) listener.onScrollStateChanged(this, SCROLL_STATE_SETTLING);
        scrollToPosition(position);
        for (OnScrollListener listener : new ArrayList<>(mScrollListeners)) listener.onScrollStateChanged(this, SCROLL_STATE_IDLE);
    }

    public boolean isComputingLayout() {
        return mInLayout;
    }

    public int getChildAdapterPosition(View child) {
        ViewHolder holder = mHolders.get(child);
        if (holder == null) {
            throw new IllegalArgumentException("View " + child + " is not a direct child of " + this);
        }
        return holder.getAdapterPosition();
    }

    public View findChildViewUnder(float x, float y) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            float tx = child.getTranslationX();
            float ty = child.getTranslationY();
            if (x >= child.getLeft() + tx && x <= child.getRight() + tx
                    && y >= child.getTop() + ty && y <= child.getBottom() + ty) {
                return child;
            }
        }
        return null;
    }

    void setMeasuredSize(int width, int height) {
        setMeasuredDimension(width, height);
    }

    int minimumWidth() {
        return getSuggestedMinimumWidth();
    }

    int minimumHeight() {
        return getSuggestedMinimumHeight();
    }

    void addItemView(View child) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            lp = generateDefaultLayoutParams();
        } else if (!checkLayoutParams(lp)) {
            lp = generateLayoutParams(lp);
        }
        addViewInLayout(child, -1, lp, true);
    }

    ViewHolder getChildViewHolderInt(View child) {
        return mHolders.get(child);
    }

    /** Sum of the offsets the item decorations ask for around this child. */
    Rect getItemDecorInsets(View child) {
        Rect insets = new Rect();
        Rect tmp = new Rect();
        for (ItemDecoration decor : mItemDecorations) {
            tmp.set(0, 0, 0, 0);
            decor.getItemOffsets(tmp, child, this, mState);
            insets.left += tmp.left;
            insets.top += tmp.top;
            insets.right += tmp.right;
            insets.bottom += tmp.bottom;
        }
        return insets;
    }

    /** Asks the layout manager to create and bind the adapter's items again (the adapter's data changed). */
    void processDataSetChange() {
        if (mInLayout) {
            mRelayoutRequested = true;
            return;
        }
        if (mLayout == null) {
            requestLayout();
            return;
        }
        mInLayout = true;
        try {
            do {
                mRelayoutRequested = false;
                mState.mItemCount = mAdapter != null ? mAdapter.getItemCount() : 0;
                mLayout.onLayoutChildren(mRecycler, mState);
            } while (mRelayoutRequested);
        } finally {
            mInLayout = false;
        }
        requestLayout();
        invalidate();
    }

    void dispatchOnScrolled(int dx, int dy) {
        for (OnScrollListener listener : new ArrayList<>(mScrollListeners)) {
            listener.onScrolled(this, dx, dy);
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (mLayout == null) {
            setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec),
                    getDefaultSize(getSuggestedMinimumHeight(), heightSpec));
            return;
        }
        mLayout.onMeasure(widthSpec, heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mLayout == null) {
            return;
        }
        mLayout.layoutChildViews();
        dispatchOnScrolled(0, 0);
    }

    @Override
    protected int computeVerticalScrollOffset() {
        return mLayout == null ? 0 : mLayout.scrollMetric(true, 0);
    }

    @Override
    protected int computeVerticalScrollExtent() {
        return mLayout == null ? 0 : mLayout.scrollMetric(true, 1);
    }

    @Override
    protected int computeVerticalScrollRange() {
        return mLayout == null ? 0 : mLayout.scrollMetric(true, 2);
    }

    @Override
    protected int computeHorizontalScrollOffset() {
        return mLayout == null ? 0 : mLayout.scrollMetric(false, 0);
    }

    @Override
    protected int computeHorizontalScrollExtent() {
        return mLayout == null ? 0 : mLayout.scrollMetric(false, 1);
    }

    @Override
    protected int computeHorizontalScrollRange() {
        return mLayout == null ? 0 : mLayout.scrollMetric(false, 2);
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        for (ItemDecoration decor : mItemDecorations) {
            decor.onDraw(c, this, mState);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        if (p instanceof MarginLayoutParams) {
            return new LayoutParams((MarginLayoutParams) p);
        }
        return new LayoutParams(p);
    }

    /** Layout parameters of the item views. */
    public static class LayoutParams extends MarginLayoutParams {
        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    /** Every kind of change lays all items out again (the range callbacks default to onChanged). */
    private class RecyclerViewDataObserver extends AdapterDataObserver {
        @Override
        public void onChanged() {
            processDataSetChange();
        }
    }

    /** Receives the adapter's change notifications. */
    public abstract static class AdapterDataObserver {
        public void onChanged() {
        }

        public void onItemRangeChanged(int positionStart, int itemCount) {
            onChanged();
        }

        public void onItemRangeInserted(int positionStart, int itemCount) {
            onChanged();
        }

        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onChanged();
        }

        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            onChanged();
        }
    }

    /** Supplies and binds the item views. */
    public abstract static class Adapter<VH extends ViewHolder> {
        private final List<AdapterDataObserver> mObservers = new ArrayList<>();
        private boolean mHasStableIds;

        public abstract int getItemCount();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public int getItemViewType(int position) {
            return 0;
        }

        public long getItemId(int position) {
            return NO_ID;
        }

        public void setHasStableIds(boolean hasStableIds) {
            if (!mObservers.isEmpty()) {
                throw new IllegalStateException("Cannot change whether this adapter has stable IDs while the adapter has registered observers.");
            }
            mHasStableIds = hasStableIds;
        }

        public final boolean hasStableIds() {
            return mHasStableIds;
        }

        public final VH createViewHolder(ViewGroup parent, int viewType) {
            VH holder = onCreateViewHolder(parent, viewType);
            if (holder.itemView.getParent() != null) {
                throw new IllegalStateException("ViewHolder views must not be attached when created.");
            }
            holder.mItemViewType = viewType;
            return holder;
        }

        public final void bindViewHolder(VH holder, int position) {
            holder.mPosition = position;
            if (hasStableIds()) {
                holder.mItemId = getItemId(position);
            }
            onBindViewHolder(holder, position);
        }

        public void onViewRecycled(VH holder) {
        }

        public void onViewDetachedFromWindow(VH holder) {
        }

        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        }

        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        }

        public void registerAdapterDataObserver(AdapterDataObserver observer) {
            mObservers.add(observer);
        }

        public void unregisterAdapterDataObserver(AdapterDataObserver observer) {
            mObservers.remove(observer);
        }

        private List<AdapterDataObserver> observers() {
            return new ArrayList<>(mObservers);
        }

        public final void notifyDataSetChanged() {
            for (AdapterDataObserver o : observers()) {
                o.onChanged();
            }
        }

        public final void notifyItemChanged(int position) {
            notifyItemRangeChanged(position, 1);
        }

        public final void notifyItemRangeChanged(int positionStart, int itemCount) {
            for (AdapterDataObserver o : observers()) {
                o.onItemRangeChanged(positionStart, itemCount);
            }
        }

        public final void notifyItemInserted(int position) {
            notifyItemRangeInserted(position, 1);
        }

        public final void notifyItemRangeInserted(int positionStart, int itemCount) {
            for (AdapterDataObserver o : observers()) {
                o.onItemRangeInserted(positionStart, itemCount);
            }
        }

        public final void notifyItemRemoved(int position) {
            notifyItemRangeRemoved(position, 1);
        }

        public final void notifyItemRangeRemoved(int positionStart, int itemCount) {
            for (AdapterDataObserver o : observers()) {
                o.onItemRangeRemoved(positionStart, itemCount);
            }
        }

        public final void notifyItemMoved(int fromPosition, int toPosition) {
            for (AdapterDataObserver o : observers()) {
                o.onItemRangeMoved(fromPosition, toPosition, 1);
            }
        }
    }

    /** Holds one item view and where it stands in the adapter. */
    public abstract static class ViewHolder {
        public final View itemView;
        int mPosition = NO_POSITION;
        int mItemViewType = INVALID_TYPE;
        long mItemId = NO_ID;
        RecyclerView mOwnerRecyclerView;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }

        /**
         * androidx returns NO_POSITION while adapter changes are still pending. Here changes are
         * applied at once, so this is simply the last bound position while the holder is attached.
         */
        public final int getAdapterPosition() {
            return mOwnerRecyclerView == null ? NO_POSITION : mPosition;
        }

        public final int getLayoutPosition() {
            return mPosition;
        }

        public final int getItemViewType() {
            return mItemViewType;
        }

        public final long getItemId() {
            return mItemId;
        }

        @Override
        public String toString() {
            return getClass().getSimpleName() + "{" + Integer.toHexString(hashCode()) + " position=" + mPosition
                    + " id=" + mItemId + "}";
        }
    }

    /** Hands out item views: reuses holders of the right view type or has the adapter create them. */
    public final class Recycler {
        private final List<ViewHolder> mScrap = new ArrayList<>();
        /**
         * The pool keeps every recycled holder with no upper bound per view type. The androidx
         * RecycledViewPool keeps at most five per type by default and drops the rest.
         */
        private final Map<Integer, List<ViewHolder>> mPool = new HashMap<>();

        /** Takes every child off the RecyclerView and keeps its holder for reuse in the next layout. */
        void scrapAll() {
            for (int i = 0; i < getChildCount(); i++) {
                ViewHolder holder = mHolders.get(getChildAt(i));
                if (holder != null) {
                    mScrap.add(holder);
                }
            }
            removeAllViewsInLayout();
        }

        public View getViewForPosition(int position) {
            if (mAdapter == null) {
                throw new IllegalStateException("RecyclerView has no adapter");
            }
            if (position < 0 || position >= mState.getItemCount()) {
                throw new IndexOutOfBoundsException("Invalid item position " + position + ". Item count:" + mState.getItemCount());
            }
            int type = mAdapter.getItemViewType(position);
            ViewHolder holder = takeScrap(position, type);
            if (holder == null) {
                List<ViewHolder> pooled = mPool.get(type);
                if (pooled != null && !pooled.isEmpty()) {
                    holder = pooled.remove(pooled.size() - 1);
                }
            }
            if (holder == null) {
                holder = mAdapter.createViewHolder(RecyclerView.this, type);
            }
            holder.mOwnerRecyclerView = RecyclerView.this;
            mAdapter.bindViewHolder(holder, position);
            mHolders.put(holder.itemView, holder);
            return holder.itemView;
        }

        private ViewHolder takeScrap(int position, int type) {
            ViewHolder found = null;
            for (ViewHolder holder : mScrap) {
                if (holder.mItemViewType == type) {
                    // With stable ids a holder stays with its item (as the real list keeps it across inserts/moves).
                    if (mAdapter.hasStableIds() ? holder.mItemId == mAdapter.getItemId(position) : holder.mPosition == position) {
                        found = holder;
                        break;
                    }
                    if (found == null && !mAdapter.hasStableIds()) {
                        found = holder;
                    }
                }
            }
            if (found != null) {
                mScrap.remove(found);
            }
            return found;
        }

        /** Recycles the holders the last layout did not use again. */
        void recycleScrap() {
            for (ViewHolder holder : mScrap) {
                recycle(holder);
            }
            mScrap.clear();
        }

        @SuppressWarnings("unchecked")
        private void recycle(ViewHolder holder) {
            mHolders.remove(holder.itemView);
            if (mAdapter != null) {
                // This is called here when a holder is recycled. androidx calls
                // onViewDetachedFromWindow when the item view leaves the window, paired with
                // onViewAttachedToWindow, which this stub never calls.
                mAdapter.onViewDetachedFromWindow(holder);
                mAdapter.onViewRecycled(holder);
            }
            holder.mPosition = NO_POSITION;
            holder.mOwnerRecyclerView = null;
            List<ViewHolder> pooled = mPool.get(holder.mItemViewType);
            if (pooled == null) {
                pooled = new ArrayList<>();
                mPool.put(holder.mItemViewType, pooled);
            }
            pooled.add(holder);
        }

        void recycleAll() {
            scrapAll();
            recycleScrap();
        }

        void clearPool() {
            mPool.clear();
        }
    }

    /** What the current layout pass knows about the data. */
    public static class State {
        int mItemCount;

        public int getItemCount() {
            return mItemCount;
        }
    }

    /** Places the item views inside the RecyclerView. */
    public abstract static class LayoutManager {
        RecyclerView mRecyclerView;

        public abstract void onLayoutChildren(Recycler recycler, State state);

        /** This RecyclerView runs no item animations. */
        public boolean supportsPredictiveItemAnimations() {
            return false;
        }

        public void scrollToPosition(int position) {
        }

        /** Measures the RecyclerView (called from its onMeasure). */
        void onMeasure(int widthSpec, int heightSpec) {
            mRecyclerView.setMeasuredSize(View.getDefaultSize(mRecyclerView.minimumWidth(), widthSpec),
                    View.getDefaultSize(mRecyclerView.minimumHeight(), heightSpec));
        }

        /** Scroll offset (0), visible extent (1) or content range (2) along one axis; 0 where this manager does not scroll. */
        int scrollMetric(boolean vertical, int which) {
            return 0;
        }

        /** Positions the children (called from the RecyclerView's onLayout). */
        abstract void layoutChildViews();

        public int getChildCount() {
            return mRecyclerView == null ? 0 : mRecyclerView.getChildCount();
        }

        public View getChildAt(int index) {
            return mRecyclerView == null ? null : mRecyclerView.getChildAt(index);
        }

        public int getPosition(View view) {
            ViewHolder holder = mRecyclerView.getChildViewHolderInt(view);
            return holder == null ? NO_POSITION : holder.getLayoutPosition();
        }

        /** Takes the views off for reuse (before laying the items out again). */
        public void detachAndScrapAttachedViews(Recycler recycler) {
            recycler.scrapAll();
        }

        public void addView(View child) {
            mRecyclerView.addItemView(child);
        }
    }

    /** Decorates the item views (offsets and drawing). */
    public abstract static class ItemDecoration {
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            outRect.set(0, 0, 0, 0);
        }

        public void onDraw(Canvas c, RecyclerView parent, State state) {
        }
    }

    /** Listener for scroll events. */
    public abstract static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    /** Sees touch events before the item views do; one that intercepts gets the rest of the gesture in onTouchEvent. */
    public interface OnItemTouchListener {
        boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e);

        void onTouchEvent(RecyclerView rv, MotionEvent e);

        void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept);
    }

    /** Item animations; this RecyclerView changes its items without animating them. */
    public abstract static class ItemAnimator {
    }
}
