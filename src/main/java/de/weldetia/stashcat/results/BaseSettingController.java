/*
 * Shared base for the setting dialogs. It keeps the activity and a context themed with
 * AlertDialogTheme, and inflates the permission-request layout with an icon, title and message. It
 * also sizes the preview image and blue area to a fixed share of the screen height. Subclasses
 * call createView from their dialog builders.
 */
package de.weldetia.stashcat.results;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import de.weldetia.stashcat.R;

/**
 * BaseSettingController
 */

abstract class BaseSettingController {
    /**
     * Both views are set by createView, and adjustDialogHeight does nothing until both exist.
     */
    ImageView previewImage;
    View blueArea;

    protected Activity activity;
    protected ContextThemeWrapper themedContext;

    BaseSettingController(Activity activity) {
        this.activity = activity;
        this.themedContext = new ContextThemeWrapper(activity, R.style.AlertDialogTheme);
    }

    void adjustDialogHeight() {
        if (previewImage != null && blueArea != null) {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            // This is 36 percent of the screen height; a 2000-pixel screen, for example, gives 720
            // for both views.
            int height = (int) ((displaymetrics.heightPixels * 0.9) * 0.4);
            blueArea.getLayoutParams().height = height;
            previewImage.getLayoutParams().height = height;
        }
    }

    /**
     * Fills the string's placeholder with the app name and bolds it. For an app name found at
     * index 10 with 8 characters, the bold span covers 10 to 18; a name that is missing or at
     * index 0 yields an empty span.
     */
    @SuppressWarnings("SameParameterValue")
    SpannableString buildTitle(@StringRes int id) {
        String appName = activity.getString(R.string.app_name);
        String fullText = activity.getString(id, appName);
        int startSpec = fullText.indexOf(appName);
        startSpec = startSpec < 0 ? 0 : startSpec;
        int endSpec = startSpec > 0 ? startSpec + appName.length() : 0;

        SpannableString retval = new SpannableString(fullText);
        retval.setSpan(new StyleSpan(Typeface.BOLD), startSpec, endSpec, 0);
        return retval;
    }

    View createView(@DrawableRes int icon, @StringRes int title, @StringRes int text) {
        @SuppressLint("InflateParams") View view = View.inflate(activity, R.layout.dialog_permission_request, null);
        previewImage = view.findViewById(R.id.iv_preview);
        TextView tv_title = view.findViewById(R.id.tv_title);
        TextView tv_text = view.findViewById(R.id.tv_message);
        blueArea = view.findViewById(R.id.ll_bluearea);
        // This runs after both views are looked up, so the heights are actually applied.
        adjustDialogHeight();
        previewImage.setImageDrawable(ContextCompat.getDrawable(activity, icon));

        tv_title.setText(title);
        tv_text.setText(buildTitle(text));
        return view;
    }
}
