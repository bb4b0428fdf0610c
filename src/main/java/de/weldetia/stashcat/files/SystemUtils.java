/*
 * Collects device, app and settings details for diagnostics and offers small system helpers.
 * writeErrorReport and writeLogReport combine a stack trace or the process log with
 * buildSystemInfo into one JSON object and save it to a file. buildSystemInfo nests
 * buildSettingsInfo, which nests the notification, media usage and muted chat sections; the
 * builders catch exceptions and return whatever keys they added before the failure, so a problem
 * in one section need not lose the whole report. The remaining methods read ringtones and package
 * info, show dialogs that lead to the Wi-Fi or location settings, and check whether GPS is
 * enabled.
 */
package de.weldetia.stashcat.files;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.chat.ChatManager;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.model.DoNotDisturbManager;
import de.weldetia.stashcat.model.NotificationSettings;
import de.weldetia.stashcat.model.icon.AppInfo;
import de.weldetia.stashcat.settings2.DataSettings;
import de.weldetia.stashcat.settings2.MediaAutoDownloadSettings;
import de.weldetia.stashcat.settings2.SettingsManager;
import de.weldetia.stashcat_api.model.account.CompanyInfo;
import de.weldetia.stashcat_api.model.channel.Channel;
import de.weldetia.stashcat_api.model.messages.Conversation;
import de.jalvirio.stashcat.stashlog.StashLogger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SystemUtils {

    /**
     * Log tag taken from the simple class name.
     */
    private static String TAG = SystemUtils.class.getSimpleName();

    /**
     * Prepares a json object with system-, notification- and app-settings-infos
     * and writes it into the given file
     */
    public static void writeErrorReport(File file, Throwable ex) {
        // The stack trace is rendered into this StringWriter first, so it can still be written if
        // building the JSON fails.
        final Writer result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        ex.printStackTrace(printWriter);
        try {
            // The inner try writes the full JSON report; any exception there, including an
            // IOException from the first save, falls back to saving only the stack trace text. The
            // outer catches handle a failure of that fallback save and running out of memory.
            try {
                JSONObject errorMessage = new JSONObject();
                errorMessage.put("Stacktrace", result.toString());
                errorMessage.put("SystemInfo", buildSystemInfo());
                FileUtils.saveTextFile(file, errorMessage.toString());
            } catch (Exception e) {
                FileUtils.saveTextFile(file, result.toString());
            }
        } catch (IOException ioe) {
            // if writing to the File fails
            StashLogger.error(TAG, "Can not write to the File", ioe);
        } catch (OutOfMemoryError outOfMem) {
            StashLogger.error(TAG, "handleException - writeFile - OutOfMemoryError" + outOfMem.getMessage());
        }
        // The stack trace is logged in every case, whether or not the file was written.
        StashLogger.error(TAG, result.toString());
    }

    /**
     * Prepares a json object with system-, notification- and app-settings-infos
     * and writes it into the given file
     */
    public static void writeLogReport(File file) {
        // An IOException from createNewFile is caught by the outer handler, and then no report is
        // written.
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            String logMessage = StashLogger.readProcessLog(App.getAppContext(), true);
            final Writer result = new StringWriter();
            final PrintWriter printWriter = new PrintWriter(result);
            try {
                // Same fallback scheme as writeErrorReport: an exception while building or saving
                // the JSON leads to a second save with the writer's text, and the middle catches
                // cover that second save.
                try {
                    JSONObject logReport = new JSONObject();
                    JSONObject systemInfo = buildSystemInfo();
                    logReport.put("Log", logMessage);
                    logReport.put("SystemInfo", buildSystemInfo());
                    FileUtils.saveTextFile(file, logReport.toString());
                } catch (Exception e) {
                    FileUtils.saveTextFile(file, result.toString());
                }
            } catch (IOException ioe) {
                // if writing to the File fails
                StashLogger.error(TAG, "Can not write to the File", ioe);
            } catch (OutOfMemoryError outOfMem) {
                StashLogger.error(TAG, "handleException - writeFile - OutOfMemoryError" + outOfMem.getMessage());
            }
        } catch (IOException ioe) {
            // if writing to the File fails
            StashLogger.error(TAG, "Can not write to the File", ioe);
        } catch (OutOfMemoryError outOfMem) {
            StashLogger.error(TAG, "handleException - writeFile - OutOfMemoryError" + outOfMem.getMessage());
        }
    }

    /**
     * Fixed app identifier and version strings, plus the device's SDK level, manufacturer, model,
     * the current time and the nested settings section. If a put throws, the keys added up to that
     * point are returned.
     */
    private static JSONObject buildSystemInfo() {
        JSONObject json = new JSONObject();

        try {
            json.put("stashcatApp", "com.example.messenger");
            json.put("stashcatVersion", "1.8.3");
            json.put("androidVersion", Build.VERSION.SDK_INT);
            json.put("manufacturer", Build.MANUFACTURER);
            json.put("device", Build.MODEL);
            // Date.toString formats the time in the device's default time zone.
            json.put("timestamp", new Date().toString());
            json.put("settings", buildSettingsInfo());
        } catch (Exception e) {
            StashLogger.error(TAG, "Can not prepare JSONobject", e);
        }

        return json;
    }

    /**
     * The company status is read before the try, so an exception there propagates to
     * buildSystemInfo, where it leaves out only the settings key because that key is added last.
     */
    private static JSONObject buildSettingsInfo() {

        JSONObject json = new JSONObject();

        SettingsManager settingsManager = App.getAppComponent();
        CompanyInfo company_info = settingsManager.getAuthSettings().getStatus();
        String company_status;
        // Example: a company named Team with notifications on gives "Team -> Notifications: true";
        // with no status the value is an empty string.
        if (company_info != null) {
            company_status = company_info.getName() + " -> Notifications: " + company_info.isNotifications();
        } else {
            company_status = "";
        }

        try {
            // Each nested section is built while its own put runs, so an exception from one
            // section skips that key and all keys after it.
            json.put("Status: ", company_status);
            json.put("Notofications", buildNotificationInfo());
            json.put("MediaUsages", buildMediaUsagesInfo());
            json.put("Muted chats", buildMutedChatsInfo());
        } catch (Exception e) {
            StashLogger.error(TAG, "Can not prepare JSONobject for SettingsValues", e);
        }

        return json;
    }

    /**
     * Notification settings, the push ID and the do-not-disturb summary are read before the try,
     * so failures there propagate to buildSettingsInfo rather than being caught here.
     */
    private static JSONObject buildNotificationInfo() {

        SettingsManager settingsManager = App.getAppComponent();
        NotificationSettings notificationSettings = new NotificationSettings(App.getAppContext());
        DoNotDisturbManager dndManager = new DoNotDisturbManager(App.getAppContext());

        boolean isSyncNotification = notificationSettings.getSyncNotification();
        String pushID = settingsManager.getLoginSettings().getPushId();
        boolean isChannelNotification = notificationSettings.getChannelNotification();
        boolean isChatNotifications = notificationSettings.getChatNotification();

        JSONObject json = new JSONObject();
        JSONArray activeDnd = dndManager.getSummary();

        try {
            json.put("Syncronisation active", isSyncNotification);
            json.put("Notification channels", isChannelNotification);
            json.put("Notification conversations", isChatNotifications);
            json.put("Push-ID", pushID);
            json.put("Active DND", activeDnd);
        } catch (Exception e) {
            StashLogger.error(TAG, "Can not prepare JSONobject for getNotification", e);
        }

        return json;
    }

    /**
     * Muted channels and conversations go in as arrays of readable strings rather than as objects.
     */
    private static JSONObject buildMutedChatsInfo() {
        JSONObject json = new JSONObject();

        try {
            json.put("Muted Channels", getMutedChannels());
            json.put("Muted Conversations", getMutedConversations());
        } catch (Exception e) {
            StashLogger.error(TAG, "Can not prepare JSONobject for getMutedChats", e);
        }
        return json;
    }

    @NonNull
    private static JSONArray getMutedConversations() {
        ArrayList<Conversation> conversations = ChatManager.INSTANCE.getConversationsArray();
        JSONArray muted_conversations = new JSONArray();
        Date until;
        for (Conversation c : conversations) {
            until = c.getMutedUntil();
            if (until.getTime() > 0) {
                muted_conversations.put(c.getName() + ", until: " + DateUtils.formatDateTime(App.getAppContext(), until) + "\n");
            }
        }
        return muted_conversations;
    }

    @NonNull
    private static JSONArray getMutedChannels() {
        ArrayList<Channel> channels = ChatManager.INSTANCE.getChannelsArray();
        JSONArray muted_channels = new JSONArray();
        Date until;
        for (Channel c : channels) {
            until = c.getMutedUntil();
            if (until != null && until.getTime() > 0) {
                muted_channels.put(c.getName() + ", until: " + DateUtils.formatDateTime(App.getAppContext(), until) + "\n");
            }
        }
        return muted_channels;
    }

    /**
     * Holds Download and Upload subsections, each with separate WiFi and Cellular entries.
     */
    private static JSONObject buildMediaUsagesInfo() {
        JSONObject json = new JSONObject();

        try {
            json.put("Download", buildDownloadUsageInfo());
            json.put("Upload", buildUploadUsageInfo());
        } catch (Exception e) {
            StashLogger.error(TAG, "Can not prepare JSONObject for getMediaUsages", e);
        }

        return json;
    }

    /**
     * Records the configured image upload size for Wi-Fi and for cellular as the localized text of
     * each setting.
     */
    private static JSONObject buildUploadUsageInfo() {
        JSONObject json = new JSONObject();

        DataSettings dataSettings = App.getAppComponent().getDataSettings();

        try {
            json.put("WiFi", dataSettings.getImageSizeWifi().getText(App.getAppContext()));
            json.put("Cellular", dataSettings.getImageSizeCellular().getText(App.getAppContext()));
        } catch (Exception e) {
            StashLogger.error(TAG, "Can not prepare JSONObject for getMediaUsages", e);
        }

        return json;
    }

    private static JSONObject buildDownloadUsageInfo() {
        JSONObject json = new JSONObject();

        try {
            json.put("WiFi", buildWifiAutoDownloadInfo());
            json.put("Cellular", buildCellularAutoDownloadInfo());
        } catch (Exception e) {
            StashLogger.error(TAG, "Can not prepare JSONobject for getMediaUsages", e);
        }

        return json;
    }

    /**
     * Reports the four auto-download switches for Wi-Fi; buildCellularAutoDownloadInfo does the
     * same for cellular under the same keys.
     */
    private static JSONObject buildWifiAutoDownloadInfo() {
        MediaAutoDownloadSettings mediaAutoDownloadSettings = App.getAppComponent().getMediaAutoDownloadSettings();

        boolean audio = mediaAutoDownloadSettings.getWifiAudio();
        boolean documents = mediaAutoDownloadSettings.getWifiDocuments();
        boolean images = mediaAutoDownloadSettings.getWifiImages();
        boolean videos = mediaAutoDownloadSettings.getWifiVideos();

        JSONObject json = new JSONObject();

        try {
            json.put("Audio", audio);
            json.put("Documents", documents);
            json.put("Images", images);
            json.put("Videos", videos);
        } catch (Exception e) {
            StashLogger.error(TAG, "Can not prepare JSONobject for getMediaAutoDownloadWifi", e);
        }

        return json;
    }

    private static JSONObject buildCellularAutoDownloadInfo() {
        MediaAutoDownloadSettings mediaAutoDownloadSettings = App.getAppComponent().getMediaAutoDownloadSettings();

        boolean audio = mediaAutoDownloadSettings.getCellularAudio();
        boolean documents = mediaAutoDownloadSettings.getCellularDocuments();
        boolean images = mediaAutoDownloadSettings.getCellularImages();
        boolean videos = mediaAutoDownloadSettings.getCellularVideos();

        JSONObject json = new JSONObject();

        try {
            json.put("Audio", audio);
            json.put("Documents", documents);
            json.put("Images", images);
            json.put("Videos", videos);
        } catch (Exception e) {
            StashLogger.error(TAG, "Can not prepare JSONobject for getMediaAutoDownloadCellularForExport", e);
        }

        return json;
    }


    @NonNull
    public static String getAppInfoString(@NonNull final Context context) {
        final String manufacturer = Build.MANUFACTURER;
        final String model = Build.MODEL;
        final int version = Build.VERSION.SDK_INT;
        final String versionRelease = Build.VERSION.RELEASE;
        String appVersion = "";
        try {
            appVersion = "v" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            StashLogger.info(TAG, "manufacturer %s\nmodel %s\nversion %d\nversionRelease %s\nVersion stashcat %s", manufacturer, model, version, versionRelease, appVersion);
        } catch (NameNotFoundException e) {
            StashLogger.info(TAG, Log.getStackTraceString(e));
        }

        return context.getString(R.string.app_name) +
                "-Android" + version +
                "-" + manufacturer + "_" + model +
                "-" + appVersion + "";
    }

    @NonNull
    public static String getAppVersion() {
        try {
            return App.getAppContext().getPackageManager().getPackageInfo(App.getAppContext().getPackageName(), 0).versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";

    }

    @NonNull
    public static Map<Integer, String> getRingtones(@NonNull final Context context) {
        final RingtoneManager ringtoneManager = new RingtoneManager(context);
        ringtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);
        final Cursor cursor = ringtoneManager.getCursor();
        Map<Integer, String> list = new HashMap<>();
        int ringtone_index_number;
        String ringtone_index_title;
        while (cursor.moveToNext()) {
            ringtone_index_number = cursor.getInt(RingtoneManager.ID_COLUMN_INDEX);
            ringtone_index_title = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
            list.put(ringtone_index_number, ringtone_index_title);
        }
        return list;
    }

    @Nullable
    public static Uri getRingtoneUri(@NonNull final Context context, final int index) {
        final RingtoneManager ringtoneManager = new RingtoneManager(context);
        ringtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);
        final Cursor cursor = ringtoneManager.getCursor();

        int ringtone_index;
        String ringtone_path = "";
        boolean unhandled = false;
        while (cursor.moveToNext()) {
            ringtone_index = cursor.getInt(RingtoneManager.ID_COLUMN_INDEX);
            if (ringtone_index == index) {
                ringtone_path = cursor.getString(RingtoneManager.URI_COLUMN_INDEX);
                unhandled = true;
            }
        }
        if (unhandled) {
            return Uri.parse(ringtone_path + "/" + index);
        } else {
            return null;
        }
    }

    @NonNull
    public static String getSoundTitle(@NonNull final Context context, final int index) {
        String ringtone_title;
        if (index != -1) {
            ringtone_title = getRingtones(context).get(index);
        } else {
            ringtone_title = context.getString(R.string.default_sound);
        }
        return ringtone_title;
    }

    /**
     * AlertDialog needs a context that can host a window, which means an Activity context here.
     */
    public static void showNoInternetDialog(final Context context) {
        // Builds a dialog with information that no internet connection is available
        AlertDialog alertDialog = new AlertDialog.Builder(context).setTitle(context.getString(R.string.no_internet_connection_title)).setMessage(context.getString(R.string.no_internet_connection_message_perform_action)).setPositiveButton(context.getText(R.string.settings), (dialog, which) -> {
            // starts the wifi settings, so the user can choose to enable the wifi
            Intent callGPSSettingIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            context.startActivity(callGPSSettingIntent);
        }).setNegativeButton(context.getString(R.string.close), (dialog, which) -> dialog.cancel()).create();
        alertDialog.show();
    }

    public static void showLocationDisabledDialog(@NonNull final Context context) {
        // notify user
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        // The dialog cannot be cancelled, so the user can only leave it through OK, which opens
        // the location source settings. Its texts come from the application context, while the
        // dialog itself uses the given context.
        dialog.setTitle(App.getAppContext().getResources().getString(R.string.title_cant_get_location)).setMessage(App.getAppContext().getResources().getString(R.string.info_cant_get_location)).setCancelable(false).setPositiveButton(App.getAppContext().getResources().getString(R.string.ok), (dialog1, which) -> context.startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS)));
        AlertDialog alert = dialog.create();
        alert.show();
    }


    /**
     * A NameNotFoundException means the package is not installed; it is logged at info level and
     * the method returns false.
     */
    private static boolean isAppInstalled(@NonNull final Context context, @NonNull final String appPackage) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(appPackage, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (NameNotFoundException e) {
            StashLogger.info(TAG, "checkIfAppInstalled -> package manager not found:", e);
        }
        return installed;
    }

    @NonNull
    private static String getAppLabel(@NonNull final Context context, @NonNull final String appPackage) {
        PackageManager pm = context.getPackageManager();
        CharSequence label = "unknown";
        try {
            label = pm.getApplicationLabel(pm.getApplicationInfo(appPackage, 0));
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return label.toString();
    }

    @Nullable
    private static Drawable getAppIcon(@NonNull final Context context, @NonNull final String appPackage) {
        PackageManager pm = context.getPackageManager();
        Drawable icon = null;
        try {
            icon = pm.getApplicationIcon(appPackage);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return icon;
    }

    @NonNull
    public static List<AppInfo> getInstalledApps(@NonNull final Context context, @NonNull final String[] packages) {
        List<AppInfo> list = new ArrayList<>();
        for (String appPackage : packages) {
            if (isAppInstalled(context, appPackage)) {
                String label = getAppLabel(context, appPackage);
                Drawable icon = getAppIcon(context, appPackage);
                list.add(new AppInfo(label, appPackage, icon));
            }
        }
        return list;
    }


    /**
     * Returns false when no LocationManager is available or the GPS provider is off; other
     * providers such as network location are not considered.
     */
    public static boolean isGpsEnabled(@NonNull final Context context) {
        final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

}
