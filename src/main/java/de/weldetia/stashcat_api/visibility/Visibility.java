package de.weldetia.stashcat_api.visibility;

import java.util.HashMap;
import java.util.Map;

/**
 * Das Enum beschreibt die Art und Weise zur Filterung der Chats.
 */

public enum Visibility {

    /**
     * Privater Chat
     * Private chat
     */
    PRIVATE("private"),

    /**
     * Öffentlicher Chat
     * Public chat
     */
    PUBLIC("public"),

    /**
     * Alle Chats
     * All chats
     */
    ALL("all");



    private String text;
    /**
     * Lookup from wire text to constant, filled once in the static block after all constants
     * exist.
     */
    private static final Map<String, Visibility> map = new HashMap<>();
    static {
        for (Visibility visibility : Visibility.values()) {
            map.put(visibility.getText(), visibility);
        }
    }
    Visibility(String text) {
        this.text = text;
    }

    /**
     * Liefert den zurückzugebenden Text des Enum
     *
     * @return Text des Enum
     */
    public String getText() {
        return text;
    }

    /**
     * Gibt den Enumwert anhand des Textes zurueck
     *
     * @param key Text
     * @return Enum
     */
    public static Visibility findByKey(String key) {
        // Returns null for an unknown or null key, not a default value.
        return map.get(key);
    }

}
