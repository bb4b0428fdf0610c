package de.weldetia.stashcat.adapters;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedListAdapterCallback;

import de.weldetia.stashcat_api.model.user.RegistrationToken;

/** Sortier-Callback für die Liste der aktiven Registrierungstoken */
class RegistrationTokenDiffCallback extends SortedListAdapterCallback<RegistrationToken> {

    /** Instanz von RegistrationTokenAdapter */
    final RegistrationTokenAdapter owner;

    /** Konstruktor
     * @param owner Instanz von RegistrationTokenAdapter
     * @param adapter RecyclerView.Adapter */
    RegistrationTokenDiffCallback(RegistrationTokenAdapter owner, RecyclerView.Adapter adapter) {
        super(adapter);
        this.owner = owner;
    }

    /** Items für die Sortierung vergleichen
     * @param o1 Item nummer 1
     * @param o2 Item nummer 2
     * @return Vergleichsergebnis */
    @Override
    public int compare(RegistrationToken o1, RegistrationToken o2) {
        // Natural order of RegistrationToken, ascending.
        return o1.compareTo(o2);
    }

    /** Inhalte vergleichen
     * @param friends Item 1
     * @param friend Item 2
     * @return true, wenn sich der Inhalt nicht geändert hat */
    @Override
    public boolean areContentsTheSame(RegistrationToken friends, RegistrationToken friend) {
        // Returning false here makes SortedList rebind the row.
        return !friends.isChanged(friend);
    }

    /** Items vergleichen
     * @param registrationToken Item
     * @param friend Item
     * @return true, wenn es dasselbe Item ist */
    @Override
    public boolean areItemsTheSame(RegistrationToken registrationToken, RegistrationToken friend) {
        // Identity is equals, which SortedList uses to replace an entry instead of adding a second
        // one.
        return registrationToken.equals(friend);
    }
}
