/*
 * Drives a login page in a WebView: script files are suppressed, the name, username and email
 * fields are prefilled after loading, and navigation is watched for the redirect to the app host.
 * A client key in that redirect is used directly, while a code is first exchanged through the auth
 * API. Both paths call the activity's onLoginClick with the prefill value, then dismiss any open
 * OAuth dialog.
 */
package de.weldetia.stashcat.activities;

import android.annotation.TargetApi;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.weldetia.stashcat.files.ApiProvider;
import de.weldetia.stashcat.files.ComponentUtils;
import de.weldetia.stashcat_api.endpoints.AuthApi;
import de.weldetia.stashcat_api.params.auth.OAuthCodeParams;
import de.jalvirio.stashcat.stashlog.StashLogger;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;

class LoginWebViewClient extends WebViewClient {
  
  final LoginActivity activity;
  final String fillValue;
  final WebView webView;
  
  LoginWebViewClient(LoginActivity activity, final String fillValue, WebView webView) {
    this.activity = activity;
    this.fillValue = fillValue;
    this.webView = webView;
  }
  
  // Scripts of the login page are not loaded
  @Override
  public WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {
    // Any URL ending in .js gets an empty response with an empty MIME type and encoding instead of
    // the real file; all other URLs take the default path.
    if (!url.endsWith(".js")) {
      return super.shouldInterceptRequest(view, url);
    }
  
    StashLogger.debug(LoginActivity.TAG, "resource blocked: " + url);
    return new WebResourceResponse("", "", new ByteArrayInputStream(new byte[]{}));
  }
  
  @Override
  public void onLoadResource(final WebView view, final String url) {
    if (!url.endsWith(".js")) {
      super.onLoadResource(view, url);
    } else {
      StashLogger.debug(LoginActivity.TAG, "resource blocked: " + url);
    }
  }
  
  @Override
  public void onPageFinished(final WebView view, final String url) {
    super.onPageFinished(view, url);
    // Value is inserted as an escaped JavaScript string literal
    String quotedValue = JSONObject.quote(fillValue);
    // For a fill value of user1 the quoted form is "user1" including the quotes, so each field
    // that exists gets value="user1"; a field that is absent is skipped by its length check.
    String js = "javascript:"
        + "var names = document.getElementsByName('name');"
        + "if(names.length>0){names[0].value=" + quotedValue + ";}"
        + "var usernames = document.getElementsByName('username');"
        + "if(usernames.length>0){usernames[0].value=" + quotedValue + ";}"
        + "var emails = document.getElementsByName('email');"
        + "if(emails.length>0){emails[0].value=" + quotedValue + ";}";
  
    // evaluateJavascript exists from KitKat on; older versions run the same script as a
    // javascript: URL.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      webView.evaluateJavascript(js, result -> {});
    } else {
      webView.loadUrl(js);
    }
  }
  
  @TargetApi(Build.VERSION_CODES.N)
  @Override
  public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
    return handleUri(request.getUrl());
  }
  
  @Override
  public boolean shouldOverrideUrlLoading(final WebView view, final String urlString) {
    if (urlString != null) {
      final Uri uri = Uri.parse(urlString);
      return handleUri(uri);
    }
    return super.shouldOverrideUrlLoading(view, urlString);
  }
  
  // The redirect to the app host carries the login result in its query
  private boolean handleUri(final Uri uri) {
    // Logs the URI with its query removed so the code and key never reach the log here.
    StashLogger.debug(LoginActivity.TAG, uri.buildUpon().clearQuery().build().toString());
    String host = uri.getHost();
    if (host != null && host.equals("app.messenger.example")) {
      uri.getQueryParameterNames();
      String code = uri.getQueryParameter("code");
      String state = uri.getQueryParameter("state");
      String deviceId = uri.getQueryParameter("device_id");
      String clientKey = uri.getQueryParameter("client_key");
      StashLogger.debug(LoginActivity.TAG, "code: %s\nstate: %s\ndeviceId: %s\nclientKey: %s", redact(code), state,
          deviceId, redact(clientKey));
      // A client key takes precedence over a code; when both are present the code is ignored.
      if (clientKey != null && !clientKey.isEmpty()) {
        activity.onLoginClick(fillValue, "", null, clientKey);
        if (activity.oauthDialog != null) {
          activity.oauthDialog.dismiss();
        }
        return true;
      } else if (code != null && !code.isEmpty()) {
        // The exchange is asynchronous: the success listener receives the user and a client key,
        // while failures go to the shared API error handler.
        OAuthCodeParams oAuthCodeParams = new OAuthCodeParams(code, state, "");
        ApiProvider.getApi().getAuthApi().oauthLogin(oAuthCodeParams,
            (AuthApi.DefaultLoginListener) (user, clientKey2) -> {
              activity.onLoginClick(fillValue, "", user, clientKey2);
              if (activity.oauthDialog != null) {
                activity.oauthDialog.dismiss();
              }
            }, ComponentUtils::handleApiError
        );
        // Returning true stops the WebView from loading the redirect. The client key path returns
        // true as well.
        return true;
      }
    }
    // Other hosts, and app-host redirects carrying neither a key nor a code, return false so the
    // WebView loads the URL normally.
    return false;
  }
  
  // Hides secret values in log output
  private static String redact(final String value) {
    // A null value stays null, so the log still shows whether the parameter was present.
    return value == null ? null : "***";
  }
}
