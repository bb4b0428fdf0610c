package de.weldetia.stashcat_api.certificates;

import de.weldetia.stashcat_api.ApiConfig;
import de.weldetia.stashcat_api.model.auth.DomainCertificate;
import de.jalvirio.stashcat.stashlog.StashLogger;

import g.H;
import g.h_2;

import i.c.a_2;
import i.c.d_2;

import java.util.ArrayList;

/**
 * Holds the pinned domain certificates and rebuilds both HTTP clients whenever they change.
 */
public abstract class CertificateUtils {
    private static ArrayList<DomainCertificate> trustedDomains = new ArrayList<>();

    public static boolean updateTrustedDomains(a_2 domains, String subjectAlternativeName) {
        final ArrayList<DomainCertificate> tempDomains = parseTrustedDomains(domains);

        // An empty parse result keeps the previously stored domains rather than clearing them.
        if (tempDomains.size() > 0) {
            trustedDomains = tempDomains;
        }

        // Applies the freshly parsed list, not the stored one, so an empty input still returns
        // false.
        return applyTrustedDomains(tempDomains, subjectAlternativeName);
    }

    public static ArrayList<DomainCertificate> parseTrustedDomains(a_2 domains) {
        // Null entries are skipped, so the result can be shorter than the input array.
        final ArrayList<DomainCertificate> tempDomains = new ArrayList<>(domains.b());

        for (int i = 0; i < domains.b(); i++) {
            d_2 domainJson = domains.g(i);
            if (domainJson != null) {
                tempDomains.add(new DomainCertificate(domainJson));
            }
        }

        return tempDomains;
    }

    public static boolean applyTrustedDomains(ArrayList<DomainCertificate> tempDomains, String subjectAlternativeName) {
        if (tempDomains.size() > 0) {
            final h_2.Builder builder = new h_2.Builder();

            for (DomainCertificate domain : tempDomains) {
                builder.a(domain.getDomain(), h_2.a(domain.getCertificate()));
            }

            // Both clients are rebuilt from their current configuration so their other settings
            // carry over.
            final H.Builder apiClientBuilder = ApiConfig.getApiClient().B();
            apiClientBuilder.a(builder.a());
            final H.Builder pushClientBuilder = ApiConfig.getPushClient().B();
            pushClientBuilder.a(builder.a());

            // Installing the API client also refreshes any open socket through ApiConfig.
            ApiConfig.setApiClient(apiClientBuilder.a());
            ApiConfig.setPushClient(pushClientBuilder.a());
            return true;
        } else {
            // With no entries, neither client is replaced and the existing pins stay active.
            StashLogger.warn("CertificateUtils", "applyTrustedDomains: keystore is empty");
            return false;
        }
    }

    public static ArrayList<DomainCertificate> getTrustedDomains() {
        return trustedDomains;
    }

    public static void setTrustedDomains(ArrayList<DomainCertificate> trustedDomains) {
        CertificateUtils.trustedDomains = trustedDomains;
    }
}
