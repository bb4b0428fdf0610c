/*
 * Holds a do-not-disturb schedule: seven weekday flags ordered Monday to Sunday, a start and an
 * end time, and an on/off flag. Instances come from direct values, a JSON object or a Parcel, and
 * go back out through toJsonObject and writeToParcel, which write the same fields in a fixed key
 * set or order. The derived allDays flag is recomputed by updateAllDays in every constructor and
 * in setDay. isActiveNow uses only today's weekday flag and the hour and minute of start and end,
 * laid onto today's date, and also handles windows that run past midnight.
 */
package de.weldetia.stashcat.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import de.weldetia.stashcat.R;
import de.jalvirio.stashcat.stashlog.StashLogger;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Calendar;

public class DoNotDisturb implements Parcelable {
    
    public final static Parcelable.Creator<DoNotDisturb> CREATOR = new DoNotDisturbCreator();
    private final String tag = getClass().getSimpleName();
    /**
     * Index 0 is Monday and 6 is Sunday, as used by mapCalendarDay and getDayName.
     */
    private boolean[] days;
    /**
     * Only the hour and minute of start and end matter to isActiveNow, but JSON and the parcel
     * store the full time in milliseconds.
     */
    private Calendar start;
    private Calendar end;
    private boolean active;
    /**
     * Cached result of updateAllDays; setStart, setEnd and setActive do not change it.
     */
    private boolean allDays;
    
    public DoNotDisturb(boolean[] days, Calendar start, Calendar end) {
        
        this.active = false;
        this.allDays = false;
        this.days = new boolean[7];
        
        // The caller's array replaces the fresh one without a copy, so its length and contents are
        // taken as given, and allDays reflects them as of this call.
        this.days = days;
        this.start = start;
        this.end = end;
        updateAllDays();
        
    }
    
    public DoNotDisturb(Parcel parcel) {
        
        this.active = false;
        this.allDays = false;
        // readFromParcel fills this existing array in place, so it needs the same length (seven)
        // that writeToParcel wrote.
        this.days = new boolean[7];
        
        readFromParcel(parcel);
    }
    
    public DoNotDisturb(JSONObject jsonObject) {
        
        this.active = false;
        this.allDays = false;
        this.days = new boolean[7];
        
        this.start = Calendar.getInstance();
        // optLong gives 0 for a missing key, so a missing start or end becomes time 0 instead of
        // null.
        this.start.setTimeInMillis(jsonObject.optLong("start"));
        
        this.end = Calendar.getInstance();
        this.end.setTimeInMillis(jsonObject.optLong("end"));
        
        this.active = jsonObject.optBoolean("active", false);
        
        JSONArray jsonDays = jsonObject.optJSONArray("days");
        // Days beyond the JSON array's length stay false; an array longer than seven entries would
        // overrun days and throw.
        if (jsonDays != null) {
            for (int i = 0; i < jsonDays.length(); ++i) {
                this.days[i] = jsonDays.optBoolean(i, false);
            }
        }
        updateAllDays();
    }
    
    public boolean isAllDays() {
        
        return allDays;
    }
    
    public boolean isActive() {
        
        return active;
    }
    
    public void setActive(boolean active) {
        
        this.active = active;
    }
    
    public boolean[] getDays() {
        
        return days;
    }
    
    public boolean isDayActive(int row) {
        
        return days[row];
    }
    
    public void setDay(int day, boolean active) {
        
        this.days[day] = active;
        updateAllDays();
    }
    
    public Calendar getStart() {
        
        return start;
    }
    
    public void setStart(Calendar start) {
        
        this.start = start;
    }
    
    public Calendar getEnd() {
        
        return end;
    }
    
    public void setEnd(Calendar end) {
        
        this.end = end;
    }
    
    /**
     * Laying start and end onto today's date turns them into times of day. When start is after end
     * the window runs past midnight and matches when now is after start or before end: for 22:00
     * to 06:00, 23:30 and 05:00 match and 12:00 does not. Otherwise now must lie strictly between
     * them, so 09:00 to 17:00 matches 12:00, and equal start and end never match. The weekday flag
     * checked is always today's, even in the after-midnight part.
     */
    public boolean isActiveNow() {
        
        boolean result = false;
        
        Calendar now = Calendar.getInstance();
        // Calendar numbers days from Sunday (1) to Saturday (7); mapCalendarDay turns this into
        // the Monday-first index of days.
        int today = now.get(Calendar.DAY_OF_WEEK);
        
        if (active && isDayActive(mapCalendarDay(today))) {
            
            Calendar startTime = Calendar.getInstance();
            Calendar endTime = Calendar.getInstance();
            
            // Starting from now keeps today's date and now's seconds and milliseconds, so only
            // hour and minute differ from the current time.
            startTime.setTime(now.getTime());
            endTime.setTime(now.getTime());
            
            int startHour = start.get(Calendar.HOUR_OF_DAY);
            int startMinute = start.get(Calendar.MINUTE);
            
            startTime.set(Calendar.HOUR_OF_DAY, startHour);
            startTime.set(Calendar.MINUTE, startMinute);
            
            int endHour = end.get(Calendar.HOUR_OF_DAY);
            int endMinute = end.get(Calendar.MINUTE);
            
            endTime.set(Calendar.HOUR_OF_DAY, endHour);
            endTime.set(Calendar.MINUTE, endMinute);
            
            if (startTime.after(endTime)) {
                if (now.after(startTime) || now.before(endTime)) {
                    result = true;
                }
            } else {
                if (now.after(startTime) && now.before(endTime)) {
                    result = true;
                }
            }
            
        }
        
        return result;
    }
    
    private void updateAllDays() {
        
        //are they all set?
        boolean haveAll = true;
        for (boolean b : days) {
            if (!b) {
                haveAll = false;
            }
        }
        this.allDays = haveAll;
    }
    
    public boolean hasAnyDay() {
        
        for (boolean b : days) {
            if (b) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Writes the same keys the JSON constructor reads, with start and end as epoch milliseconds.
     * Any exception, for example from a null start or end, is logged and the object filled so far
     * is returned.
     */
    public JSONObject toJsonObject() {
        
        JSONObject jsonObject = new JSONObject();
        
        try {
            jsonObject.put("start", start.getTime().getTime());
            jsonObject.put("end", end.getTime().getTime());
            jsonObject.put("active", active);
            
            JSONArray jsonDays = new JSONArray();
            for (int i = 0; i < days.length; ++i) {
                jsonDays.put(days[i]);
            }
            jsonObject.put("days", jsonDays);
        } catch (Exception e) {
            StashLogger.error(tag, Log.getStackTraceString(e));
        }
        
        return jsonObject;
    }
    
    /**
     * Returns a String which describes the days of this doNotDisturb-object. If all days are set, "daily" is returned. If no days are set, an empty
     * string is returned.
     *
     * @param c
     *         The needed context for translation of the subString.
     *
     * @return The description of the days.
     */
    public String describeDays(Context c) {
        
        if (this.isAllDays()) {
            return c.getString(R.string.daily);
        } else {
            StringBuilder sb = new StringBuilder();
            
            boolean days[] = this.getDays();
            
            for (int day = 0; day < days.length; day++) {
                if (days[day]) {
                    sb.append(getDayName(c, day)).append(", ");
                }
            }
            
            String sbContent = sb.toString();
            String subString = "";
            // Each chosen day adds a two-letter name and ", ", so any non-empty content is at
            // least four characters and loses its trailing ", "; for Monday and Friday "Mo, Fr, "
            // becomes "Mo, Fr".
            if (sbContent.length() > 3) {
                subString = sbContent.substring(0, sb.length() - ", ".length());
            } else {
                subString = sbContent;
            }
            return subString;
        }
    }
    
    private String getDayName(Context c, int which) {
        
        switch (which) {
            case 0:
                // Each day name resource must be at least two characters long, or substring
                // throws.
                return String.valueOf(c.getString(R.string.monday).substring(0, 2));
            case 1:
                return String.valueOf(c.getString(R.string.tuesday).substring(0, 2));
            case 2:
                return String.valueOf(c.getString(R.string.wednesday).substring(0, 2));
            case 3:
                return String.valueOf(c.getString(R.string.thursday).substring(0, 2));
            case 4:
                return String.valueOf(c.getString(R.string.friday).substring(0, 2));
            case 5:
                return String.valueOf(c.getString(R.string.saturday).substring(0, 2));
            case 6:
                return String.valueOf(c.getString(R.string.sunday).substring(0, 2));
            default:
                return "";
        }
    }
    
    @Override
    public int describeContents() {
        
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        
        // The order here must match readFromParcel: days, start, end, then active as 1 or 0. A
        // null start or end is written as -1, so a real time of exactly -1 ms would read back as
        // null.
        parcel.writeBooleanArray(days);
        parcel.writeLong(start != null ?start.getTime().getTime() : -1);
        parcel.writeLong(end   != null ? end.getTime().getTime() : -1);
        parcel.writeInt(active ? 1 : 0);
    }
    
    private void readFromParcel(Parcel parcel) {
        
        // When -1 was stored the field is left unset, which for the Parcel constructor means null.
        parcel.readBooleanArray(days);
        long parcelTime = parcel.readLong();
        if(parcelTime != -1) {
            start = Calendar.getInstance();
            start.setTimeInMillis(parcelTime);
        }
        parcelTime = parcel.readLong();
        if(parcelTime != -1) {
            end = Calendar.getInstance();
            end.setTimeInMillis(parcelTime);
        }
        
        active = parcel.readInt() == 1;
        updateAllDays();
    }
    
    /**
     * Maps Calendar.MONDAY through Calendar.SUNDAY to 0 through 6; any other value gives 0.
     */
    private int mapCalendarDay(int MonToSun) {
        
        int SunToMon = 0;
        
        switch (MonToSun) {
            case Calendar.MONDAY:
                SunToMon = 0;
                break;
            case Calendar.TUESDAY:
                SunToMon = 1;
                break;
            case Calendar.WEDNESDAY:
                SunToMon = 2;
                break;
            case Calendar.THURSDAY:
                SunToMon = 3;
                break;
            case Calendar.FRIDAY:
                SunToMon = 4;
                break;
            case Calendar.SATURDAY:
                SunToMon = 5;
                break;
            case Calendar.SUNDAY:
                SunToMon = 6;
                break;
        }
        
        return SunToMon;
    }
}
