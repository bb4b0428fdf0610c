/*
 * Base RecyclerView adapter that keeps its rows in a SortedList, remembers the latest model per id
 * in a map, and tracks a set of selected ids with an optional limit. Most data calls first drop
 * models that fail isSelectable when selection is restricted. They then either edit the SortedList
 * inside a batched update or, while a text filter is active, edit only the hidden unfiltered list.
 * filter() snapshots all rows, keeps those whose search text contains the query and pushes them
 * through updateData; an empty query restores the snapshot. Selection changes refresh the affected
 * row and call the listener collections, and the add, update and remove calls post an
 * items-updated callback to the main thread. Subclasses must call initAdapter first, since items
 * is only created there.
 */
package de.weldetia.stashcat.adapter;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import de.weldetia.stashcat.viewholders.BaseViewHolder;
import de.weldetia.stashcat_api.model.base.ChangeableBaseModel;
import de.jalvirio.stashcat.stashlog.StashLogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

@SuppressLint("UseSparseArrays")
public abstract class SelectableListAdapter<Model extends ChangeableBaseModel<Model>, ViewHolder extends BaseViewHolder<Model>> extends RecyclerView.Adapter<ViewHolder> {

    public String TAG = getClass().getSimpleName();
    /**
     * Visible rows, ordered by the callback given to initAdapter; null until initAdapter runs, so
     * getItemCount and every data call depend on it.
     */
    public SortedList<Model> items;
    /**
     * Last model stored per id (keyed by getModelId). updateModels, updateItem and removeItem use
     * it to reach the instance the SortedList holds when the caller passes a different object for
     * the same id.
     */
    private Map<Long, Model> cachedModels = new HashMap<>();
    /**
     * A TreeSet so select() can find the smallest id when the limit is exceeded. Ids may belong to
     * rows that are not currently visible, for example ones hidden by a filter.
     */
    private TreeSet<Long> selectedIds = new TreeSet<>();
    /**
     * -1 means no limit.
     */
    private int maxSelection = -1;
    private RecyclerView recyclerView = null;
    private boolean filtering = false;
    /**
     * Full row list while filtering is true, searched by filter() and edited by data calls; null
     * whenever no filter is active.
     */
    private List<Model> unfilteredItems = null;

    private OnItemUpdatedListener updateListener = null;
    /**
     * The set... methods replace these collections and add... appends, so listeners added earlier
     * are lost on a later set call.
     */
    private Collection<OnItemSelectedListener> selectedListeners = new ArrayList<>();
    private Collection<OnItemUnselectedListener> unselectedListeners = new ArrayList<>();
    private Collection<OnItemSelectionChangedListener> selectionChangedListeners = new ArrayList<>();
    private Collection<OnItemSelectionStartedListener> selectionStartedListeners = new ArrayList<>();
    private Collection<OnItemSelectionClearedListener> selectionClearedListeners = new ArrayList<>();

    public SelectableListAdapter() {
        // Stable ids make RecyclerView match rows by getItemId across changes, which is why each
        // model's id has to stay fixed.
        setHasStableIds(true);
    }

    /**
     * Erstellt die sortierte Liste für die Model-Klasse mit dem übergebenen Callback und fügt die initialen Items hinzu.
     *
     * @param clazz    Klasse des konkreten Models
     * @param callback Callback der sortierten Liste zum Erkennen von Änderungen der Daten
     */
    protected void initAdapter(Class<Model> clazz, SortedList.Callback<Model> callback) {
        items = new SortedList<>(clazz, callback);
        // The list must exist before this call, since addItems inserts into it.
        addItems(getInitialItems());
    }

    public SortedList<Model> getItems() {
        return items;
    }

    /**
     * Rows that initAdapter adds and that updateData inserts again after each full replacement;
     * empty by default.
     */
    public Collection<Model> getInitialItems() {
        return new ArrayList<>();
    }

    public Model getItem(int position) {
        // Out-of-range positions, including negative ones, give null instead of throwing.
        if (items.size() > position && position >= 0) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        super.onViewRecycled(holder);
        // Clears the holder's view state before it is reused for another row.
        holder.reset();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Model data = items.get(position);
        // The selected flag is read from the id set, so a row redraws correctly after
        // notifyItemChanged.
        holder.bind(data, isSelected(data.getId()));
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        this.recyclerView = recyclerView;
    }

    protected RecyclerView.LayoutManager getLayoutManager() {
        if (recyclerView != null) return recyclerView.getLayoutManager();
        return null;
    }

    //Achtung - Models müssen eine selbst generierte ID haben, welche dauerhaft ist
    @Override
    public long getItemId(int position) {
        // Uses getId directly, while the cache uses getModelId, which subclasses may override.
        return items.get(position).getId();
    }

    private Model findCachedModel(Model updateModel) {
        return cachedModels.get(getModelId(updateModel));
    }

    protected long getModelId(Model model) {
        return model.getId();
    }

    protected void cacheModel(Model model) {
        cachedModels.put(getModelId(model), model);
    }

    protected void uncacheModel(Model model) {
        cachedModels.remove(getModelId(model));
    }

    public void updateData(Collection<Model> data) {
        updateData(data, false);
    }

    public void updateData(Collection<Model> allItems, boolean inFilter) {
        StashLogger.debug(TAG, "updateData");
        Collection<Model> filteredData = filterAllowed(allItems);
        // The visible list and the id cache are emptied only when the visible list is replaced.
        // While a filter is active, only calls coming from filter() itself (inFilter true) replace
        // the visible list. Other callers update the hidden unfiltered list, so the next filter
        // pass or clearing the filter shows their data.
        if (!filtering || inFilter) {
            // The row clear happens outside the batch below, so it is dispatched as its own
            // removal.
            items.clear();
            cachedModels.clear();
            // Hook that sees the filtered data before any of it is inserted.
            onDataPrepared(filteredData);
            items.beginBatchedUpdates();
            insertModels(getInitialItems());
            // endBatchedUpdates sits in finally so a failing insert does not leave the SortedList
            // in batch mode, which would hold back every later change notification.
            try {
                insertModels(filteredData);
            } finally {
                items.endBatchedUpdates();
            }
        } else {
            unfilteredItems = new ArrayList<>(filteredData);
            unfilteredItems.addAll(getInitialItems());
        }
        // Posted, not called directly, so the listener always runs on the main thread after this
        // call returns.
        notifyItemsChanged();
    }

    public void addItems(Collection<Model> data) {
        Collection<Model> filteredData = filterAllowed(data);
        // While filtering, new rows only go into the hidden list and stay invisible until the
        // filter runs again or is cleared.
        if (filtering) {
            replaceFilteredItems(filteredData);
        } else {
            items.beginBatchedUpdates();
            try {
                insertModels(filteredData);
            } finally {
                items.endBatchedUpdates();
            }
        }
        notifyItemsChanged();
    }

    private void insertModels(Collection<Model> data) {
        // Tolerates a null collection, for example from an overridden getInitialItems.
        if (data == null) return;
        for (Model model : data) {
            items.add(model);
            cacheModel(model);
        }
    }

    public void addItem(Model item) {
        // Rejected models return before notifyItemsChanged, so no update callback is posted for
        // them.
        if (isSelectionRestricted() && !isSelectable(item)) return;
        if (filtering) {
            replaceFilteredItem(item);
        } else if (!isSelectionRestricted() || isSelectable(item)) {
            items.beginBatchedUpdates();
            items.add(item);
            cacheModel(item);
            items.endBatchedUpdates();
        }
        notifyItemsChanged();
    }

    public void updateItems(Collection<Model> items) {
        StashLogger.debug(TAG, "updateItems");
        Collection<Model> filteredItems = filterAllowed(items);
        if (filtering) {
            replaceFilteredItems(filteredItems);
        } else {
            this.items.beginBatchedUpdates();
            try {
                updateModels(filteredItems);
            } finally {
                this.items.endBatchedUpdates();
            }
        }
        notifyItemsChanged();
    }

    private void replaceFilteredItems(Collection<Model> items) {
        // removeAll relies on Model.equals: an equal older copy is dropped first, so an updated
        // model replaces it instead of sitting beside it. The order is not kept, as the next
        // filter pass sorts again through updateData.
        unfilteredItems.removeAll(items);
        unfilteredItems.addAll(items);
    }

    private void replaceFilteredItem(Model item) {
        unfilteredItems.remove(item);
        unfilteredItems.add(item);
    }

    private void updateModels(Collection<Model> items) {
        for (Model item : items) {
            // Looks up the stored instance by id so the update targets what the list really holds.
            Model model = findCachedModel(item);
            if (model != null) {
                int pos = this.items.indexOf(model);
                // If the list has the stored instance, updateItemAt swaps it in place and the
                // SortedList moves it if its sort position changed; otherwise it is removed and
                // the new model added, so the list ends with the new instance either way.
                if (pos != -1) {
                    this.items.updateItemAt(pos, item);
                } else {
                    this.items.remove(model);
                    this.items.add(item);
                }
            } else {
                // Models with no cached id are treated as inserts.
                this.items.add(item);
            }
            // Re-caching makes the next lookup find this new instance.
            cacheModel(item);
        }
    }

    public void updateItem(Model item) {
        StashLogger.debug(TAG, "updateItems");
        // Rejected models return before notifyItemsChanged, as in addItem.
        if (isSelectionRestricted() && !isSelectable(item)) return;
        if (filtering) {
            replaceFilteredItem(item);
        } else {
            items.beginBatchedUpdates();
            try {
                Model model = findCachedModel(item);
                if (model != null) {
                    int pos = this.items.indexOf(model);
                    if (pos != -1) {
                        this.items.updateItemAt(pos, item);
                    } else {
                        this.items.remove(model);
                        this.items.add(item);
                    }
                } else {
                    this.items.add(item);
                }
                cacheModel(item);
            } finally {
                this.items.endBatchedUpdates();
            }
        }
        notifyItemsChanged();
    }

    public void removeItems(Collection<Model> items) {
        StashLogger.debug(TAG, "removeItems");
        // When restricted, models that fail isSelectable are skipped, matching how they were kept
        // out on insertion.
        Collection<Model> filteredItems = filterAllowed(items);
        if (filtering) {
            unfilteredItems.removeAll(filteredItems);
        } else {
            this.items.beginBatchedUpdates();
            try {
                removeModels(filteredItems);
            } finally {
                this.items.endBatchedUpdates();
            }
        }
        notifyItemsChanged();
    }

    private void removeModels(Collection<Model> items) {
        for (Model item : items) {
            // Removes the given instance directly, without the cache lookup that removeItem does.
            this.items.remove(item);
            uncacheModel(item);
        }
    }

    public void removeItem(Model item) {
        StashLogger.debug(TAG, "removeItem");
        if (filtering) {
            unfilteredItems.remove(item);
        } else {
            items.beginBatchedUpdates();
            try {
                // Prefers the cached instance so the row the list actually holds is removed; if
                // the id is unknown it tries the passed object.
                Model model = findCachedModel(item);
                if (model != null) {
                    items.remove(model);
                    uncacheModel(model);
                } else {
                    items.remove(item);
                }
            } finally {
                items.endBatchedUpdates();
            }
        }
        notifyItemsChanged();
    }

    public void applyChanges(@NonNull Collection<Model> inserted, @NonNull Collection<Model> changed, @NonNull Collection<Model> deleted) {
        Collection<Model> filteredInserted = filterAllowed(inserted);
        Collection<Model> filteredChanged = filterAllowed(changed);
        Collection<Model> filteredDeleted = filterAllowed(deleted);
        // Deletions run last here too, so a model present in both inserted and deleted ends up
        // absent.
        if (filtering) {
            replaceFilteredItems(filteredInserted);
            replaceFilteredItems(filteredChanged);
            unfilteredItems.removeAll(filteredDeleted);
        } else {
            items.beginBatchedUpdates();
            try {
                // Insert, update, then remove in one batch: a model both inserted and deleted ends
                // removed, and RecyclerView sees a single set of changes.
                insertModels(filteredInserted);
                updateModels(filteredChanged);
                removeModels(filteredDeleted);
            } finally {
                items.endBatchedUpdates();
            }
        }
        notifyItemsChanged();
    }


    private Collection<Model> filterAllowed(Collection<Model> data) {
        // Without a restriction the same collection is returned, not a copy.
        if (!isSelectionRestricted()) return data;
        Collection<Model> filteredData = new ArrayList<>(data.size());
        for (Model model : data) {
            if (isSelectable(model)) filteredData.add(model);
        }
        return filteredData;
    }

    private void notifyItemsChanged() {
        final SelectableListAdapter originalAdapter = this;
        // A new main-looper Handler per call, so listeners run on the UI thread even when data
        // arrives from a background thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (originalAdapter.updateListener != null) {
                originalAdapter.updateListener.onItemsUpdated();
            }
        });
    }

    protected void onDataPrepared(Collection<Model> models) {

    }

    public void setOnItemUpdatedListener(OnItemUpdatedListener listener) {
        updateListener = listener;
    }

    /**
     * Clears rows and cache only; the selection, the filter state and the update listener are left
     * untouched.
     */
    public void clearAll() {
        items.beginBatchedUpdates();
        items.clear();
        cachedModels.clear();
        items.endBatchedUpdates();
    }

    public void refresh() {
        // While filtering, this goes through updateData without inFilter, so only the hidden list
        // is rebuilt and the visible filtered rows stay as they are.
        updateData(filtering ? unfilteredItems : getAllItems());
    }

    /**
     * Liefert die Position des Models im Datenstrom zurück.
     *
     * @param model Model dessen Position gesucht wird
     * @return Position des Models im Datenstrom, oder wenn das Model nicht
     * gefunden wurde, {@code RecyclerView.NO_POSITION}
     */
    public int getPosition(Model model) {
        // SortedList returns -1 when the model is not found, the same value as
        // RecyclerView.NO_POSITION.
        return items.indexOf(model);
    }

    protected int getPositionById(long itemId) {
        // Linear scan by getId; cost grows with the row count on each call.
        for (int i = 0; i < items.size(); i++) {
            Model item = items.get(i);
            if (item.getId() == itemId) {
                return i;
            }
        }
        return RecyclerView.NO_POSITION;
    }

    protected Collection<Integer> getPositionsByIds(Collection<Long> itemIds) {
        Collection<Integer> ids = new HashSet<>();
        for (int i = 0; i < items.size(); i++) {
            Model item = items.get(i);
            if (itemIds.contains(item.getId())) ids.add(i);
            // Stops once every id is matched; ids of rows not visible force a full scan.
            if (ids.size() == itemIds.size()) break;
        }
        return ids;
    }

    /**
     * filter() lowercases this text and checks whether the query is a substring of it.
     */
    protected abstract String getSearchText(Model model);

    public List<Model> getAllItems() {
        // Copies into a plain list, so the result does not change with later SortedList edits.
        List<Model> items = new ArrayList<>(this.items.size());
        for (int i = 0; i < this.items.size(); i++) {
            items.add(this.items.get(i));
        }
        return items;
    }

    /**
     * When this returns true, isSelectable decides which models may enter the list at all.
     */
    protected boolean isSelectionRestricted() {
        return false;
    }

    protected boolean isSelectable(Model model) {
        // Default accepts any non-null model.
        return model != null;
    }

    /**
     * Setzt den Listener für den Start der Selektion; bisher gesetzte Listener werden ersetzt.
     *
     * @param listener - Das Listener Objekt für den Start der Selektion
     */
    public void setOnItemSelectionStartedListener(OnItemSelectionStartedListener listener) {
        selectionStartedListeners = new ArrayList<>(1);
        if (listener != null) selectionStartedListeners.add(listener);
    }

    /**
     * Setzt den Listener für das Aufheben der Selektion; bisher gesetzte Listener werden ersetzt.
     *
     * @param listener - Das Listener Objekt für das Aufheben der Selektion
     */
    public void setOnItemSelectionClearedListener(OnItemSelectionClearedListener listener) {
        selectionClearedListeners = new ArrayList<>(1);
        if (listener != null) selectionClearedListeners.add(listener);
    }

    /**
     * Derselbe {@link OnItemSelectionStartedListener} kann mehrfach hinzugefügt werden.
     *
     * @param listener - Das Listener Objekt für den Start der Selektion
     */
    public void addOnItemSelectionStartedListener(OnItemSelectionStartedListener listener) {
        if (listener != null) selectionStartedListeners.add(listener);
    }

    public boolean toggleSelection(Model item) {
        return toggleSelection(item.getId());
    }

    /**
     * Returns the new state: true after a select call, false after a deselect.
     */
    public boolean toggleSelection(long itemId) {
        if (isSelected(itemId)) {
            deselect(itemId);
            return false;
        } else {
            select(itemId);
            return true;
        }
    }

    /**
     * Setzt die maximale Anzahl an Items, welche selektiert werden dürfen (-1 für unbegrenzt).
     *
     * @param maxSelection - Maximale Anzahl der selektierten Items
     */
    public void setMaxSelection(int maxSelection) {
        this.maxSelection = maxSelection;
    }

    public void select(Model item) {
        select(item.getId());
    }

    public void select(long itemId) {
        // add returns false for an id that is already selected, which makes the call do nothing.
        if (selectedIds.add(itemId)) {
            // With a limit, the smallest id other than the new one, not the oldest selection, is
            // dropped. For example, with maxSelection 2 and ids {5, 9}, selecting 3 gives {3, 9}.
            // A maxSelection of 0 rejects every new id without notifying anyone.
            if (maxSelection != -1 && selectedIds.size() > maxSelection) {
                Long dropped = selectedIds.first() == itemId ? selectedIds.higher(itemId) : selectedIds.first();
                if (dropped == null) {
                    selectedIds.remove(itemId);
                    return;
                }
                // The dropped id's row and listeners are notified before the new selection is
                // announced.
                deselect(dropped);
            }

            // Looked up by id with a linear scan, since only the id is known here.
            updateSelection(itemId, true);
        }
    }

    public void deselect(Model item) {
        // Finds the row with indexOf on the model rather than scanning ids.
        if (selectedIds.remove(item.getId())) {
            updateSelection(item, false);
        }
    }

    public void deselect(long itemId) {
        if (selectedIds.remove(itemId)) {
            updateSelection(itemId, false);
        }
    }

    public void clearSelection() {
        // With nothing selected, no listeners are called.
        if (selectedIds.size() <= 0) return;

        // The set is swapped out before the rows are touched, so binding during
        // notifyItemChanged() already sees no selection.
        TreeSet<Long> oldIds = selectedIds;
        selectedIds = new TreeSet<>();

        // Only ids with visible rows produce positions to refresh.
        Collection<Integer> positions = getPositionsByIds(oldIds);
        for (int position : positions) {
            notifyItemChanged(position);
        }
        // Called once for the whole clear; the per-item selected and unselected listeners are not
        // called.
        notifySelectionCleared();
    }

    public TreeSet<Long> getSelectedIds() {
        // Returns the live set. clearSelection replaces it, so a reference held from before keeps
        // the old ids.
        return selectedIds;
    }

    public boolean isSelected(long itemId) {
        return selectedIds.contains(itemId);
    }

    public boolean isSelected(Model item) {
        return selectedIds.contains(item.getId());
    }

    private void updateSelection(Model item, boolean selected) {
        int position = getPosition(item);
        applySelection(item.getId(), selected, position);
    }

    private void updateSelection(long itemId, boolean selected) {
        int position = getPositionById(itemId);
        applySelection(itemId, selected, position);
    }

    private void applySelection(long itemId, boolean selected, int position) {
        // A negative position (row not visible) skips the row refresh and the per-item listeners,
        // but the boundary check below still runs.
        if (position >= 0) {
            notifyItemChanged(position);
            notifySelectionChanged(itemId, position, selected);
            if (selected) {
                notifySelected(itemId, position);
            } else {
                notifyUnselected(itemId, position);
            }
        }
        notifySelectionBoundaries();
    }

    private void notifySelectionBoundaries() {
        int size = selectedIds.size();

        // Started fires whenever the count lands on 1, also when going from 2 selections to 1.
        // With maxSelection 1, selecting a second id fires it twice: once when the old id is
        // dropped and once for the new one.
        if (size == 0) {
            notifySelectionCleared();
        }
        if (size == 1) {
            notifySelectionStarted();
        }
    }

    private void notifySelectionChanged(long itemId, int position, boolean selected) {
        for (OnItemSelectionChangedListener listener : selectionChangedListeners)
            listener.onItemSelectionChanged(itemId, position, selected);
    }

    private void notifySelected(long itemId, int position) {
        for (OnItemSelectedListener listener : selectedListeners) {
            listener.onItemSelected(itemId, position);
        }
    }

    private void notifyUnselected(long itemId, int position) {
        for (OnItemUnselectedListener listener : unselectedListeners) {
            listener.onItemUnselected(itemId, position);
        }
    }

    private void notifySelectionCleared() {
        for (OnItemSelectionClearedListener listener : selectionClearedListeners)
            listener.onSelectionCleared();
    }

    private void notifySelectionStarted() {
        for (OnItemSelectionStartedListener listener : selectionStartedListeners)
            listener.onSelectionStarted();
    }

    public void setOnItemUnselectedListener(OnItemUnselectedListener listener) {
        unselectedListeners = new ArrayList<>(1);
        if (listener != null) unselectedListeners.add(listener);
    }

    public void setOnItemSelectionChangedListener(OnItemSelectionChangedListener listener) {
        selectionChangedListeners = new ArrayList<>(1);
        if (listener != null) selectionChangedListeners.add(listener);
    }

    public boolean filter(String text) {
        String s = text.trim();
        // An empty query when no filter is active does nothing and returns false.
        if (s.isEmpty() && filtering) {
            // filtering must be false before updateData runs, otherwise updateData would only
            // reassign the hidden list and the rows would stay filtered.
            filtering = false;
            updateData(unfilteredItems);
            unfilteredItems = null;
        } else if (!s.isEmpty()) {
            if (!filtering) {
                // The first non-empty query snapshots the visible rows; later queries search that
                // snapshot, so widening a query brings rows back.
                unfilteredItems = getAllItems();
                filtering = true;
            }
            // Both sides are lowercased with the default locale, giving case-insensitive substring
            // matching.
            String filter = s.toLowerCase();
            List<Model> filteredItems = new ArrayList<>();
            for (Model model : unfilteredItems) {
                String searchText = getSearchText(model).toLowerCase();
                if (searchText.contains(filter)) {
                    filteredItems.add(model);
                }
            }
            // inFilter true makes updateData replace the visible rows while filtering.
            updateData(filteredItems, true);
        }
        // True while a non-empty query is active.
        return filtering;
    }

    public boolean isFiltering() {
        return filtering;
    }

    public boolean isEmpty2() {
        // While filtering, emptiness is judged by the full hidden list, so a query matching
        // nothing does not count as empty.
        return (!filtering && (items == null || items.size() == 0)) || (filtering && unfilteredItems.isEmpty());
    }

    public interface OnItemSelectionClearedListener {
        void onSelectionCleared();
    }

    public interface OnItemSelectionStartedListener {
        void onSelectionStarted();
    }

    public interface OnItemUpdatedListener {
        void onItemsUpdated();
    }

    public interface OnItemSelectedListener {
        void onItemSelected(long id, int position);
    }

    public interface OnItemUnselectedListener {
        void onItemUnselected(long id, int position);
    }

    public interface OnItemSelectionChangedListener {
        void onItemSelectionChanged(long id, int position, boolean selected);
    }
}
