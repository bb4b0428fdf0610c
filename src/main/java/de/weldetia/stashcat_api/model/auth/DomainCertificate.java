package de.weldetia.stashcat_api.model.auth;

import de.weldetia.stashcat_api.certificates.CryptoUtils;

import i.c.b_2;
import i.c.d_2;

import java.security.cert.Certificate;

/**
 * Server-provided certificate for a domain. The certificate is parsed from PEM text once, at
 * construction time.
 */
public class DomainCertificate {

    long id;
    String domain;
    String certificateText;

    Certificate certificate;

    long added;
    long change;
    long expiry;

    public DomainCertificate(d_2 json) {
        id = json.s("id");
        domain = json.t("domain");
        certificateText = json.t("certificate");

        // Empty text leaves the certificate null, and TrustStoreSetup then skips the entry.
        if(!certificateText.isEmpty()) {
            certificate = CryptoUtils.importCertificateFromPem(certificateText);
        }


        added = json.s("added");
        change = json.s("change");
        expiry = json.s("expiry");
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
     * Returns null if a b_2 exception is thrown during writing. The original PEM text is written,
     * not the parsed certificate.
     */
    public d_2 toJson() {
        final d_2 result = new d_2();
        try {
            result.b("id", id);
            result.a("domain", (Object) domain);
            result.a("certificate", (Object) certificateText);
            result.b("added",   added);
            result.b("change",  change);
            result.b("expiry",  expiry);
        }catch (b_2 e) {
            return null;
        }
        return result;
    }
}
