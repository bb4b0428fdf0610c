/*
 * Shows a titled HTML page in a WebView. Title and url come from the fragment arguments.
 * newInstance builds a flat bundle, while createArguments nests the same values under "params"
 * beside the fragment class. The toolbar shows a close icon and the title, and the view loads the
 * url string as HTML content.
 */
package de.weldetia.stashcat.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.fragments.ViewInitFragment;

public class WebViewFragment extends ViewInitFragment {
    private String title;
    private String url;

    /**
     * Sets the fields directly and attaches the bundle built here as arguments, so title and url
     * are restored from arguments when the fragment is recreated.
     */
    public static WebViewFragment newInstance(String title, String url) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("url", url);
        fragment.title = title;
        fragment.url = url;
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The result is not usable by readArguments directly. Title and url sit inside the "params"
     * bundle, and "targetFragment" names this class.
     */
    public static Bundle createArguments(String title, String url) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("url", url);

        Bundle fragmentArgs = new Bundle();
        fragmentArgs.putSerializable("targetFragment", WebViewFragment.class);
        fragmentArgs.putBundle("params", args);
        return fragmentArgs;
    }

    /* Lifecycle */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the fragment take part in the activity's options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_webview, container, false);
    }

    @Override
    protected void readArguments(Bundle arguments) {
        // getString returns null for a missing key, so the title and url can end up null.
        title = arguments.getString("title");
        url = arguments.getString("url");
    }

    @Override
    protected void initToolbar(AppCompatActivity activity) {
        ActionBar actionBar = activity.getSupportActionBar();
        // Without a support action bar, none of the toolbar settings are applied.
        if (actionBar == null) return;
        actionBar.setHomeAsUpIndicator(R.drawable.ic_close_white_24px);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(title);
        actionBar.setDisplayShowCustomEnabled(false);
    }

    /**
     * Initialize the views
     *
     * @param view The view
     */
    @Override
    protected void initViews(View view, Context context) {
        WebView webView = view.findViewById(R.id.webView);
        // The url string is passed as the page data, not as an address. It is rendered as UTF-8
        // HTML, and relative references resolve against the app's assets folder.
        webView.loadDataWithBaseURL("file:///android_asset/", url, "text/html", "utf-8", null);
    }
}
