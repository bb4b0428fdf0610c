/*
 * Passes any received broadcast on to an optional listener through receivedBroadcast; when no
 * listener is attached, onReceive does nothing.
 */
package de.weldetia.stashcat.utils.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IabBroadcastReceiver extends BroadcastReceiver
{

    public interface IabBroadcastListener
    {
        void receivedBroadcast();
    }

    private IabBroadcastListener listener;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (listener != null)
        {
            listener.receivedBroadcast();
        }
    }

}
