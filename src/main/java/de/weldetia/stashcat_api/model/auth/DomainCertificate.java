/*
 * Holds a domain's trusted certificate as received in JSON, both as its PEM text and, where that
 * text is not empty, as a parsed Certificate. TrustStoreSetup loads the parsed certificates into a
 * key store under aliases built from the id.
 */
package de.weldetia.stashcat_api.model.auth;

import de.weldetia.stashcat_api.certificates.CryptoUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.cert.Certificate;

public class DomainCertificate {

    long id;
    String domain;
    String certificateText;

    Certificate certificate;

    long added;
    long change;
    long expiry;

    public DomainCertificate(JSONObject json) {
        id = json.optLong("id");
        domain = json.optString("domain");
        certificateText = json.optString("certificate");

        // Empty text leaves certificate null, and TrustStoreSetup skips entries whose certificate
        // is null.
        if(!certificateText.isEmpty()) {
            certificate = CryptoUtils.importCertificateFromPem(certificateText);
        }


        // These timestamps are stored as read, with no unit conversion, and toJson writes them
        // back unchanged.
        added = json.optLong("added");
        change = json.optLong("change");
        expiry = json.optLong("expiry");
    }

    public long getId() {
        return id;
    }

    public String getDomain() {
        return domain;
    }

    public Certificate getCertificate() {
        return certificate;
    }

    /**
     * Returns null if a JSONException exception is thrown during writing. The original PEM text is written,
     * not the parsed certificate.
     */
    public JSONObject toJson() {
        final JSONObject result = new JSONObject();
        try {
            result.put("id", id);
            result.put("domain", (Object) domain);
            result.put("certificate", (Object) certificateText);
            result.put("added",   added);
            result.put("change",  change);
            result.put("expiry",  expiry);
        }catch (JSONException e) {
            return null;
        }
        return result;
    }
}
