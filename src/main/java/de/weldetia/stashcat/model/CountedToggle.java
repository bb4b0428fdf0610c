/*
 * Holds a changeable label, an on/off flag and an integer count. The constructor passes all three
 * values through the setters, so each field starts exactly as given.
 */
package de.weldetia.stashcat.model;

import androidx.annotation.NonNull;

public class CountedToggle {

    private String label;
    private boolean enabled;
    private int count;

    /**
     * Only the NonNull annotation guards the label; setLabel itself stores any value, null
     * included.
     */
    public CountedToggle(@NonNull String label, boolean enabled, int count) {
        setLabel(label);
        setEnabled(enabled);
        setCount(count);
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
