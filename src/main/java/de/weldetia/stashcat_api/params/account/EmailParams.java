package de.weldetia.stashcat_api.params.account;

import de.weldetia.stashcat_api.params.RequestParams;

import java.util.Map;

/**
 * Die Klasse beschreibt Parameter mit einer E-Mail-Adresse
 *
 */
public class EmailParams extends RequestParams {
    /**
     * E-Mail-Adresse
     * E-mail address
     */
    private String email;

    /**
     * Der Konstruktor zum Setzen der E-Mail-Adresse
     * Constructor for setting the email address
     *
     * @param email E-Mail-Adresse
     *              E-mail address
     */
    public EmailParams(String email) {
        // Sent as-is under "email"; no format check is made here.
        this.email = email;
    }

    @Override
    public Map<String, String> toParams() {
        Map<String, String> params = super.toParams();
        params.put("email", this.email);
        return params;
    }
}
