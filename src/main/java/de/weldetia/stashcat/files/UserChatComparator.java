package de.weldetia.stashcat.files;

import androidx.annotation.NonNull;

import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.model.settings.NameSortType;
import de.weldetia.stashcat.model.settings.SortOrder;
import de.weldetia.stashcat.settings2.UiSettings2;
import de.weldetia.stashcat_api.model.base.BaseChat;
import de.weldetia.stashcat_api.model.user.User;

/**
 * Comparatoren für UserChats und Konservationen
 *
 */
public abstract class UserChatComparator {

    /**
     * If the names are equal ignoring case, users with different ids are ordered by ascending id,
     * whatever the sort order. This keeps distinct users from comparing as 0, so sorted sets do
     * not drop them as duplicates. A missing name part adds "null" to the display string.
     */
    public static int compareUsers(User lhs, User rhs, NameSortType nameType, SortOrder order) {
        String lhDisplay, rhDisplay;

        if (nameType == NameSortType.LAST_NAME) {
            lhDisplay = lhs.getLastName() + " " + lhs.getFirstName();
            rhDisplay = rhs.getLastName() + " " + rhs.getFirstName();
        } else {
            lhDisplay = lhs.getFirstName() + " " + lhs.getLastName();
            rhDisplay = rhs.getFirstName() + " " + rhs.getLastName();
        }

        int result;
        // side note: string.compareTo returns negative number if the lhs is "smaller", 0 if equal, and positive number if rhs is "smaller"
        // for asc./up: smaller -> bigger
        // for dsc./down: bigger -> smaller

        if (order == SortOrder.DOWN) {
            // DOWN swaps the operands to reverse the order instead of negating the result.
            result = rhDisplay.compareToIgnoreCase(lhDisplay);
        } else {
            result = lhDisplay.compareToIgnoreCase(rhDisplay);
        }
        if (result == 0 && lhs.getId() != rhs.getId()) {
            if (lhs.getId() > rhs.getId()) {
                result = 1;
            } else
                result = -1;
        }

        return result;
    }

    /**
     * Reads the sort type and order from the current UI settings on every call. A sort that runs
     * while the settings change could become inconsistent.
     */
    public static int compareUsers(User lhs, User rhs) {
        UiSettings2 uiSettings2 = App.getAppComponent().getUiSettings();

        return compareUsers(lhs, rhs, uiSettings2.getSortNameType(), uiSettings2.getSortNameOrder());
    }

    public static int compareChats(@NonNull BaseChat lhs, @NonNull BaseChat rhs) {
        return compareChats(lhs, rhs, SortOrder.UP);
    }

    /**
     * Favorites always come first in both directions. Only the case-insensitive name is compared
     * after that, so two chats with the same name compare as 0 even if they are different chats.
     */
    public static int compareChats(@NonNull BaseChat lhs, @NonNull BaseChat rhs, SortOrder order) {
        if (lhs.isFavorite() != rhs.isFavorite()) {
            return lhs.isFavorite() ? -1 : 1;
        } else {
            switch (order) {
                // side note: string.compareTo returns negative number if the lhs is "smaller", 0 if equal, and positive number if rhs is "smaller"
                // for asc./up: smaller -> bigger
                // for dsc./down: bigger -> smaller
                default:
                // A null order throws before reaching default. Other unknown values sort
                // ascending.
                case UP:
                    return lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase());
                case DOWN:
                    return rhs.getName().toLowerCase().compareTo(lhs.getName().toLowerCase());
            }
        }

    }
}
