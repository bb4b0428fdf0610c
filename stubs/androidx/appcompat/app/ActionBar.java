// Stand-in for androidx.appcompat.app.ActionBar: title, display options, home-as-up indicator, custom view, background and visibility shown on the activity's Toolbar.
package androidx.appcompat.app;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.PopupMenu;

import androidx.appcompat.widget.Toolbar;

/**
 * Unlike the library class, this one has no abstract members and draws straight onto one Toolbar;
 * the tab and navigation-list members are absent.
 */
public abstract class ActionBar {
    public static final int DISPLAY_SHOW_HOME = 0x2;
    public static final int DISPLAY_HOME_AS_UP = 0x4;
    public static final int DISPLAY_SHOW_TITLE = 0x8;
    public static final int DISPLAY_SHOW_CUSTOM = 0x10;

    private final Activity mActivity;
    private final Toolbar mToolbar;
    private final MenuItem mHomeItem;
    private int mDisplayOptions = DISPLAY_SHOW_HOME | DISPLAY_SHOW_TITLE;
    private CharSequence mTitle;
    private Drawable mHomeAsUpIndicator;
    private View mCustomView;

    ActionBar(Activity activity, Toolbar toolbar) {
        mActivity = activity;
        mToolbar = toolbar;
        mTitle = activity.getTitle();
        // The navigation button reports android.R.id.home to the activity, like a menu item.
        Menu detached = new PopupMenu(activity, toolbar).getMenu();
        mHomeItem = detached.add(Menu.NONE, android.R.id.home, Menu.NONE, mTitle);
        mToolbar.setNavigationOnClickListener(v -> mActivity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, mHomeItem));
        applyDisplayOptions();
    }

    public void setTitle(CharSequence title) {
        mTitle = title;
        applyDisplayOptions();
    }

    public void setTitle(int resId) {
        setTitle(mActivity.getText(resId));
    }

    public void setDisplayOptions(int options) {
        mDisplayOptions = options;
        applyDisplayOptions();
    }

    public int getDisplayOptions() {
        return mDisplayOptions;
    }

    private void setDisplayOption(int option, boolean enabled) {
        setDisplayOptions(enabled ? (mDisplayOptions | option) : (mDisplayOptions & ~option));
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        setDisplayOption(DISPLAY_HOME_AS_UP, showHomeAsUp);
    }

    public void setDisplayShowCustomEnabled(boolean showCustom) {
        setDisplayOption(DISPLAY_SHOW_CUSTOM, showCustom);
    }

    public void setHomeAsUpIndicator(Drawable indicator) {
        mHomeAsUpIndicator = indicator;
        applyDisplayOptions();
    }

    public void setHomeAsUpIndicator(int resId) {
        setHomeAsUpIndicator(resId != 0 ? mActivity.getDrawable(resId) : null);
    }

    public void setBackgroundDrawable(Drawable background) {
        mToolbar.setBackground(background);
    }

    public void setElevation(float elevation) {
        mToolbar.setElevation(elevation);
    }

    public void setCustomView(View view) {
        if (mCustomView != null) {
            mToolbar.removeView(mCustomView);
        }
        mCustomView = view;
        if (view != null) {
            mToolbar.addView(view);
        }
        applyDisplayOptions();
    }

    public View getCustomView() {
        return mCustomView;
    }

    public void show() {
        mToolbar.setVisibility(View.VISIBLE);
    }

    public void hide() {
        mToolbar.setVisibility(View.GONE);
    }

    private Drawable themeUpIndicator() {
        TypedArray a = mActivity.obtainStyledAttributes(new int[] {android.R.attr.homeAsUpIndicator});
        Drawable indicator = a.getDrawable(0);
        a.recycle();
        return indicator;
    }

    private void applyDisplayOptions() {
        mToolbar.setTitle((mDisplayOptions & DISPLAY_SHOW_TITLE) != 0 ? mTitle : null);
        if ((mDisplayOptions & DISPLAY_HOME_AS_UP) != 0) {
            mToolbar.setNavigationIcon(mHomeAsUpIndicator != null ? mHomeAsUpIndicator : themeUpIndicator());
        } else {
            mToolbar.setNavigationIcon(null);
        }
        if (mCustomView != null) {
            mCustomView.setVisibility((mDisplayOptions & DISPLAY_SHOW_CUSTOM) != 0 ? View.VISIBLE : View.GONE);
        }
    }
}
