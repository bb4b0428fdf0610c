package de.weldetia.stashcat.customs.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView for pages shown inside a dialog (the OAuth login form): it reports itself as a text
 * editor, so the soft keyboard opens for the page's input fields although the dialog window does
 * not ask for one.
 */
public class CustomWebView extends WebView {

    public CustomWebView(Context context) {
        super(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onCheckIsTextEditor() {
        // Returns true even when no input field in the page has focus.
        return true;
    }
}
