// Stand-in for androidx.appcompat.content.res.AppCompatResources: drawables come from the context's resources and theme (b(Context,int) = getDrawable).
package androidx.appcompat.content.res;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class AppCompatResources {
    private AppCompatResources() {
    }

    public static Drawable getDrawable(Context context, int resId) {
        return context.getDrawable(resId);
    }

    public static Drawable b(Context context, int resId) {
        return getDrawable(context, resId);
    }
}
