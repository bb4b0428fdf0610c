package de.weldetia.stashcat.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.viewholders.timer.TimerViewHolder;
import de.weldetia.stashcat.model.CountedToggle;

import java.util.List;

/** Adapter für die Auswahl der automatischen Sperrzeit. */
public class AutoLockAdapter extends RecyclerView.Adapter<TimerViewHolder> {

    /** Die auswählbaren Sperrzeiten */
    List<CountedToggle> items;

    /** Aktive auswahl Position */
    int selectedPosition;

    /** Konstruktor
     * @param items Die auswählbaren Sperrzeiten */
    public AutoLockAdapter(List<CountedToggle> items) {
        this.items = items;
    }

    /** RecyclerView.ViewHolder
     * @return TimerViewHolder */
    @NonNull
    @Override
    public TimerViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new TimerViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_auto_lock_timer, viewGroup, false));
    }

    /** RecyclerView
     * @param timerViewHolder
     * @param i Item Position */
    @Override
    public void onBindViewHolder(@NonNull TimerViewHolder timerViewHolder, int i) {
        CountedToggle currentItem = items.get(i);
        timerViewHolder.getTimeText().setText(currentItem.getLabel());

        if (currentItem.isEnabled()) {
            timerViewHolder.getCheckedIcon().setVisibility(View.VISIBLE);
            // The selected position comes from binding, so it is only correct after the enabled
            // row has been bound at least once.
            selectedPosition = timerViewHolder.getAdapterPosition();
        } else {
            timerViewHolder.getCheckedIcon().setVisibility(View.INVISIBLE);
        }

        // A new listener is created for each bind with the bind position fixed inside it.
        timerViewHolder.getTimerContainer().setOnClickListener(createClickListener(i));
    }

    /** ClickListener erstellen
     * @param i Position
     * @return Clicklistener für diesen Adapter */
    private View.OnClickListener createClickListener(int i) {
        return new AutoLockClickListener(this, i);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
