/*
 * Parses one entry of a company's maps array: id, server address, protocol, added timestamp and a
 * list of CompanyStyle entries. The field initialisers apply when the JSON object is null, which
 * gives an instance with empty strings, an empty style list and 0 for id and added. Bad style
 * entries are skipped one at a time, so the rest of the list survives.
 */
package de.weldetia.stashcat_api.model.company;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Diese Klasse steht für einen konkreten Server der Company
 */
public class CompanyServer {
    private long id;
    private String server = "";
    private String protocol = "";
    private long added;
    private List<CompanyStyle> styles = new ArrayList<>();

    CompanyServer(JSONObject companyServer) {
        if (companyServer == null) {
            return;
        }
        // optInt falls back to -1 for a missing id, and the value is widened into the long field.
        this.id = companyServer.optInt("id", -1);
        this.server = companyServer.optString("server", "");
        this.protocol = companyServer.optString("protocol", "");
        this.added = companyServer.optLong("added", -1L);

        JSONArray styleArray = null;
        try {
            // getJSONArray throws when "styles" is missing or not an array; the trace is printed,
            // styleArray stays null and parseStyles returns an empty list.
            styleArray = companyServer.getJSONArray("styles");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.styles = parseStyles(styleArray);
    }

    private List<CompanyStyle> parseStyles(JSONArray styles) {
        // the styles array is null when it could not be read
        if (styles == null) {
            return new ArrayList<>();
        }
        List<CompanyStyle> result = new ArrayList<>(styles.length());
        for (int i = 0; i < styles.length(); i++) {

            // The try sits inside the loop, so [{...}, 5, {...}] skips the 5 and keeps two styles.
            try {
                final JSONObject style = styles.getJSONObject(i);
                result.add(new CompanyStyle(style));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Die Adresse des Servers
     */
    public String getServer() {
        return server;
    }

    /**
     * Welches Protokoll der Server unterstützt
     */
    public String getProtocol() {
        return protocol;
    }

    public List<CompanyStyle> getStyles() {
        return styles;
    }
}
