// Stand-in for AboutLibraries' LibsConfiguration: holds the UI listener the libraries screen calls when it builds its view.
package com.mikepenz.aboutlibraries;

import android.view.View;

public final class LibsConfiguration {

    /** Each returns the view to use. */
    public interface LibsUIListener {
        View preOnCreateView(View view);

        View postOnCreateView(View view);
    }

    private static final LibsConfiguration INSTANCE = new LibsConfiguration();

    private LibsUIListener uiListener;

    private LibsConfiguration() {
    }

    public static LibsConfiguration getInstance() {
        return INSTANCE;
    }

    public void setUiListener(LibsUIListener uiListener) {
        this.uiListener = uiListener;
    }

    public LibsUIListener getUiListener() {
        return uiListener;
    }
}
