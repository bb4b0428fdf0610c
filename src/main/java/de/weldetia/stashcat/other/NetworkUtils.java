/*
 * Static checks of the device's active network, read from ConnectivityManager and
 * TelephonyManager: whether it is connected, Wi-Fi, metered or fast, and whether Android restricts
 * this app's background data. Each check reads the current state, so results can differ between
 * calls. BaseNotificationBuilder also reads isBackgroundDataRestricted to add a warning line to
 * notification summaries.
 */
package de.weldetia.stashcat.other;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import de.jalvirio.stashcat.stashlog.StashLogger;

public abstract class NetworkUtils
{
    private static final String logTag = "Connectivity";

    /**
     * Returns the active network's info, or null when there is no active network.
     */
    private static NetworkInfo getActiveNetworkInfo2( Context context )
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService( Context
                .CONNECTIVITY_SERVICE );
        return connectivityManager.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context)
    {
      NetworkInfo networkInfo = getActiveNetworkInfo2( context );
      // A null result means no active network, so it counts as disconnected.
      return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isWifiConnected(Context context)
    {
        NetworkInfo networkInfo = getActiveNetworkInfo2( context );
        // True only for a connected network of type Wi-Fi; a connected mobile or other network
        // gives false.
        return networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMeteredNetwork( Context context )
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService( Context
                .CONNECTIVITY_SERVICE );
        if(connectivityManager != null)
        {
            // Uses the system's own judgement of metering, which can also mark a Wi-Fi network as
            // metered.
            return connectivityManager.isActiveNetworkMetered();
        }
        return isCellularConnected( context );
    }

    private static boolean isCellularConnected(Context context)
    {
        NetworkInfo networkInfo = getActiveNetworkInfo2( context );
        return networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static boolean isHighSpeedNetworkActive( Context context )
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService( Context
                .CONNECTIVITY_SERVICE );
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        TelephonyManager tm = (TelephonyManager) context.getSystemService( Context
                .TELEPHONY_SERVICE );
        // Requires a connected active network, then grades its type together with the telephony
        // network type. The telephony type is read even on Wi-Fi but only matters for mobile.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected() && isHighSpeedNetworkType( activeNetworkInfo.getType(), tm.getNetworkType() );
    }

    public static boolean isBackgroundDataRestricted( Context context )
    {
        boolean active = false;

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService( Context
                .CONNECTIVITY_SERVICE );

        // Data Saver status exists from API 24 (N). Earlier versions, and a missing manager,
        // report no restriction.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && connectivityManager != null )
        {
            // Restriction only applies on metered networks, so an unmetered network returns false
            // without checking the status.
            if(connectivityManager.isActiveNetworkMetered())
            {
                switch ( connectivityManager.getRestrictBackgroundStatus() )
                {
                    // Only the enabled status sets the result to true. A whitelisted app, a
                    // disabled Data Saver, or any other value leaves it false.
                    case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED:

                        StashLogger.debug( logTag, "Background Data usage is blocked for this app." );
                        active = true;
                        break;
                    case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_WHITELISTED:
                        StashLogger.debug( logTag, "App is whitelisted." );
                        break;
                    case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_DISABLED:
                        StashLogger.debug( logTag, "Dava Saver is disabled" );
                        break;
                }
            }else
            {
                StashLogger.debug( logTag, "Not metered network." );
            }

        }

        return active;
    }

    /**
     * Checks if the given network type and subtype count as a fast connection.
     */
    private static boolean isHighSpeedNetworkType( int pType, int pSubType )
    {
        // Only Wi-Fi and mobile types are graded; any other type returns false. Example: mobile
        // with LTE (13) counts as fast, mobile with EDGE (2) does not, and a subtype outside 1 to
        // 15 returns false.
        switch ( pType )
        {
            case 1: // ConnectivityManager.TYPE_WIFI:
                return true;
            case 0: // ConnectivityManager.TYPE_MOBILE:
                switch ( pSubType )
                {
                    case 1: // TelephonyManager.NETWORK_TYPE_GPRS:
                        return false;
                    case 2: // TelephonyManager.NETWORK_TYPE_EDGE:
                        return false;
                    case 3: // TelephonyManager.NETWORK_TYPE_UMTS:
                        return true;
                    case 4: // TelephonyManager.NETWORK_TYPE_CDMA:
                        return false;
                    case 5: // TelephonyManager.NETWORK_TYPE_EVDO_0:
                        return true;
                    case 6: // TelephonyManager.NETWORK_TYPE_EVDO_A:
                        return true;
                    case 7: // TelephonyManager.NETWORK_TYPE_1xRTT:
                        return false;
                    case 8: // TelephonyManager.NETWORK_TYPE_HSDPA:
                        return true;
                    case 9: // TelephonyManager.NETWORK_TYPE_HSUPA:
                        return true;
                    case 10: // TelephonyManager.NETWORK_TYPE_HSPA:
                        return true;
                    case 11: // TelephonyManager.NETWORK_TYPE_IDEN:
                        return false;
                    case 12: // TelephonyManager.NETWORK_TYPE_EVDO_B:
                        return true;
                    case 13: // TelephonyManager.NETWORK_TYPE_LTE:
                        return true;
                    case 14: // TelephonyManager.NETWORK_TYPE_EHRPD:
                        return true;
                    case 15: // TelephonyManager.NETWORK_TYPE_HSPAP:
                        return true;
                    default:
                        return false;
                }
            default:
                return false;
        }
    }
}
