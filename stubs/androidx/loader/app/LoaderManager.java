// Stand-in for androidx.loader.app.LoaderManager: keeps a fragment's loaders by id and hands their results to the callbacks.
package androidx.loader.app;

import android.os.Bundle;
import android.util.SparseArray;

import androidx.loader.content.Loader;

public class LoaderManager {
    public interface LoaderCallbacks<D> {
        Loader<D> onCreateLoader(int id, Bundle args);

        void onLoadFinished(Loader<D> loader, D data);

        void onLoaderReset(Loader<D> loader);
    }

    private static final class Entry<D> implements Loader.OnLoadCompleteListener<D> {
        final Loader<D> loader;
        final LoaderCallbacks<D> callbacks;
        boolean delivered;

        Entry(Loader<D> loader, LoaderCallbacks<D> callbacks) {
            this.loader = loader;
            this.callbacks = callbacks;
        }

        @Override
        public void onLoadComplete(Loader<D> l, D data) {
            delivered = true;
            callbacks.onLoadFinished(l, data);
        }
    }

    private final SparseArray<Entry<?>> mLoaders = new SparseArray<>();

    public <D> Loader<D> initLoader(int id, Bundle args, LoaderCallbacks<D> callbacks) {
        @SuppressWarnings("unchecked")
        Entry<D> entry = (Entry<D>) mLoaders.get(id);
        // An existing loader keeps its first callbacks and gets no redelivery here, unlike the
        // library, which switches to the new callbacks and hands them the last result at once.
        if (entry == null) {
            Loader<D> loader = callbacks.onCreateLoader(id, args);
            entry = new Entry<>(loader, callbacks);
            mLoaders.put(id, entry);
            loader.registerListener(entry);
            loader.startLoading();
        }
        return entry.loader;
    }

    public void destroyLoader(int id) {
        Entry<?> entry = mLoaders.get(id);
        if (entry != null) {
            mLoaders.remove(id);
            resetEntry(entry);
        }
    }

    private static <D> void resetEntry(Entry<D> entry) {
        if (entry.delivered) {
            entry.callbacks.onLoaderReset(entry.loader);
        }
        entry.loader.reset();
    }
}
