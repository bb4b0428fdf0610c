package de.weldetia.stashcat_api.params.auth;

import java.util.Map;

/**
 * Credential sign-in; inherits device id, app name, flags and optional domain from BaseAuthParams.
 */
public class LoginParams extends BaseAuthParams {
    /**
     * E-Mail-Adresse
     * Email address
     */
    private final String email;
    /**
     * Passwort
     * Password
     */
    private final String password;

    /**
     * Parameterconstructor der Klasse
     * Parameter constructor of the class
     *
     * @param email                 E-Mail-Adresse
     *                              Email address
     * @param password              Passwort
     *                              Password
     * @param encrypted             Flag: verschlüsselt
     *                              Flag: encrypted
     * @param keyTransferSupported  Gibt an, ob dieser Client das Übertragen / Holen des EncryptedPrivateKey unterstützt.
     *                              Specifies whether this client supports the transfer / retrieval of the EncryptedPrivateKey.
     * @param domain Benutzerdomain
     *               User Domain
     */
    public LoginParams(String email, String password, boolean encrypted, boolean keyTransferSupported, String domain) {
        // Domain must not be null, since BaseAuthParams calls isEmpty on it when building params.
        super(encrypted, keyTransferSupported, domain);
        this.email = email;
        this.password = password;
    }

    @Override
    public Map<String, String> toParams() {
        Map<String, String> params = super.toParams();
        // Put after the base entries; password and email are sent as given without checks.
        params.put("password", this.password);
        params.put("email", this.email);
        return params;
    }
}
