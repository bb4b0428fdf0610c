/*
 * Marker interface with no methods; only the type itself is carried.
 */
package de.weldetia.stashcat.callbacks;

public interface BackPressListener
{
}
