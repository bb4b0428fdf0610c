package de.weldetia.stashcat_api.params.auth;

import de.weldetia.stashcat_api.params.RequestParams;

import java.util.Map;

/**
 * Parametern mit E-Mail-Adresse und optionaler Domain.
 */
public class EmailDomainParams extends RequestParams {

    /**
     * Die dem Benutzer zugeordnete E-Mail-Adresse.
     * The Email address assigned to the user.
     */
    private final String email;

    /**
     * Name der Domain
     * Domain name
     */
    private final String domain;

    /**
     * Der Konstruktor der Parameter mit E-Mail-Adresse und Domain.
     * Constructor for the parameters with Email address and domain.
     *
     * @param email  Die dem Benutzer zugeordnete E-Mail-Adresse.
     *               The Email address assigned to the user.
     * @param domain Name der Domain
     *               Domain name
     */
    public EmailDomainParams(String email, String domain) {
        this.email = email;
        this.domain = domain;
    }

    @Override
    public Map<String, String> toParams() {
        Map<String, String> params = super.toParams();
        params.put("email", email);
        // Domain must be non-null; empty is left out rather than sent as an empty value.
        if (!domain.isEmpty()) { //Don't pass empty domains
            params.put("domain", domain);
        }
        return params;
    }

    /**
     * Sent before sign-in, so no client key; needsDeviceId follows this and is false too.
     */
    @Override
    public boolean needsClientKey() {
        return false;
    }
}
