/*
 * Static shortcuts for Glide.with that return the app's GlideRequestManager type instead of the
 * base RequestManager.
 */
package de.weldetia.stashcat.other;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

public abstract class GlideUtils
{

    /** see {@link Glide#with(Context)} */
    public static GlideRequestManager withContext( Context context )
    {
        // The cast holds only if Glide hands out GlideRequestManager instances; otherwise it
        // throws ClassCastException. The same applies to the two methods below.
        return (GlideRequestManager) Glide.with(context);
    }

    /** see {@link Glide#with(FragmentActivity)} */
    public static GlideRequestManager withActivity( FragmentActivity activity )
    {
        return (GlideRequestManager) Glide.with(activity);
    }

    /** see {@link Glide#with(View)} */
    public static GlideRequestManager withView( View view )
    {
        return (GlideRequestManager) Glide.with(view);
    }
}
