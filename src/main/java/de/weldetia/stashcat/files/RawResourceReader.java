/*
 * Reads a raw resource completely into a String, using the application context when the caller
 * gives none.
 */
package de.weldetia.stashcat.files;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.RawRes;

import de.weldetia.stashcat.globals.App;

import de.jalvirio.stashcat.stashlog.StashLogger;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

/**
 * Util Access class to read out raw resources
 *
 */
public abstract class RawResourceReader {

    private static final String LOG_TAG = "ResourceUtils";

    public static String readRawResource(@RawRes int rawResId) {
        // Overload for callers without a Context; App.getAppContext() supplies the resources.
        return readRawResource(App.getAppContext(), rawResId);
    }

    public static String readRawResource(@NonNull Context context, @RawRes int rawResId) {
        InputStream in = context.getResources().openRawResource(rawResId);
        String ret = null;
        StringWriter w = new StringWriter();
        try {
            IOUtils.copy(in, w);
        } catch (IOException e) {
            // A read failure is only logged. The method then returns whatever was copied before
            // the error, possibly an empty string, and never null.
            StashLogger.error(LOG_TAG, "exception", e);
        }
        ret = w.toString();
        return ret;
    }
}
