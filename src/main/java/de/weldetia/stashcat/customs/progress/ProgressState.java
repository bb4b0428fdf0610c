/*
 * Holds one look of the progress bar: its type, the percentage at which it starts, and a color and
 * a drawable for it. The three factories give ok from 0, warning from 75 and critical from 90
 * percent, each with its app color and progress drawable. ProgressAnimation.Options stores them by
 * type.
 */
package de.weldetia.stashcat.customs.progress;

import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.globals.App;

public class ProgressState {

    public enum Type {
        OK, WARNING, CRITICAL
    }

    private ProgressState() {
    }

    /**
     * Package-private, so code outside this package gets states only from the factories below.
     */
    ProgressState(Type type, int threshold, int color, Drawable drawable) {
        this();
        this.type = type;
        this.threshold = threshold;
        this.color = color;
        this.drawable = drawable;
    }

    private Type type;
    private int threshold;
    private int color;
    private Drawable drawable;

    public int getThreshold() {
        return threshold;
    }

    public Type getType() {
        return type;
    }

    public int getColor() {
        return color;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    /**
     * The ok threshold is never compared in ProgressAnimation, which falls back to the ok state
     * whenever no other threshold is reached.
     */
    public static ProgressState okState() {
        return new ProgressState(de.weldetia.stashcat.customs.progress.ProgressState.Type.OK, 0, ContextCompat.getColor(App.getAppContext(), R.color.state_ok), ContextCompat.getDrawable(App.getAppContext(), R.drawable.progress_bar_ok));
    }

    public static ProgressState warningState() {
        return new ProgressState(de.weldetia.stashcat.customs.progress.ProgressState.Type.WARNING, 75, ContextCompat.getColor(App.getAppContext(), R.color.state_warn), ContextCompat.getDrawable(App.getAppContext(), R.drawable.progress_bar_warning));
    }

    public static ProgressState criticalState() {
        return new ProgressState(de.weldetia.stashcat.customs.progress.ProgressState.Type.CRITICAL, 90, ContextCompat.getColor(App.getAppContext(), R.color.state_danger), ContextCompat.getDrawable(App.getAppContext(), R.drawable.progress_bar_danger));
    }
}
