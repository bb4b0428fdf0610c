/*
 * Builds short text ids from the current time in milliseconds, written by encode in a 64-symbol
 * alphabet. generateId keeps the last time code and a counter in static fields shared by all
 * callers. Calls within one millisecond get a dot and counter suffix, and the counter restarts at
 * zero whenever the time code changes.
 */
package app.id;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public abstract class IdGenerator {

    private static char[] alphabet    =
            "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz-_"
                    .toCharArray ( );

    private static int alphabetLength = alphabet.length;

    private static int counter        = 0;

    private static String lastTimestamp;

    private static Map <Character, Integer > charValues;

    static {
        charValues = new HashMap <> ( alphabetLength );

        for ( int i = 0; i < alphabetLength; i ++ ) {
            charValues.put ( alphabet[ i ], i );
        }
    }

    // Writes the number in base 64 using the alphabet above.
    public static String encode ( long num ) {
        StringBuilder ret = new StringBuilder ( );
        // The do-while emits at least one digit, so zero encodes as "0" and never as an empty
        // string. Digits come least significant first and are inserted at the front, e.g. 130 =
        // 2*64 + 2 gives "22". num must not be negative, since a negative remainder would be used
        // as an array index.
        do {
            ret.insert ( 0, alphabet[ ( int ) ( num % alphabetLength ) ] );
            num = num / alphabetLength;
        } while ( num > 0 );

        return ret.toString ( );
    }

    // Time-based id; repeated calls within the same millisecond get a counter suffix.
    public static String generateId ( ) {
        final Date now        = new Date ( );
        final String timeCode = encode ( now.getTime ( ) );
        if ( ! timeCode.equals ( lastTimestamp ) ) {
            counter = 0;
            lastTimestamp = timeCode;
            return timeCode;
        } else return timeCode + "." + encode ( counter ++ );
    }
}
