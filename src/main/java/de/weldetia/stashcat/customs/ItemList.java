package de.weldetia.stashcat.customs;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Ordered list of the rows of a sectioned list (headers, placeholders and items mixed).
 */
public class ItemList<T> {

    /**
     * Indexes are row positions; insert shifts the later rows by one and insertAll by the
     * collection's size. An index out of range throws.
     */
    private final ArrayList<T> items = new ArrayList<>();

    public T get(int index) {
        return items.get(index);
    }

    public int size() {
        return items.size();
    }

    public void insert(int index, T item) {
        items.add(index, item);
    }

    public void insertAll(int index, Collection<? extends T> newItems) {
        items.addAll(index, newItems);
    }

    public void add(T item) {
        items.add(item);
    }

    public void addAll(Collection<? extends T> newItems) {
        items.addAll(newItems);
    }
}
