/*
 * Keeps the app's DoNotDisturb entries in memory and mirrors them to a JSON array file in the
 * app's private files directory. The constructor loads the file once. After that, each add and
 * each in-range remove, replace or enable change rewrites the whole file from the in-memory list.
 * Callers ask isQuietModeActive whether any entry covers the current moment, and getSummary for
 * one text line per active entry.
 */
package de.weldetia.stashcat.model;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import de.weldetia.stashcat.files.DateUtils;
import de.jalvirio.stashcat.stashlog.StashLogger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class DoNotDisturbManager {

    private final String tag = this.getClass().getSimpleName();
    private Context context;
    private ArrayList<DoNotDisturb> doNotDisturbs = new ArrayList<>();

    public DoNotDisturbManager(Context context) {
        this.context = context;
        loadSettings();
    }

    /**
     * Returns a new list holding the same entry objects. Callers can reorder or shrink it freely,
     * but changing an entry's fields changes the managed entry without saving it.
     */
    public ArrayList<DoNotDisturb> getDoNotDisturbs() {
        return new ArrayList<>(doNotDisturbs);
    }

    public DoNotDisturb getDoNotDisturb(int pos) {
        return doNotDisturbs.get(pos);
    }

    public void addDoNotDisturb(DoNotDisturb doNotDisturb) {
        // A newly added entry is always stored as active, whatever flag it arrived with.
        doNotDisturb.setActive(true);
        doNotDisturbs.add(doNotDisturb);
        saveSettings();
    }

    public void removeDoNotDisturb(int pos) {
        // Positions at or past the end are ignored and nothing is saved; setDoNotDisturb and
        // setDoNotDisturbEnabled use the same check.
        if (pos < doNotDisturbs.size()) {
            doNotDisturbs.remove(pos);
            saveSettings();
        }
    }

    public void setDoNotDisturb(int pos, DoNotDisturb doNotDisturb) {
        if (pos < doNotDisturbs.size()) {
            doNotDisturbs.set(pos, doNotDisturb);
            saveSettings();
        }
    }

    public void setDoNotDisturbEnabled(int pos, boolean active) {
        if (pos < doNotDisturbs.size()) {
            doNotDisturbs.get(pos).setActive(active);
            saveSettings();
        }
    }

    private void loadSettings() {
        doNotDisturbs.clear();
        // load the entries from the local settings file
        JSONArray array = readSettingsFile("SettingsDoNotDisturb.json");
        // A missing file yields null, and a read or parse error yields an empty array; both leave
        // the list empty. Array items that are not JSON objects are skipped.
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.optJSONObject(i);
                if (jsonObject != null) {
                    doNotDisturbs.add(new DoNotDisturb(jsonObject));
                }
            }
        }
    }

    private void saveSettings() {
        final JSONArray array = new JSONArray();
        try {
            for (DoNotDisturb doNotDisturb : doNotDisturbs) {
                array.put(doNotDisturb.toJsonObject());
            }
            // store the entries to the local settings file
            writeSettingsFile("SettingsDoNotDisturb.json", array);
        } catch (Exception e) {
            // A failure from toJsonObject lands here and is logged, and in that case
            // writeSettingsFile is never reached.
            StashLogger.error(tag, Log.getStackTraceString(e));
        }
    }

    private JSONArray readSettingsFile(@NonNull String path) {
        JSONArray resultSettings = null;
        try {
            File accountFile = new File(context.getFilesDir(), path);

            String json;
            if (accountFile.exists()) {
                //Read
                FileInputStream is = new FileInputStream(accountFile);
                int size = is.available();
                byte[] buffer = new byte[size];
                is.read(buffer);
                is.close();

                json = new String(buffer);
                resultSettings = new JSONArray(json);
            }
        } catch (IOException | JSONException e) {
            StashLogger.error(tag, Log.getStackTraceString(e));
            resultSettings = new JSONArray();
        }
        return resultSettings;
    }

    private void writeSettingsFile(@NonNull String path, JSONArray array) {
        //write settings into file
        FileWriter file = null;
        try {
            // FileWriter without an append flag truncates, so each save replaces the previous file
            // content.
            file = new FileWriter(new File(context.getFilesDir(), path));
            file.write(array.toString());
            file.flush();
            file.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public boolean isQuietModeActive() {
        // Returns on the first entry whose isActiveNow is true, so the log line appears at most
        // once per call.
        for (DoNotDisturb doNotDisturb : doNotDisturbs) {
            if (doNotDisturb.isActiveNow()) {
                StashLogger.info(tag, "!!!!!!!!!!!!! quiet - mode !!!!!!!!!!!!");
                return true;
            }
        }
        return false;
    }

    public JSONArray getSummary() {
        JSONArray resultArray = new JSONArray();
        for (DoNotDisturb doNotDisturb : doNotDisturbs) {
            // Inactive entries are left out. Each active one becomes one string: the day
            // description, " -> start: ", the start time of day, " end: ", the end time of day and
            // a newline.
            if (doNotDisturb.isActive()) {

                String tempStart = DateUtils.formatTimeOnly(context, doNotDisturb.getStart().getTime());
                String tempEnd = DateUtils.formatTimeOnly(context, doNotDisturb.getEnd().getTime());

                resultArray.put(doNotDisturb.describeDays(context) + " -> start: " + tempStart + " end: " + tempEnd + "\n");
            }
        }
        return resultArray;
    }
}
