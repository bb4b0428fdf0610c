/*
 * Animates a ProgressBar from one percentage to another and recolors it as it passes the warning
 * and critical thresholds of its Options. Builder pairs the bar with Options. The constructor
 * applies max, duration and the initial ok look, and each animation frame sets the interpolated
 * progress and picks the state for it. From API 23 states are shown by tinting the progress, below
 * that by swapping the progress drawable.
 */
package de.weldetia.stashcat.customs.progress;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.globals.App;

public class ProgressAnimation extends Animation {

    private Options options;
    private ProgressBar progressBar;

    ProgressAnimation(Builder builder) {
        options = builder.options;
        progressBar = builder.progressBar;

        // Keeps the bar's scale equal to options.max, which applyTransformation and the state
        // thresholds use to turn percentages into progress values.
        progressBar.setMax(options.max);
        setDuration(options.duration);

        // progress tinting needs API 23, older versions get the drawable instead
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            progressBar.setScaleY(4.0f);
            progressBar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(App.getAppContext(), R.color.state_ok)));
            progressBar.setProgressBackgroundTintMode(PorterDuff.Mode.SRC_IN);
        } else {
            progressBar.setProgressDrawable(ContextCompat.getDrawable(App.getAppContext(), R.drawable.progress_bar_ok));
        }
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        // here we calculate the range to set the progress and apply the ProgressState e.g., if no critical State is defined and the current progress is 50% set the ok state (set by default)
        float progressFrom = options.startProgress * options.max / 100.0f;
        float progressUntil = options.endProgress * options.max / 100.0f;
        int progress = (int)(progressFrom + interpolatedTime * (progressUntil - progressFrom));
        progressBar.setProgress(progress);
        applyStateForProgress(progress);
    }

    private void applyStateForProgress(int progress) {
        // Thresholds are percentages turned into bar units with integer math, checked critical
        // first so the highest state reached wins; with max 200, a warning state at 75 starts at
        // 150 and a critical one at 90 at 180. Unset warning or critical states are skipped.
        if(options.criticalState != null && progress >= options.criticalState.getThreshold() * options.max/100) {
            applyColorOrDrawable(options.criticalState.getColor(), options.criticalState.getDrawable());
        } else if(options.warningState != null && progress >= options.warningState.getThreshold() * options.max/100) {
            applyColorOrDrawable(options.warningState.getColor(), options.warningState.getDrawable());
        } else {
            applyColorOrDrawable(options.okState.getColor(), options.okState.getDrawable());
        }
    }

    /**
     * On API 23 and later only the color is used; below that only the drawable.
     */
    private void applyColorOrDrawable(final int color, final Drawable drawable) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            progressBar.setProgressTintList(ColorStateList.valueOf(color));
        } else {
            progressBar.setProgressDrawable(drawable);
        }
    }

    public static class Builder {

        private ProgressBar progressBar;
        private Options options;

        public Builder() {}

        public Builder setProgressBar(ProgressBar progressBar) {
            this.progressBar = progressBar;
            return this;
        }

        public Builder setOptions(Options options) {
            this.options = options;
            return this;
        }

        public ProgressAnimation build() {
            return new ProgressAnimation(this);
        }
    }

    /**
     * Defaults: ok state from ProgressState.okState, no warning or critical state, one second, max
     * 100, and a range of 0 to 0, so the bar stays at 0 until setRange is called.
     */
    public static class Options {

        private ProgressState okState = ProgressState.okState(), warningState, criticalState;
        private long duration = 1000;
        private int max = 100;
        private float startProgress = 0, endProgress = 0;

        public Options() {}

        public Options setMax(int max) {
            this.max = max;
            return this;
        }

        /**
         * Each type has one slot, so a second state of the same type replaces the first.
         */
        public Options setState(ProgressState state) {
            switch(state.getType()) {
                case OK: okState = state; break;
                case WARNING: warningState = state; break;
                case CRITICAL: criticalState = state; break;
            }
            return this;
        }

        public Options setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public Options setRange(float startProgress, float endProgress) {
            this.startProgress = startProgress;
            this.endProgress = endProgress;
            return this;
        }
    }


}
