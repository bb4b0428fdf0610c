/*
 * Base adapter with a list of positions; isPositionSelected checks that list for the given
 * position plus one.
 */
package de.weldetia.stashcat.adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public abstract class SelectionAwareAdapter extends RecyclerView.Adapter {

    protected ArrayList<Integer> positions = new ArrayList<>();

    public boolean isPositionSelected(int position) {
        return positions.contains(position + 1);
    }

}
