/*
 * Checks certificate chains against the JVM's default trust store first, and against a
 * caller-supplied key store only when the default rejects the chain, so a chain passes if either
 * store accepts it. Both trust managers are built once in the constructor.
 */
package de.weldetia.stashcat_api.endpoints.ssl;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class CombinedTrustManager implements X509TrustManager {
	private X509TrustManager defaultTrustManager;
	private X509TrustManager customTrustManager;

	public CombinedTrustManager(KeyStore localTrustStore) throws KeyStoreException {
		try {
			defaultTrustManager = createTrustManager(null);
			customTrustManager = createTrustManager(localTrustStore);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null store makes TrustManagerFactory.init fall back to the JVM's default trust store. The
	 * first trust manager returned is cast to X509TrustManager.
	 */
	private X509TrustManager createTrustManager(KeyStore store) throws KeyStoreException, NoSuchAlgorithmException {
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());

		tmf.init(store);
		return (X509TrustManager)tmf.getTrustManagers()[0];
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		// When the fallback also rejects the chain, its CertificateException reaches the caller in
		// place of the default store's.
		try {
			defaultTrustManager.checkServerTrusted(chain, authType);
		} catch (CertificateException ce) {
			customTrustManager.checkServerTrusted(chain, authType);
		}
	}

	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		try {
			defaultTrustManager.checkClientTrusted(chain, authType);
		} catch (CertificateException ce) {
			customTrustManager.checkClientTrusted(chain, authType);
		}
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		X509Certificate[] defaultList = defaultTrustManager.getAcceptedIssuers();
		X509Certificate[] customList = customTrustManager.getAcceptedIssuers();

		// Example: 3 default and 2 custom issuers give a 5-element array, with the default ones at
		// 0..2 and the custom ones at 3..4.
		X509Certificate[] fullList = Arrays.copyOf(defaultList, defaultList.length + customList.length);

		System.arraycopy(customList, 0, fullList, defaultList.length, customList.length);

		return fullList;
	}
}
