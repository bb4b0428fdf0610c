package de.weldetia.stashcat.controllers;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import de.weldetia.stashcat.files.SystemUtils;

import java.util.Map;

/**
 * RingtonePlayer
 * class that plays and stops a ringtone.
 */

public class RingtonePlayer {
    private Context context;
    /**
     * This holds only the last ringtone started, so calling play twice loses the handle to the
     * first one, and stop cannot reach it.
     */
    private Ringtone ringtone;

    /**
     * Constructor for new instance of RingtonePlayer
     *
     * @param context used context
     */
    public RingtonePlayer(Context context) {
        this.context = context;
    }

    /**
     * Return a map of ringtones offered by the system.
     *
     * @return map of ringtones
     */
    public Map<Integer,String> getRingtones(){
        return SystemUtils.getRingtones(context);
    }


    /**
     * Play the ringtone
     *
     * @param position position of the ringtone in ringtoneMap
     */
    public void play(int position){
        // The position indexes the same map that getRingtones returns.
        Uri url = SystemUtils.getRingtoneUri(context, position);
        ringtone = RingtoneManager.getRingtone(context, url);
        ringtone.play();
    }

    /**
     * stops the playing ringtone
     */
    public void stop(){
        // stop is a no-op before the first play.
        if (ringtone != null) {
            ringtone.stop();
        }
    }
}
