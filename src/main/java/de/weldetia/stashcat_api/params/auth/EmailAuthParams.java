package de.weldetia.stashcat_api.params.auth;

import java.util.Map;

/**
 * Parametern zum Ermitteln der möglichen Authentifizierungsmethoden für die übergebene E-Mail-Adresse.
 */
public class EmailAuthParams extends BaseAuthParams {

    /**
     * Die dem Benutzer zugeordnete E-Mail-Adresse.
     * The Email address assigned to the user.
     */
    private final String email;

    /**
     * Der Konstruktor zur Ermittlung der möglichen Authentifizierungsmethoden für die übergebene E-Mail-Adresse.
     * Constructor for determining the possible authentication methods for the given Email address.
     *
     * @param email                 Die dem Benutzer zugeordnete E-Mail-Adresse.
     *                              The Email address assigned to the user.
     * @param encrypted             Flag: verschlüsselt
     *                              Flag: encrypted
     * @param keyTransferSupported  Gibt an, ob dieser Client das Übertragen / Holen des EncryptedPrivateKey unterstützt.
     *                              Specifies whether this client supports the transfer / retrieval of the EncryptedPrivateKey.
     * @param domain Benutzerdomain
     *               User Domain
     */
    public EmailAuthParams(String email, boolean encrypted, boolean keyTransferSupported, String domain) {
        // Domain must be non-null; empty means no "domain" parameter is sent.
        super(encrypted, keyTransferSupported, domain);
        this.email = email;
    }

    @Override
    public Map<String, String> toParams() {
        // Carries no client key, as inherited from BaseAuthParams, because it runs before sign-in.
        Map<String, String> params = super.toParams();
        // Only the email is added on top of the base auth fields; the server returns methods for
        // it.
        params.put("email", email);
        return params;
    }

}
