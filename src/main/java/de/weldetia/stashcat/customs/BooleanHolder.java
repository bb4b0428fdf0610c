package de.weldetia.stashcat.customs;

/**
 * A boolean that can be shared and changed by several owners, e.g. the selection mode of a file
 * list that all its rows read.
 */
public class BooleanHolder {

    /**
     * Every owner of this instance reads the value that was last set through it.
     */
    private boolean value;

    public BooleanHolder(boolean value) {
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }

    /**
     * The value read as the public (shared) state of a file row.
     */
    public boolean isPublic() {
        return value;
    }
}
