package de.weldetia.stashcat_api.model.company;

import org.json.JSONObject;

/**
 * Diese Klasse repräsentiert die Custom Styles der Seite
 */
public class CompanyStyle {
    private String path = "";
    private String name = "";

    /**
     * A null object leaves both name and path as empty strings; absent keys also default to "".
     */
    CompanyStyle(JSONObject style) {
        if (style == null) {
            return;
        }
        this.name = style.optString("name", "");
        this.path = style.optString("path", "");
    }

    /**
     * Der Pfad des Styles
     */
    public String getPath() {
        return path;
    }

    /**
     * Der Name des Styles
     */
    public String getName() {
        return name;
    }
}
