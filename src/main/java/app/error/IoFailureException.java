/*
 * Checked IOException subtype that carries only a caller-supplied message, with no cause.
 */
package app.error;

import java.io.IOException;

public class  IoFailureException extends IOException {

    public  IoFailureException ( final String message  ) {
        super ( message );
    }
}
