/*
 * Parses domain certificate entries from a JSON array and installs them as OkHttp certificate pins
 * on both the API and push clients held by ApiConfig. updateTrustedDomains parses the array, keeps
 * the result only if it is non-empty, then applies it. Applying rebuilds each client from its
 * current one, so its other settings are kept. Installing the API client also refreshes the live
 * socket. An empty list leaves both clients untouched and returns false.
 */
package de.weldetia.stashcat_api.certificates;

import de.weldetia.stashcat_api.ApiConfig;
import de.weldetia.stashcat_api.model.auth.DomainCertificate;
import de.jalvirio.stashcat.stashlog.StashLogger;

import okhttp3.OkHttpClient;
import okhttp3.CertificatePinner;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public abstract class CertificateUtils {
    /**
     * Replaced only by a non-empty parse result or by the setter.
     */
    private static ArrayList<DomainCertificate> trustedDomains = new ArrayList<>();

    public static boolean updateTrustedDomains(JSONArray domains, String subjectAlternativeName) {
        final ArrayList<DomainCertificate> tempDomains = parseTrustedDomains(domains);

        // If every entry fails to parse, for example an array of plain strings, the previous list
        // stays in place.
        if (tempDomains.size() > 0) {
            trustedDomains = tempDomains;
        }

        return applyTrustedDomains(tempDomains, subjectAlternativeName);
    }

    public static ArrayList<DomainCertificate> parseTrustedDomains(JSONArray domains) {
        final ArrayList<DomainCertificate> tempDomains = new ArrayList<>(domains.length());

        for (int i = 0; i < domains.length(); i++) {
            // Returns null for entries that are not JSON objects, and those entries are skipped.
            JSONObject domainJson = domains.optJSONObject(i);
            if (domainJson != null) {
                tempDomains.add(new DomainCertificate(domainJson));
            }
        }

        return tempDomains;
    }

    public static boolean applyTrustedDomains(ArrayList<DomainCertificate> tempDomains, String subjectAlternativeName) {
        if (tempDomains.size() > 0) {
            final CertificatePinner.Builder builder = new CertificatePinner.Builder();

            for (DomainCertificate domain : tempDomains) {
                // Each entry adds one pin for its domain; repeated domains build up several pins
                // for the same host.
                builder.add(domain.getDomain(), CertificatePinner.pin(domain.getCertificate()));
            }

            // newBuilder starts from the current client, so timeouts and interceptors carry over
            // with the new pinner.
            final OkHttpClient.Builder apiClientBuilder = ApiConfig.getApiClient().newBuilder();
            apiClientBuilder.certificatePinner(builder.build());
            final OkHttpClient.Builder pushClientBuilder = ApiConfig.getPushClient().newBuilder();
            pushClientBuilder.certificatePinner(builder.build());

            ApiConfig.setApiClient(apiClientBuilder.build());
            ApiConfig.setPushClient(pushClientBuilder.build());
            return true;
        } else {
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
