/*
 * Proxy modes whose only data is a localized label read from the app context when the enum is
 * first loaded. The same label is the lookup key and the toString() result.
 */
package de.weldetia.stashcat.model.settings;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.globals.App;

import java.util.HashMap;
import java.util.Map;

public enum ProxyType {
    NONE(App.getAppContext().getString(R.string.no_proxy)), AUTO(App.getAppContext().getString(R.string.proxy_auto_detect)), HTTP(App.getAppContext()
            .getString(R.string.proxy_http));
    /**
     * Keyed by the label as resolved at load time, so findByKey expects the displayed text, not
     * the constant name, and returns null for anything else.
     */
    private static final Map<String, ProxyType> map = new HashMap<>();
    private String type;

    static {
        for (ProxyType proxy : values()) {
            map.put(proxy.getText(), proxy);
        }
    }

    ProxyType(String type) {
        this.type = type;
    }

    public String getText() {
        return type;
    }

    public static ProxyType findByKey(String type) {
        return map.get(type);
    }

    @Override
    public String toString() {
        return type;
    }
}
