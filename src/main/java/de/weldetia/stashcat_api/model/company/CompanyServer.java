package de.weldetia.stashcat_api.model.company;

import i.c.a_2;
import i.c.b_2;
import i.c.d_2;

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

    /**
     * A null object leaves defaults: id 0, empty strings, added 0 and an empty style list.
     */
    CompanyServer(d_2 companyServer) {
        if (companyServer == null) {
            return;
        }
        this.id = companyServer.a("id", -1);
        this.server = companyServer.a("server", "");
        this.protocol = companyServer.a("protocol", "");
        this.added = companyServer.a("added", -1L);

        a_2 styleArray = null;
        try {
            // When "styles" is missing or not an array, styleArray stays null and an empty list
            // results.
            styleArray = companyServer.g("styles");
        } catch (b_2 e) {
            e.printStackTrace();
        }

        this.styles = parseStyles(styleArray);
    }

    private List<CompanyStyle> parseStyles(a_2 styles) {
        // the styles array is null when it could not be read
        if (styles == null) {
            return new ArrayList<>();
        }
        List<CompanyStyle> result = new ArrayList<>(styles.b());
        for (int i = 0; i < styles.b(); i++) {

            // An unreadable entry is skipped, so the result may hold fewer styles than the array
            // has.
            try {
                final d_2 style = styles.c(i);
                result.add(new CompanyStyle(style));
            } catch (b_2 e) {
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
