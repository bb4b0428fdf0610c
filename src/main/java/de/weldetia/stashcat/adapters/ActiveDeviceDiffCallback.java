package de.weldetia.stashcat.adapters;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedListAdapterCallback;

import de.weldetia.stashcat_api.model.account.ActiveDevice;

/** Sortier-Callback für die Liste der aktiven Geräte */
class ActiveDeviceDiffCallback extends SortedListAdapterCallback<ActiveDevice> {

    /** Instanz von ActiveDeviceAdapter */
    final ActiveDeviceAdapter owner;

    /** Konstruktor
     * @param owner Instanz von ActiveDeviceAdapter
     * @param adapter RecyclerView.Adapter */
    ActiveDeviceDiffCallback(ActiveDeviceAdapter owner, RecyclerView.Adapter adapter) {
        super(adapter);
        this.owner = owner;
    }

    /** Items für die Sortierung vergleichen (umgekehrte Reihenfolge)
     * @param o1 Item nummer 1
     * @param o2 Item nummer 2
     * @return Vergleichsergebnis */
    @Override
    public int compare(ActiveDevice o1, ActiveDevice o2) {
        // Arguments are swapped, which reverses the natural order of ActiveDevice in the list.
        return o2.compareTo(o1);
    }

    /** Inhalte vergleichen
     * @param friends Item 1
     * @param friend Item 2
     * @return true, wenn sich der Inhalt nicht geändert hat */
    @Override
    public boolean areContentsTheSame(ActiveDevice friends, ActiveDevice friend) {
        // SortedList redraws a row only when isChanged reports a difference.
        return !friends.isChanged(friend);
    }

    /** Items vergleichen
     * @param friends Item
     * @param registrationToken Item
     * @return true, wenn es dasselbe Item ist */
    @Override
    public boolean areItemsTheSame(ActiveDevice friends, ActiveDevice registrationToken) {
        // Identity is decided by equals, so equals must stay consistent with compare or SortedList
        // may keep duplicates.
        return friends.equals(registrationToken);
    }
}
