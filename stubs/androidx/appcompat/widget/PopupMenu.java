// Stand-in for androidx.appcompat.widget.PopupMenu: a platform PopupMenu anchored to a view, with appcompat's listener types.
package androidx.appcompat.widget;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

/**
 * Wraps the platform PopupMenu and offers only the gravity constructor, while the library one has
 * its own popup and more constructors.
 */
public class PopupMenu {
    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(MenuItem item);
    }

    public interface OnDismissListener {
        void onDismiss(PopupMenu menu);
    }

    private final android.widget.PopupMenu mPopup;

    public PopupMenu(Context context, View anchor, int gravity) {
        mPopup = new android.widget.PopupMenu(context, anchor, gravity);
    }

    public Menu getMenu() {
        return mPopup.getMenu();
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mPopup.setOnMenuItemClickListener(listener != null ? listener::onMenuItemClick : null);
    }

    public void setOnDismissListener(OnDismissListener listener) {
        mPopup.setOnDismissListener(listener != null ? menu -> listener.onDismiss(this) : null);
    }

    public void show() {
        mPopup.show();
    }
}
