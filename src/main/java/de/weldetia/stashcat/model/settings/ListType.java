package de.weldetia.stashcat.model.settings;

/**
 * Which kind of items a main list adapter shows.
 */
public enum ListType {
    /**
     * Two kinds only; code switching on ListType handles these two cases.
     */
    USER, GROUP
}
