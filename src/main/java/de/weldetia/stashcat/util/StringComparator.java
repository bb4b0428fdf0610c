package de.weldetia.stashcat.util;

import java.util.Comparator;

/**
 * Orders names alphabetically without regard to case; a null name sorts before any other.
 */
public class StringComparator implements Comparator<String> {

    @Override
    public int compare(String first, String second) {
        if (first == null || second == null) {
            // Two nulls compare equal; e.g. compare(null, "a") is -1 and compare("a", null) is 1.
            return first == null ? (second == null ? 0 : -1) : 1;
        }
        return first.compareToIgnoreCase(second);
    }
}
