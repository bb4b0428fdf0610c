package de.weldetia.stashcat.customs;

import android.os.Handler;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adapter whose change notifications may be sent from any thread: each one is run on the UI
 * thread, at once when called there, otherwise posted to it.
 */
public abstract class NotifyingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Bound to the main looper, so posted notices run on the UI thread whatever thread created the
     * adapter.
     */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    private void runOnUiThread(Runnable action) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            // A posted notice runs after the caller returns, in the order it was posted.
            uiHandler.post(action);
        }
    }

    public void notifyDataSetChangedOnUiThread() {
        runOnUiThread(this::notifyDataSetChanged);
    }

    public void notifyItemRemovedOnUiThread(int position) {
        // The position is captured at call time, not when the notice runs.
        runOnUiThread(() -> notifyItemRemoved(position));
    }

    public void notifyItemInsertedOnUiThread(int position) {
        runOnUiThread(() -> notifyItemInserted(position));
    }

    public void notifyItemMovedOnUiThread(int fromPosition, int toPosition) {
        runOnUiThread(() -> notifyItemMoved(fromPosition, toPosition));
    }
}
