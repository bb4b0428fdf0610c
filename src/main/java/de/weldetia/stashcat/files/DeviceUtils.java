package de.weldetia.stashcat.files;

import android.content.Context;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat_api.model.account.ActiveDevice;

import java.util.Locale;

/**
 * Reads the kind of client from the app name a device signed in with, e.g.
 * "&lt;app&gt;-Android30-Google_Pixel 5-v1.2.3" (see SystemUtils.getAppInfoString): the app, the
 * platform, the device and the version, separated by "-".
 */
public abstract class DeviceUtils {

    /**
     * Each platform carries its small and large icon. UNKNOWN covers app names that cannot be
     * read.
     */
    private enum Platform {
        ANDROID(R.drawable.ic_phone_android_white_24px, R.drawable.ic_phone_android_white_48dp),
        IOS(R.drawable.ic_phone_iphone_white_24px, R.drawable.ic_phone_iphone_white_48dp),
        WINDOWS(R.drawable.ic_desktop_windows_white_24px, R.drawable.ic_desktop_windows_white_48dp),
        MAC(R.drawable.ic_desktop_mac_white_24px, R.drawable.ic_desktop_mac_white_48dp),
        WEB(R.drawable.ic_computer_white_24px, R.drawable.ic_computer_white_48dp),
        UNKNOWN(R.drawable.ic_devices_white_24px, R.drawable.ic_devices_white_48px);

        final int iconSmall;
        final int iconLarge;

        Platform(int iconSmall, int iconLarge) {
            this.iconSmall = iconSmall;
            this.iconLarge = iconLarge;
        }
    }

    /**
     * @return the 24px icon of the device's platform
     */
    public static int getDeviceIconSmall(ActiveDevice device) {
        return getPlatform(device).iconSmall;
    }

    /**
     * @return the 48dp icon of the device's platform
     */
    public static int getDeviceIconLarge(ActiveDevice device) {
        return getPlatform(device).iconLarge;
    }

    /**
     * @return the device part of the app name ("Google Pixel 5"), else its platform part
     * ("Android30"), else "unknown"
     */
    public static String getClientName(Context context, ActiveDevice device) {
        String[] parts = getParts(device);
        // The device part comes third, and underscores stand for spaces: "Google_Pixel 5" becomes
        // "Google Pixel 5".
        if (parts.length > 2 && !parts[2].trim().isEmpty()) {
            return parts[2].replace('_', ' ').trim();
        }
        if (parts.length > 1 && !parts[1].trim().isEmpty()) {
            return parts[1].trim();
        }
        return context.getString(R.string.unknown);
    }

    private static String[] getParts(ActiveDevice device) {
        String appName = device.getAppName();
        // A null app name gives no parts, so the device shows as UNKNOWN and its name as
        // "unknown".
        return appName != null ? appName.split("-") : new String[0];
    }

    private static Platform getPlatform(ActiveDevice device) {
        String[] parts = getParts(device);
        // An app name without "-" has no platform part.
        if (parts.length < 2) {
            return Platform.UNKNOWN;
        }
        // Locale.ROOT keeps the lowercasing the same whatever the device language is. Only
        // prefixes are checked, so "Android30" and "WIN10" both match. Linux clients count as web.
        String platform = parts[1].toLowerCase(Locale.ROOT);
        if (platform.startsWith("android")) {
            return Platform.ANDROID;
        } else if (platform.startsWith("ios") || platform.startsWith("iphone") || platform.startsWith("ipad")) {
            return Platform.IOS;
        } else if (platform.startsWith("win")) {
            return Platform.WINDOWS;
        } else if (platform.startsWith("mac") || platform.startsWith("osx")) {
            return Platform.MAC;
        } else if (platform.startsWith("web") || platform.startsWith("browser") || platform.startsWith("linux")) {
            return Platform.WEB;
        }
        return Platform.UNKNOWN;
    }
}
