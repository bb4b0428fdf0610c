// Logging in with OAuth / SSO through the login screen's "Login with" dialog, against the server stand-in.
package de.weldetia.stashcat.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.activities.LoginActivity;
import de.weldetia.stashcat.activities.MainActivity;
import de.weldetia.stashcat.activities.TopBarActivity;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.testing.StandIn;
import de.weldetia.stashcat_api.ApiConfig;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Tests SSO login through the "Login with" dialog's WebView, where Robolectric records the URL to
 * load but does not fetch it. openProviderPage walks the login screen to the dialog, and find
 * locates the WebView inside it. The first test fetches the recorded URL with the app's OkHttp
 * client and takes the first href as the redirect. It passes that redirect to the page's
 * WebViewClient, which must take it over and finish the login. The other tests check that a
 * password-only account hides the button, and how the client treats provider scripts and
 * stylesheets.
 */
@RunWith(RobolectricTestRunner.class)
public class OAuthLoginTest {
    @Rule
    public final StandIn standIn = new StandIn();

    @Test
    public void signInAtTheProviderLogsInAndOpensMainScreen() throws Exception {
        JSONObject user = StandIn.user(2);
        WebView page = openProviderPage(user.getString("email"));
        String url = shadowOf(page).getLastLoadedUrl();
        // The provider's page (as the browser would fetch it) links back to the app host with the code.
        String redirect;
        try (Response response = ApiConfig.getApiClient().newCall(new Request.Builder().url(url).build()).execute()) {
            // The first double-quoted href in the provider's HTML is taken as the redirect back to
            // the app host.
            Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(response.body().string());
            assertTrue(link.find());
            redirect = link.group(1);
        }
        WebViewClient client = shadowOf(page).getWebViewClient();
        // true means the client handles the redirect itself instead of letting the WebView load
        // it, and that starts the login.
        assertTrue(client.shouldOverrideUrlLoading(page, redirect));
        assertNotNull(StandIn.next(TopBarActivity.class));
        assertNotNull(StandIn.next(MainActivity.class));
        // The SSO login must leave a connection id stored.
        assertTrue(App.getAppComponent().getLoginSettings().hasConnectionId());
        assertEquals(user.getLong("id"), App.getAppComponent().getAuthSettings().getUserId());
    }

    @Test
    public void passwordOnlyAccountOffersNoLoginWith() throws Exception {
        LoginActivity login = StandIn.launch(LoginActivity.class);
        ((EditText) login.findViewById(R.id.input_identifier)).setText(StandIn.user(0).getString("email"));
        login.findViewById(R.id.btn_login).performClick();
        // For this account, Continue reveals the password field and leaves "Login with" hidden.
        assertTrue(StandIn.waitFor(() -> login.findViewById(R.id.til_password).isShown()));
        assertFalse(login.findViewById(R.id.btn_login_with).isShown());
    }

    @Test
    public void providerScriptsAreNotLoaded() throws Exception {
        WebView page = openProviderPage(StandIn.user(2).getString("email"));
        WebViewClient client = shadowOf(page).getWebViewClient();
        // A script request gets an empty response of zero bytes. The stylesheet gets null, which
        // lets the WebView load it as usual.
        assertEquals(0, client.shouldInterceptRequest(page, "https://idp.example/login.js").getData().available());
        assertNull(client.shouldInterceptRequest(page, "https://idp.example/login.css"));
    }

    /** Email, Continue, then "Login with": the dialog with the provider's page; returns its web view. */
    private static WebView openProviderPage(String email) {
        LoginActivity login = StandIn.launch(LoginActivity.class);
        ((EditText) login.findViewById(R.id.input_identifier)).setText(email);
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(StandIn.waitFor(() -> login.findViewById(R.id.btn_login_with).isShown()));
        login.findViewById(R.id.btn_login_with).performClick();
        WebView[] page = new WebView[1];
        assertTrue(StandIn.waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // page[0] is set inside the condition. The wait lasts until the WebView has been told
            // to load a URL.
            return dialog != null && dialog.isShowing() && (page[0] = find(dialog.getWindow().getDecorView())) != null
                    && shadowOf(page[0]).getLastLoadedUrl() != null;
        }));
        return page[0];
    }

    private static WebView find(View view) {
        // A depth-first search returns the first WebView found under the view, or null if there is
        // none.
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
