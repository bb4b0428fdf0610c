/*
 * Builds the OkHttp clients for API calls and for push/media traffic from the login settings and
 * installs them as a pair. When proxy use is on, both clients get the same HTTP proxy and, if
 * proxy auth is required, the same authenticator. initApiClients rebuilds the clients ApiConfig
 * already holds and uses the checked authenticator. initClients starts from the flavor's fresh
 * builders and uses the basic authenticator. The builder helpers set timeouts, hostname checking,
 * Brotli decoding and, for media, download progress reporting.
 */
package de.weldetia.stashcat.globals;

import android.content.ContentResolver;
import android.os.Build;
import android.provider.Settings;

import de.weldetia.stashcat.files.ChatTextUtils;
import de.weldetia.stashcat.flavor_classes.FlavorConfig;
import de.weldetia.stashcat.other.BrotliDecodingInterceptor;
import de.weldetia.stashcat.settings2.LoginSettings;
import de.weldetia.stashcat_api.ApiConfig;
import de.weldetia.stashcat_api.utils.ProgressRequestBody;
import de.weldetia.stashcat_api.model.cloud.File;
import de.jalvirio.stashcat.stashlog.StashLogger;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

public abstract class OkhttpClientManager {

    private static final String logTag = "OkhttpClientManager";

    public static void initApiClients() {
        LoginSettings loginSettings = App.getAppComponent().getLoginSettings();
        OkHttpClient apiClient;
        OkHttpClient pushClient;
        if (loginSettings.getUsingProxySettings()) {
            // createProxy may return null; passing null to proxy() leaves the choice to OkHttp's
            // proxy selector.
            Proxy proxy = createProxy(loginSettings);
            // isUsingProxy
            if (loginSettings.getProxyAuthRequired()) {
                String user = loginSettings.getProxyUser();
                String password = loginSettings.getProxyPassword();
                CheckedProxyAuthenticator proxyAuthenticator = new CheckedProxyAuthenticator("Proxy-Authenticator", user, password);
                StashLogger.debug(logTag, "Init proxy with authenticator %s:%s", user, ChatTextUtils.maskWithStars(password));
                // newBuilder copies the current client's settings, so only the proxy and the
                // authenticator change here.
                OkHttpClient.Builder apiClientBuilder = ApiConfig.getApiClient().newBuilder();
                apiClientBuilder.proxy(proxy);
                apiClientBuilder.proxyAuthenticator(proxyAuthenticator);
                apiClient = apiClientBuilder.build();
                OkHttpClient.Builder pushClientBuilder = ApiConfig.getPushClient().newBuilder();
                pushClientBuilder.proxy(proxy);
                pushClientBuilder.proxyAuthenticator(proxyAuthenticator);
                pushClient = pushClientBuilder.build();
            } else {
                StashLogger.debug(logTag, "Init proxy with no authenticator.");
                OkHttpClient.Builder apiClientBuilder = ApiConfig.getApiClient().newBuilder();
                apiClientBuilder.proxy(proxy);
                // NONE clears any authenticator copied from the previous client.
                apiClientBuilder.proxyAuthenticator(okhttp3.Authenticator.NONE);
                apiClient = apiClientBuilder.build();
                OkHttpClient.Builder pushClientBuilder = ApiConfig.getPushClient().newBuilder();
                pushClientBuilder.proxy(proxy);
                pushClientBuilder.proxyAuthenticator(okhttp3.Authenticator.NONE);
                pushClient = pushClientBuilder.build();
            }
        } else {
            OkHttpClient.Builder apiClientBuilder = ApiConfig.getApiClient().newBuilder();
            // Clearing the proxy drops any proxy copied from the previous client and leaves
            // routing to OkHttp's proxy selector.
            apiClientBuilder.proxy((Proxy) null);
            apiClient = apiClientBuilder.build();
            OkHttpClient.Builder pushClientBuilder = ApiConfig.getPushClient().newBuilder();
            pushClientBuilder.proxy((Proxy) null);
            pushClient = pushClientBuilder.build();
        }

        // Every branch reaches this call, so the API and push clients are always replaced as a
        // pair.
        FlavorConfig.setClients(apiClient, pushClient);
    }

    public static void initClients() {
        LoginSettings loginSettings = App.getAppComponent().getLoginSettings();
        OkHttpClient apiClient;
        OkHttpClient pushClient;
        if (loginSettings.getUsingProxySettings()) {
            Proxy proxy = createProxy(loginSettings);
            // isUsingProxy
            if (loginSettings.getProxyAuthRequired()) {
                String user = loginSettings.getProxyUser();
                String password = loginSettings.getProxyPassword();
                // One authenticator object serves both clients, so both send the same credentials.
                BasicProxyAuthenticator proxyAuthenticator = new BasicProxyAuthenticator("Proxy-Authenticator", user, password);
                StashLogger.debug(logTag, "Init proxy with authenticator %s:%s", user, ChatTextUtils.maskWithStars(password));
                OkHttpClient.Builder builder = FlavorConfig.createClientBuilder();
                builder.proxy(proxy);
                builder.proxyAuthenticator(proxyAuthenticator);
                apiClient = builder.build();
                OkHttpClient.Builder mediaBuilder = FlavorConfig.createMediaClientBuilder();
                mediaBuilder.proxy(proxy);
                mediaBuilder.proxyAuthenticator(proxyAuthenticator);
                pushClient = mediaBuilder.build();
            } else {
                StashLogger.debug(logTag, "Init proxy with no authenticator.");
                OkHttpClient.Builder builder = FlavorConfig.createClientBuilder();
                builder.proxy(proxy);
                apiClient = builder.build();
                OkHttpClient.Builder mediaBuilder = FlavorConfig.createMediaClientBuilder();
                mediaBuilder.proxy(proxy);
                pushClient = mediaBuilder.build();
            }
        } else {
            StashLogger.debug(logTag, "init okhttp clients");
            apiClient = FlavorConfig.createClientBuilder().build();
            pushClient = FlavorConfig.createMediaClientBuilder().build();
        }

        FlavorConfig.setClients(apiClient, pushClient);
    }

    private static Proxy createProxy(LoginSettings loginSettings) {
        String host = null;
        int port = 0;
        // isAutodetectProxy
        if (loginSettings.getProxyAutodetectEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            ContentResolver resolver = App.getAppContext().getContentResolver();
            host = Settings.Global.getString(resolver, "global_http_proxy_host_secure");
            try {
                port = Settings.Global.getInt(resolver, "global_http_proxy_port_secure");
            } catch (Settings.SettingNotFoundException e) {
                StashLogger.error(logTag, "proxy autodetect exception", e);
            }
        } else {
            host = loginSettings.getProxyHost();
            port = loginSettings.getProxyPort();
        }
        // A proxy is made only when there is a host and a positive port. For example, a host with
        // port 8080 gives an HTTP proxy, while port 0 or a null host gives null. createUnresolved
        // does no DNS lookup at this point.
        Proxy proxy = (host != null && port > 0) ? new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(host, port)) : null;
        // Host and port are logged even when no proxy was made, for example null:0.
        StashLogger.debug(logTag, "Returning proxy %s:%d", host, port);
        return proxy;

    }

    private static OkHttpClient.Builder newBaseBuilder() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // The default verifier is fetched on each check rather than captured once, so a later
        // change to HttpsURLConnection's default applies to these clients.
        builder.hostnameVerifier((HostnameVerifier) (hostname, session) -> HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session));
        // As a network interceptor it runs on each network exchange, including redirects and
        // retries.
        builder.addNetworkInterceptor(new BrotliDecodingInterceptor());
        return builder;

    }

    public static OkHttpClient.Builder createClientBuilder() {
        OkHttpClient.Builder builder = newBaseBuilder();
        // The API client waits up to 15 seconds each to connect, read and write.
        builder.connectTimeout(15, TimeUnit.SECONDS);
        builder.readTimeout(15, TimeUnit.SECONDS);
        builder.writeTimeout(15, TimeUnit.SECONDS);
        // This interceptor forwards each request unchanged and returns the response as is.
        builder.addNetworkInterceptor(chain -> chain.proceed(chain.request()));
        return builder;

    }

    public static OkHttpClient.Builder createMediaClientBuilder() {
        OkHttpClient.Builder builder = newBaseBuilder();
        builder.addNetworkInterceptor(chain -> {
            Response response = chain.proceed(chain.request());

            // Depending on the request use a unique identifier
            Object tag = response.request().tag();
            // Only requests tagged with a String or a cloud model File (the imported File, not
            // java.io.File) are tracked; a String tag serves as its own name.
            String name = null;

            if (tag instanceof String) {
                name = (String) tag;
            } else if (tag instanceof File) {
                name = ((File) tag).getName();
            }

            // Untagged requests, other tag types, and a File whose name is null get the response
            // back unchanged.
            if (name == null) {
                return response;
            }

            // Register the transfer under its tag
            TransferManager.getInstance().startDownload(tag);

            // Return clone of the response with a new listener added
            Response.Builder responseBuilder = response.newBuilder();
            // The body is swapped for a wrapper whose callback passes written, contentLength and
            // done to TransferManager under the same tag; newBuilder copies the rest of the
            // response.
            responseBuilder.body(new ProgressRequestBody(response.body(), (written, contentLength, done) ->
                    TransferManager.getInstance().updateProgress(tag, written, contentLength, done)));
            return responseBuilder.build();
        });

        // 25-second timeouts give media transfers more time than the 15 seconds allowed for API
        // calls.
        builder.connectTimeout(25, TimeUnit.SECONDS);
        builder.readTimeout(25, TimeUnit.SECONDS);
        builder.writeTimeout(25, TimeUnit.SECONDS);

        return builder;
    }

    public static void setClients(OkHttpClient apiClient, OkHttpClient pushClient) {
        // Installs the API client; the second argument becomes the push client.
        ApiConfig.setApiClient(apiClient);
        ApiConfig.setPushClient(pushClient);
    }
}
