package de.jalvirio.stashcat.stashlog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Holds methods to log {@link LogLevels#ERROR}, {@link LogLevels#WARNING},
 * {@link LogLevels#INFO}, {@link LogLevels#DEBUG} and {@link LogLevels#VERBOSE}
 */

public abstract class StashLogger
{

    /**
     * A message is logged when this value is at least the message's level, so higher values log
     * more. The default VERBOSE (4) logs everything.
     */
    private static int level = LogLevels.VERBOSE.getLevel();

    /**
     * Takes a raw int, so values outside 0..4 are accepted: below 0 logs nothing, above 4 logs
     * everything.
     */
    public static void setLevel(int level)
    {
        StashLogger.level = level;
    }

    /**
     * Log a string with 'Error' level and {@link String#format}-ed args
     *
     * @param tag     Tag to log this with
     * @param message Message to be shown, {@link String#format(String, Object...)}-ed
     * @param args    Arguments to format this string
     * @see String#format(String, Object...)
     */

    public static void error(String tag, String message, Object... args)
    {
        // The message is formatted only when it will be logged. A malformed format string makes
        // String.format throw.
        if (level >= LogLevels.ERROR.getLevel()) {
            Log.e( tag, String.format( message, args ) );
        }
    }

    /**
     * Log a string with 'Error' level and {@link String#format}-ed args
     *
     * @param tag       Tag to log this with
     * @param message   Message to be shown, {@link String#format(String, Object...)}-ed
     * @param exception An Exception that may have occurred, e.g. your try-catch block
     * @param args      Arguments to format this string
     * @see String#format(String, Object...)
     */

    public static void error(String tag, String message, Exception exception, Object... args)
    {
        if (level >= LogLevels.ERROR.getLevel()) {
            Log.e( tag, String.format( message, args ), exception );
        }
    }

    /**
     * Log a string with 'Error' level
     *
     * @param tag     Tag to log this with
     * @param message Message to be shown
     */

    public static void error(String tag, String message)
    {
        if (level >= LogLevels.ERROR.getLevel()) {
            Log.e( tag, message );
        }
    }

    /**
     * Log a string with 'Error' level
     *
     * @param tag       Tag to log this with
     * @param message   Message to be shown
     * @param exception An Exception that may have occurred, e.g. your try-catch block
     */

    public static void error(String tag, String message, Exception exception)
    {
        if (level >= LogLevels.ERROR.getLevel()) {
            Log.e( tag, message, exception );
        }
    }

    /**
     * Log a string with 'Warning' level and {@link String#format}-ed args
     *
     * @param tag     Tag to log this with
     * @param message Message to be shown, {@link String#format(String, Object...)}-ed
     * @param args    Arguments to format this string
     * @see String#format(String, Object...)
     */

    public static void warn(String tag, String message, Object... args)
    {
        if (level >= LogLevels.WARNING.getLevel()) {
            Log.w( tag, String.format( message, args ) );
        }
    }

    /**
     * Log a string with 'Warning' level
     *
     * @param tag     Tag to log this with
     * @param message Message to be shown
     */

    public static void warn(String tag, String message)
    {
        if (level >= LogLevels.WARNING.getLevel()) {
            Log.w( tag, message );
        }
    }

    /**
     * Log a string with 'Warning' level
     *
     * @param tag       Tag to log this with
     * @param message   Message to be shown
     * @param exception An Exception that may have occurred, e.g. your try-catch block
     */

    public static void warn(String tag, String message, Exception exception)
    {
        if (level >= LogLevels.WARNING.getLevel()) {
            Log.w( tag, message, exception );
        }
    }

    /**
     * Log a string with 'Info' level and {@link String#format}-ed args
     *
     * @param tag     Tag to log this with
     * @param message Message to be shown, {@link String#format(String, Object...)}-ed
     * @param args    Arguments to format this string
     * @see String#format(String, Object...)
     */

    public static void info(String tag, String message, Object... args)
    {
        if (level >= LogLevels.INFO.getLevel()) {
            Log.i( tag, String.format( message, args ) );
        }
    }

    /**
     * Log a string with 'Info' level
     *
     * @param tag     Tag to log this with
     * @param message Message to be shown
     */

    public static void info(String tag, String message)
    {
        if (level >= LogLevels.INFO.getLevel()) {
            Log.i( tag, message );
        }
    }

    /**
     * Log a string with 'Info' level
     *
     * @param tag       Tag to log this with
     * @param message   Message to be shown
     * @param exception Exception to be shown
     */

    public static void info(String tag, String message, Exception exception)
    {
        if (level >= LogLevels.INFO.getLevel()) {
            Log.i( tag, message, exception );
        }
    }

    /**
     * Log a string with 'Debug' level and {@link String#format}-ed args
     *
     * @param tag     Tag to log this with
     * @param message Message to be shown, {@link String#format(String, Object...)}-ed
     * @param args    Arguments to format this string
     * @see String#format(String, Object...)
     */

    public static void debug(String tag, String message, Object... args)
    {
        if (level >= LogLevels.DEBUG.getLevel()) {
            Log.d( tag, String.format( message, args ) );
        }
    }

    /**
     * Log a string with 'Debug' level
     *
     * @param tag     Tag to log this with
     * @param message Message to be shown
     */

    public static void debug(String tag, String message)
    {
        if (level >= LogLevels.DEBUG.getLevel()) {
            Log.d( tag, message );
        }
    }

    /**
     * Log a string with 'Debug' level
     *
     * @param tag       Tag to log this with
     * @param message   Message to be shown
     * @param exception An Exception that may have occurred, e.g. your try-catch block
     */

    public static void debug(String tag, String message, Exception exception)
    {
        if (level >= LogLevels.DEBUG.getLevel()) {
            Log.d( tag, message, exception );
        }
    }

    /**
     * Short form of {@link #debug(String, String, Object...)}
     */

    public static void d(String tag, String message, Object... args)
    {
        debug( tag, message, args );
    }

    /**
     * Short form of {@link #debug(String, String)}
     */

    public static void d(String tag, String message)
    {
        debug( tag, message );
    }

    /**
     * Log a string with 'Verbose' level and {@link String#format}-ed args
     *
     * @param tag     Tag to log this with
     * @param message Message to be shown, {@link String#format(String, Object...)}-ed
     * @param args    Arguments to format this string
     * @see String#format(String, Object...)
     */

    public static void verbose(String tag, String message, Object... args)
    {
        if (level >= LogLevels.VERBOSE.getLevel()) {
            Log.v( tag, String.format( message, args ) );
        }
    }

    /**
     * Log a string with 'Verbose' level
     *
     * @param tag     Tag to log this with
     * @param message Message to be shown
     */

    public static void verbose(String tag, String message)
    {
        if (level >= LogLevels.VERBOSE.getLevel()) {
            Log.v( tag, message );
        }
    }


    /**
     * Reads the logcat lines belonging to this process; on failure shows a toast and
     * optionally clears the logcat buffer
     */
    public static String readProcessLog(Context context, boolean shouldClearLog)
    {
        // Lines are kept when they contain the pid digits anywhere, not only in the pid column.
        final int pid = android.os.Process.myPid();

        try {
            // -d dumps the current buffer and exits, so the read loop ends. threadtime output
            // includes the pid in each line.
            String command = "logcat -d -v threadtime *:*";
            Process process = Runtime.getRuntime().exec( command );
            BufferedReader reader = new BufferedReader( new InputStreamReader(
                    process.getInputStream() ) );

            StringBuilder log = new StringBuilder();

            String line;

            while ((line = reader.readLine()) != null) {
                if (line.contains( String.valueOf( pid ) )) {
                    log.append( line ).append( "\n" );
                }
            }

            return log.toString();

        } catch (IOException e) {
            // Toasts must be shown on the main thread, and this method may run elsewhere.
            runOnMainThread( () -> Toast.makeText( context, e.toString(), Toast.LENGTH_SHORT ).show() );
        }

        if (shouldClearLog) {
            try {
                // -c clears the logcat buffer.
                String command = "logcat -c";
                Runtime.getRuntime().exec( command );

            } catch (IOException e) {
                runOnMainThread( () -> Toast.makeText( context, e.toString(), Toast.LENGTH_SHORT ).show() );
            }
        }
        return "";
    }

    /**
     * Posts the runnable to the main looper, so it runs later and never inline, even when called
     * from the main thread.
     */
    public static void runOnMainThread(Runnable runnable)
    {
        new Handler( Looper.getMainLooper() ).post( runnable );
    }

    public enum LogLevels
    {
        /**
         * The numbers must increase with verbosity, because the checks compare levels with >=.
         */
        ERROR(0), WARNING(1), INFO(2), DEBUG(3), VERBOSE(4);

        private int level;

        LogLevels(int level)
        {
            this.level = level;
        }

        public int getLevel()
        {
            return level;
        }
    }
}
