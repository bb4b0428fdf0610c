package de.weldetia.stashcat.files;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date texts in the device's locale and format settings, and the age checks of the data managers.
 * Tolerances and differences are given in seconds.
 */
public final class DateUtils {

    /**
     * Length of a day in milliseconds. localDay divides by it to get a day number counted from the
     * epoch.
     */
    private static final long DAY_MS = 24L * 60L * 60L * 1000L;

    private DateUtils() {
    }

    /**
     * Date and time, e.g. "12/31/2024 14:05".
     */
    public static String formatDateTime(Context context, Date date) {
        return formatDateOnly(context, date) + " " + formatTimeOnly(context, date);
    }

    /**
     * Time of day in the device's 12 or 24 hour format.
     */
    public static String formatTimeOnly(Context context, Date date) {
        return DateFormat.getTimeFormat(context).format(date);
    }

    /**
     * Reads a time of day written by formatTimeOnly back; a text it cannot read gives the current
     * time.
     */
    public static Date parseTime(Context context, String time) {
        try {
            return DateFormat.getTimeFormat(context).parse(time);
        } catch (java.text.ParseException e) {
            return new Date();
        }
    }

    /**
     * The short date, e.g. "12/31/2024".
     */
    public static String formatDateOnly(Context context, Date date) {
        return DateFormat.getDateFormat(context).format(date);
    }

    /**
     * The medium date, e.g. "Dec 31, 2024".
     */
    public static String formatDate(Context context, Date date) {
        return DateFormat.getMediumDateFormat(context).format(date);
    }

    /**
     * Label of the day a message belongs to: "Today", "Yesterday" or the weekday with its date.
     */
    public static String formatDayLabel(Context context, Date date) {
        long now = System.currentTimeMillis();
        // A date up to one calendar day before or after today gets a relative label. Anything
        // further away gets the weekday and the date.
        if (daysBetween(date, new Date(now)) < 2) {
            return android.text.format.DateUtils.getRelativeTimeSpanString(date.getTime(), now, android.text.format.DateUtils.DAY_IN_MILLIS).toString();
        }
        return android.text.format.DateUtils.formatDateTime(context, date.getTime(),
                android.text.format.DateUtils.FORMAT_SHOW_DATE | android.text.format.DateUtils.FORMAT_SHOW_WEEKDAY
                        | android.text.format.DateUtils.FORMAT_ABBREV_WEEKDAY);
    }

    /**
     * The time for today, the short date for other days.
     */
    public static String formatShortTimestamp(Context context, Date date) {
        if (android.text.format.DateUtils.isToday(date.getTime())) {
            return formatTimeOnly(context, date);
        }
        return formatDateOnly(context, date);
    }

    /**
     * Time since the date, e.g. "5 minutes ago".
     */
    public static String formatRelativeTimestamp(Context context, Date date) {
        return android.text.format.DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(),
                android.text.format.DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /**
     * The time between two millisecond stamps, e.g. "1.250 s".
     */
    public static String formatDuration(long start, long end) {
        long duration = end - start;
        // The remainder keeps the sign of the duration, so it is made positive for the three
        // decimals. For example, 1000 to 2250 gives "1.250 s" and 2250 to 1000 gives "-1.250 s".
        return String.format(Locale.ROOT, "%d.%03d s", duration / 1000, Math.abs(duration % 1000));
    }

    /**
     * Number of calendar days (local time) between the two dates, whichever comes first.
     */
    public static long daysBetween(Date first, Date second) {
        // Taking the absolute value makes the order of the arguments irrelevant.
        return Math.abs(localDay(second) - localDay(first));
    }

    /**
     * True when the dates are more than the tolerance in seconds apart, or the first is missing
     * (nothing loaded yet).
     */
    public static boolean isOutsideTolerance(Date date, Date other, long toleranceSeconds) {
        // A missing date on either side counts as outside, so callers treat nothing loaded as out
        // of date.
        if (date == null || other == null) {
            return true;
        }
        // The comparison is strict. With a tolerance of 60, dates exactly 60000 ms apart are still
        // inside.
        return Math.abs(other.getTime() - date.getTime()) > toleranceSeconds * 1000L;
    }

    /**
     * Same as isOutsideTolerance: true when the dates differ by more than the seconds given.
     */
    public static boolean exceedsDifference(Date date, Date other, long differenceSeconds) {
        return isOutsideTolerance(date, other, differenceSeconds);
    }

    private static long localDay(Date date) {
        long time = date.getTime();
        // The zone offset at that instant is added first, so days change at local midnight and
        // summer time is covered. For example, 23:30 UTC in UTC+1 is already the next day.
        // floorDiv keeps times before 1970 on the right day.
        return Math.floorDiv(time + TimeZone.getDefault().getOffset(time), DAY_MS);
    }
}
