// Stand-in for androidx SortedList: a list kept sorted by its Callback, which it tells about every change.
package androidx.recyclerview.widget;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

public class SortedList<T> {

    public static final int INVALID_POSITION = -1;

    private final List<T> mData = new ArrayList<>();
    private Callback mCallback;
    private BatchedCallback mBatchedCallback;

    /**
     * The klass argument is ignored and no array is built from it; the library's SortedList uses
     * it to allocate its backing array of that type.
     */
    public SortedList(Class<T> klass, Callback<T> callback) {
        mCallback = callback;
    }

    public int size() {
        return mData.size();
    }

    public T get(int index) {
        if (index >= mData.size() || index < 0) {
            throw new IndexOutOfBoundsException("Asked to get item at " + index + " but size is " + mData.size());
        }
        return mData.get(index);
    }

    /** Adds the item in sort order; an item the callback deems the same as one in the list replaces it. */
    public int add(T item) {
        return add(item, true);
    }

    @SuppressWarnings("unchecked")
    private int add(T item, boolean notify) {
        int lo = lowerBound(item);
        int same = findSame(item, lo);
        if (same != INVALID_POSITION) {
            T existing = mData.get(same);
            if (existing == item) {
                return same;
            }
            mData.set(same, item);
            if (notify && !mCallback.areContentsTheSame(existing, item)) {
                mCallback.onChanged(same, 1);
            }
            return same;
        }
        int index = upperBound(item);
        mData.add(index, item);
        if (notify) {
            mCallback.onInserted(index, 1);
        }
        return index;
    }

    public void addAll(Collection<T> items) {
        beginBatchedUpdates();
        try {
            for (T item : items) {
                add(item);
            }
        } finally {
            endBatchedUpdates();
        }
    }

    public boolean remove(T item) {
        int index = indexOf(item);
        if (index == INVALID_POSITION) {
            return false;
        }
        removeItemAtIndex(index, true);
        return true;
    }

    @SuppressWarnings("unchecked")
    private void removeItemAtIndex(int index, boolean notify) {
        mData.remove(index);
        if (notify) {
            mCallback.onRemoved(index, 1);
        }
    }

    /** Replaces the item at index and moves it if its sort place changed. */
    @SuppressWarnings("unchecked")
    public void updateItemAt(int index, T item) {
        T existing = get(index);
        boolean contentsChanged = existing == item || !mCallback.areContentsTheSame(existing, item);
        if (existing != item && mCallback.compare(existing, item) == 0) {
            mData.set(index, item);
            if (contentsChanged) {
                mCallback.onChanged(index, 1);
            }
            return;
        }
        if (contentsChanged) {
            mCallback.onChanged(index, 1);
        }
        removeItemAtIndex(index, false);
        int newIndex = add(item, false);
        if (index != newIndex) {
            mCallback.onMoved(index, newIndex);
        }
    }

    public int indexOf(T item) {
        return findSame(item, lowerBound(item));
    }

    @SuppressWarnings("unchecked")
    public void clear() {
        if (mData.isEmpty()) {
            return;
        }
        int count = mData.size();
        mData.clear();
        mCallback.onRemoved(0, count);
    }

    /** Collects the following changes and hands them on merged, until endBatchedUpdates. */
    @SuppressWarnings("unchecked")
    public void beginBatchedUpdates() {
        if (mCallback instanceof BatchedCallback) {
            return;
        }
        if (mBatchedCallback == null) {
            mBatchedCallback = new BatchedCallback(mCallback);
        }
        mCallback = mBatchedCallback;
    }

    public void endBatchedUpdates() {
        if (mCallback instanceof BatchedCallback) {
            ((BatchedCallback) mCallback).dispatchLastEvent();
        }
        if (mCallback == mBatchedCallback) {
            mCallback = mBatchedCallback.mWrappedCallback;
        }
    }

    /** First index whose item does not sort before item. */
    @SuppressWarnings("unchecked")
    private int lowerBound(T item) {
        int lo = 0;
        int hi = mData.size();
        while (lo < hi) {
            int mid = (lo + hi) >>> 1;
            if (mCallback.compare(mData.get(mid), item) < 0) {
                lo = mid + 1;
            } else {
                hi = mid;
            }
        }
        return lo;
    }

    /** First index whose item sorts after item. */
    @SuppressWarnings("unchecked")
    private int upperBound(T item) {
        int lo = 0;
        int hi = mData.size();
        while (lo < hi) {
            int mid = (lo + hi) >>> 1;
            if (mCallback.compare(mData.get(mid), item) <= 0) {
                lo = mid + 1;
            } else {
                hi = mid;
            }
        }
        return lo;
    }

    /** Index of the item the callback deems the same as item among those sorting equal to it, from lo on. */
    @SuppressWarnings("unchecked")
    private int findSame(T item, int lo) {
        for (int i = lo; i < mData.size() && mCallback.compare(mData.get(i), item) == 0; i++) {
            if (mCallback.areItemsTheSame(mData.get(i), item)) {
                return i;
            }
        }
        return INVALID_POSITION;
    }

    /** Orders the items and hears about changes. */
    public abstract static class Callback<T2> implements Comparator<T2> {

        /**
         * The library's Callback also has getChangePayload and a three-argument onChanged that
         * carries a payload; this stub has neither, so changes are reported without payloads.
         */
        @Override
        public abstract int compare(T2 o1, T2 o2);

        public abstract void onInserted(int position, int count);

        public abstract void onRemoved(int position, int count);

        public abstract void onMoved(int fromPosition, int toPosition);

        public abstract void onChanged(int position, int count);

        public abstract boolean areContentsTheSame(T2 oldItem, T2 newItem);

        public abstract boolean areItemsTheSame(T2 item1, T2 item2);
    }

    /** Wraps a Callback and merges runs of changes of one kind into one call to it. */
    public static class BatchedCallback<T2> extends Callback<T2> {

        private static final int TYPE_NONE = 0;
        private static final int TYPE_ADD = 1;
        private static final int TYPE_REMOVE = 2;
        private static final int TYPE_CHANGE = 3;
        private static final int TYPE_MOVE = 4;

        final Callback<T2> mWrappedCallback;
        private int mLastEventType = TYPE_NONE;
        private int mLastEventPosition = -1;
        private int mLastEventCount = -1;

        public BatchedCallback(Callback<T2> wrappedCallback) {
            mWrappedCallback = wrappedCallback;
        }

        @Override
        public int compare(T2 o1, T2 o2) {
            return mWrappedCallback.compare(o1, o2);
        }

        @Override
        public void onInserted(int position, int count) {
            if (mLastEventType == TYPE_ADD && position >= mLastEventPosition
                    && position <= mLastEventPosition + mLastEventCount) {
                mLastEventCount += count;
                mLastEventPosition = Math.min(position, mLastEventPosition);
                return;
            }
            dispatchLastEvent();
            mLastEventPosition = position;
            mLastEventCount = count;
            mLastEventType = TYPE_ADD;
        }

        @Override
        public void onRemoved(int position, int count) {
            if (mLastEventType == TYPE_REMOVE && mLastEventPosition >= position
                    && mLastEventPosition <= position + count) {
                mLastEventCount += count;
                mLastEventPosition = position;
                return;
            }
            dispatchLastEvent();
            mLastEventPosition = position;
            mLastEventCount = count;
            mLastEventType = TYPE_REMOVE;
        }

        @Override
        public void onMoved(int fromPosition, int toPosition) {
            dispatchLastEvent();
            mWrappedCallback.onMoved(fromPosition, toPosition);
        }

        @Override
        public void onChanged(int position, int count) {
            if (mLastEventType == TYPE_CHANGE
                    && !(position > mLastEventPosition + mLastEventCount || position + count < mLastEventPosition)) {
                int previousEnd = mLastEventPosition + mLastEventCount;
                mLastEventPosition = Math.min(position, mLastEventPosition);
                mLastEventCount = Math.max(previousEnd, position + count) - mLastEventPosition;
                return;
            }
            dispatchLastEvent();
            mLastEventPosition = position;
            mLastEventCount = count;
            mLastEventType = TYPE_CHANGE;
        }

        @Override
        public boolean areContentsTheSame(T2 oldItem, T2 newItem) {
            return mWrappedCallback.areContentsTheSame(oldItem, newItem);
        }

        @Override
        public boolean areItemsTheSame(T2 item1, T2 item2) {
            return mWrappedCallback.areItemsTheSame(item1, item2);
        }

        /** Hands the change collected last on to the wrapped callback. */
        public void dispatchLastEvent() {
            if (mLastEventType == TYPE_NONE) {
                return;
            }
            switch (mLastEventType) {
                case TYPE_ADD:
                    mWrappedCallback.onInserted(mLastEventPosition, mLastEventCount);
                    break;
                case TYPE_REMOVE:
                    mWrappedCallback.onRemoved(mLastEventPosition, mLastEventCount);
                    break;
                case TYPE_CHANGE:
                    mWrappedCallback.onChanged(mLastEventPosition, mLastEventCount);
                    break;
                default:
                    break;
            }
            mLastEventType = TYPE_NONE;
        }
    }
}
