/*
 * Toggles whether the app's UploadActivity component is enabled in the package manager, which
 * decides whether the system can hand data to it. The constructor decides once whether enabling is
 * permitted and builds the component name from the context's own package. enableReceiver acts only
 * under that decision, while disableReceiver applies without any check. Both calls keep the app
 * process running and log the stack trace instead of throwing on failure.
 */
package de.weldetia.stashcat.controllers;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import de.weldetia.stashcat.activities.UploadActivity;
import de.jalvirio.stashcat.stashlog.StashLogger;

public class DataReceiverController
{
    private final String className = "DataReceiverController";

    private boolean enabled			= false;
    private boolean devel			= false;
    private boolean supported		= false;

    private ComponentName receiverComponent;

    private PackageManager packageManager;

    public DataReceiverController(final Context context)
    {
        // compares the build flavor with the development flavor
        devel = "sampleflavor".equals("devel");
        // Because && binds tighter than ||, enabling is allowed either by supported together with
        // SDK Lollipop or higher, or by devel on its own.
        enabled = supported && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP || devel;

        String receiverPackageName	= context.getPackageName();
        String receiverClassName	= UploadActivity.class.getName();

        packageManager = context.getPackageManager();
        receiverComponent = new ComponentName( receiverPackageName, receiverClassName );
    }

    public void disableReceiver()
    {
        try
        {
            packageManager.setComponentEnabledSetting( receiverComponent,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP );
        } catch (Exception e)
        {
            StashLogger.error(className, "disableDataReceiver -> " + Log.getStackTraceString(e));
        }
    }

    public void enableReceiver()
    {
        // When enabled is false this call does nothing, and the component keeps whatever state it
        // had.
        if (enabled)
        {
            try
            {
                packageManager.setComponentEnabledSetting( receiverComponent,
                        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP );
            } catch (Exception e)
            {
                StashLogger.error(className, "enableDataReceiver -> " + Log.getStackTraceString(e));
            }
        }
    }
}
