/*
 * Maps the two key kinds to localized text and back. The text comes from App.getAppContext() when
 * the enum loads, so the context must exist by then, and findByKey returns null for unknown text.
 */
package de.weldetia.stashcat.model.settings;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.globals.App;

import java.util.HashMap;
import java.util.Map;

public enum KeyType {
    PUBLIC_KEY(App.getAppContext().getString(R.string.public_key)),
    PRIVATE_KEY(App.getAppContext().getString(R.string.private_key));

    private static final Map<String, KeyType> map = new HashMap<>();

    static {
        for (KeyType keyType : KeyType.values()) {
            map.put(keyType.getText(), keyType);
        }
    }

    private String keyType;

    KeyType(String s) {
        keyType = s;
    }

    public String getText() {
        return keyType;
    }

    public static KeyType findByKey(String key) {
        return map.get(key);
    }
}
