// Stand-in for androidx.core.provider.FontRequest: the downloadable-font query an emoji config is built from.
package androidx.core.provider;

public final class FontRequest {
    final String mProviderAuthority;
    final String mProviderPackage;
    final String mQuery;
    final int mCertificatesArray;

    public FontRequest(String providerAuthority, String providerPackage, String query, int certificatesArrayResId) {
        // No checks here; the library rejects null strings and a zero resource id.
        mProviderAuthority = providerAuthority;
        mProviderPackage = providerPackage;
        mQuery = query;
        mCertificatesArray = certificatesArrayResId;
    }
}
