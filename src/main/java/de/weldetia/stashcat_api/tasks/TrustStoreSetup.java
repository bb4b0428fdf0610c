/*
 * Builds a TLS SSLContext that trusts the given domain certificates and keeps it in a static
 * field. Certificates are placed in a fresh in-memory key store; with onlyCustomCerts the
 * platform's default trust manager algorithm uses just that store, otherwise a
 * CombinedTrustManager is built around it.
 */
package de.weldetia.stashcat_api.tasks;

import de.weldetia.stashcat_api.endpoints.ssl.CombinedTrustManager;
import de.weldetia.stashcat_api.model.auth.DomainCertificate;
import de.jalvirio.stashcat.stashlog.StashLogger;

import java.security.KeyStore;
import java.util.ArrayList;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public abstract class TrustStoreSetup {

    private static String logTag = "TrustedStoreFactory";
    private static SSLContext  sslContext;

    public static void initSslContext(ArrayList<DomainCertificate> domainCertificates, boolean onlyCustomCerts) {
        try {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty key store instead of reading one from a stream.
            keyStore.load(null, null);
            for (int i = 0; i < domainCertificates.size(); ++i) {
                DomainCertificate cert = domainCertificates.get(i);
                java.security.cert.Certificate ca = cert.getCertificate();
                if (ca != null) {
                    // The alias comes from the certificate id, so two certificates with the same
                    // id leave only the later one in the store.
                    keyStore.setCertificateEntry("ca" + cert.getId(), ca);
                }
            }

            TrustManager[] managers;

            // In this branch only the certificates from the list are trusted by the
            // default-algorithm trust managers.
            if(onlyCustomCerts) {
                TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                trustManagerFactory.init(keyStore);
                managers = trustManagerFactory.getTrustManagers();
            }else{
                managers = new TrustManager[] { new CombinedTrustManager(keyStore) };
            }

            SSLContext sslContext = SSLContext.getInstance("TLS");

            sslContext.init(null, managers, null);
            // The new context replaces the static one only after init succeeds; any earlier
            // exception, including a null list, is just logged and leaves the previous context in
            // place.
            TrustStoreSetup.sslContext = sslContext;
        } catch (Exception e) {
            StashLogger.error(logTag, "initTrustedSSLContext: ", e);
        }
    }
}
