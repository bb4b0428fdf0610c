package de.weldetia.stashcat_api.params.auth;

import java.util.Map;

/**
 * Guest sign-in with no domain; unlike other auth params it also sends the client key.
 */
public class GuestAuthParams extends BaseAuthParams {

    /**
     * Der Konstruktor zum Anmelden eines Gastes.
     * Constructor for a sign-in as a guest.
     *
     * @param encrypted             Flag: verschlüsselt
     *                              Flag: encrypted
     * @param keyTransferSupported  Gibt an, ob dieser Client das Übertragen / Holen des EncryptedPrivateKey unterstützt.
     *                              Specifies whether this client supports the transfer / retrieval of the EncryptedPrivateKey.
     */
    public GuestAuthParams(boolean encrypted, boolean keyTransferSupported) {
        // Empty domain so BaseAuthParams never adds a "domain" entry.
        super(encrypted, keyTransferSupported, "");
    }

    @Override
    public Map<String, String> toParams() {
        return super.toParams();
    }

    @Override
    public boolean needsClientKey() {
        // Overrides BaseAuthParams so the guest request carries "client_key" in addition to the
        // device id.
        return true;
    }
}
