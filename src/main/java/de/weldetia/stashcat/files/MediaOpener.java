package de.weldetia.stashcat.files;

import android.app.Activity;
import android.os.Bundle;

import de.weldetia.stashcat.activities.BaseActivity;
import de.weldetia.stashcat.activities.TopBarActivity;
import de.weldetia.stashcat.fileviewer.ImageFragment;
import de.weldetia.stashcat.fileviewer.MediaPlayerFragment;
import de.weldetia.stashcat.fileviewer.PdfFragment;
import de.weldetia.stashcat.fileviewer.TextViewerFragment;

import java.io.File;

/**
 * Opens a local (plain) file in the in-app viewer for its type: each viewer runs in a
 * TopBarActivity with the arguments its fragment builds.
 */
public abstract class MediaOpener {

    /**
     * Each opener builds its fragment's arguments and goes through open, which casts to
     * BaseActivity. Any other Activity throws a ClassCastException.
     */
    public static void openVideo(File file, de.weldetia.stashcat_api.model.cloud.File fileInfo, Activity activity) {
        open(activity, MediaPlayerFragment.createArguments(file, fileInfo));
    }

    /**
     * Audio plays in the same player as video.
     */
    public static void openAudio(File file, de.weldetia.stashcat_api.model.cloud.File fileInfo, Activity activity) {
        // Audio uses the same MediaPlayerFragment arguments as video.
        open(activity, MediaPlayerFragment.createArguments(file, fileInfo));
    }

    /**
     * Images and texts need only the local file, not the cloud file.
     */
    public static void openImage(File file, Activity activity) {
        open(activity, ImageFragment.createArguments(file));
    }

    public static void openText(File file, Activity activity) {
        open(activity, TextViewerFragment.buildArguments(file));
    }

    public static void openPdf(File file, de.weldetia.stashcat_api.model.cloud.File fileInfo, Activity activity) {
        open(activity, PdfFragment.createArguments(file, fileInfo));
    }

    /**
     * The activity must be a BaseActivity (every activity of the app is one).
     */
    private static void open(Activity activity, Bundle extras) {
        ((BaseActivity) activity).startActivityWithExtras(TopBarActivity.class, extras);
    }
}
