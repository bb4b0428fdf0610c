// Stand-in for androidx.core.provider.FontRequest under its obfuscated name "a_2": the downloadable-font query an emoji config is built from.
package androidx.core.e;

public final class a_2 {
    final String mProviderAuthority;
    final String mProviderPackage;
    final String mQuery;
    final int mCertificatesArray;

    public a_2(String providerAuthority, String providerPackage, String query, int certificatesArrayResId) {
        mProviderAuthority = providerAuthority;
        mProviderPackage = providerPackage;
        mQuery = query;
        mCertificatesArray = certificatesArrayResId;
    }
}
