package de.weldetia.stashcat_api.params.auth;

import de.weldetia.stashcat_api.params.RequestParams;

import java.util.Map;

/**
 * Parametern mit nur einer E-Mail-Adresse.
 */
public class EmailOnlyParams extends RequestParams {

    /**
     * Die dem Benutzer zugeordnete E-Mail-Adresse.
     * The Email address assigned to the user.
     */
    private String email;

    /**
     * Der Konstruktor der Parameter mit einer E-Mail-Adresse.
     * Constructor for the parameters with an Email address.
     *
     * @param email Die dem Benutzer zugeordnete E-Mail-Adresse.
     *              The Email address assigned to the user.
     */
    public EmailOnlyParams(String email) {
        this.email = email;
    }

    /**
     * The map holds only "email", since both client key and device id are off for this class.
     */
    @Override
    public Map<String, String> toParams() {
        Map<String, String> params = super.toParams();
        params.put("email", email);
        return params;
    }

    @Override
    public boolean needsClientKey() {
        return false;
    }
}
