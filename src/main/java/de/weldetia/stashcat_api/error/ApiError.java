package de.weldetia.stashcat_api.error;

import de.weldetia.stashcat_api.error.types.ErrorCode;

/**
 * Diese Klasse repräsentiert einen 'normalen' Fehler im Rahmen der Kommunikation. Details siehe {@link ErrorCode}.
 * This class represents a 'normal' error in the context of communication. See {@link ErrorCode} for details.
 *
 * @see ErrorCode
 */
public class ApiError {

    /**
     * Titel des Fehlers.
     */
    private String title;
    /**
     * Fehlercode
     */
    private int code = 0;
    /**
     * Fehlernachricht
     */
    private String message;
    /**
     * Detailierter Fehler.
     */
    private String details;
    /**
     * Source for debugging.
     */
    private String source = "";

    /**
     * Der Konstruktor der Klasse
     *
     * @param message Fehlernachricht
     * @param source  Source for debugging.
     */
    public ApiError(String message, String source) {
        // The two-argument constructor sets title and details to empty strings; constructors that
        // don't take details leave it null, so callers cannot rely on details being non-null.
        this.message = message;
        this.title = "";
        this.details = "";
        this.source = source;
    }

    /**
     * Der Konstruktor der Klasse
     *
     * @param title   Titel des Fehlers.
     * @param message Fehlernachricht
     * @param source  Source for debugging.
     */
    public ApiError(String title, String message, String source) {
        // Details stays null here; code and source-free fields keep their declared defaults (code
        // 0).
        this.title = title;
        this.message = message;
        this.source = source;
    }

    /**
     * Der Konstruktor der Klasse
     *
     * @param code    Fehlercode
     * @param title   Titel des Fehlers.
     * @param message Fehlernachricht
     * @param source  Source for debugging.
     */
    public ApiError(int code, String title, String message, String source) {
        // Delegates first so title, message and source are set, then overwrites the default code
        // of 0.
        this(title, message, source);
        this.code = code;
    }

    /**
     * Der Konstruktor der Klasse
     *
     * @param title   Titel des Fehlers.
     * @param message Fehlernachricht
     * @param details Detailierter Fehler.
     * @param source  Source for debugging.
     */
    public ApiError(String title, String message, String details, String source) {
        // Code stays 0 with this overload; use the five-argument form to set both code and
        // details.
        this(title, message, source);
        this.details = details;
    }

    /**
     * Der Konstruktor der Klasse
     *
     * @param title   Titel des Fehlers.
     * @param message Fehlernachricht
     * @param details Detailierter Fehler.
     * @param source  Source for debugging.
     * @param code    Fehlercode
     */
    public ApiError(String title, String message, String details, String source, int code) {
        this(code, title, message, source);
        this.details = details;
    }

    /**
     * Der Konstruktor der Klasse
     *
     * @param code   Fehlercode
     * @param source Source for debugging.
     */
    public ApiError(int code, String source) {
        // Title and message become empty strings, while details stays null.
        this(code, "", "", source);
    }

    /**
     * Der Konstruktor der Klasse
     *
     * @param errorCode Fehlercode
     * @param title     Titel des Fehlers.
     * @param message   Fehlernachricht
     * @param source    Source for debugging.
     */
    public ApiError(ErrorCode errorCode, String title, String message, String source) {
        // Stores only the numeric value of the enum; the enum itself is not kept.
        this(errorCode.getValue(), title, message, source);
    }

    /**
     * Der Konstruktor der Klasse
     *
     * @param errorCode Fehlercode
     * @param source    Source for debugging.
     */
    public ApiError(ErrorCode errorCode, String source) {
        this(errorCode.getValue(), "", "", source);
    }

    /**
     * @return {@link #title}
     */
    public String getTitle() {
        return title;
    }

    /**
     * @return {@link #code}
     */
    public int getCode() {
        return code;
    }

    /**
     * @return {@link #message}
     */
    public String getMessage() {
        return message;
    }

    /**
     * @return {@link #details}
     */
    public String getDetails() {
        return details;
    }

    /**
     * @return {@link #source}
     */
    public String getSource() {
        return source;
    }

    /**
     * Creates an error for NPE.
     *
     * @param source Source, where the NPE happened.
     * @param reason Title of the error.
     * @return Error object.
     */
    public static ApiError create(String source, String reason) {
        // Message is empty and details null; the reason becomes the title under the
        // INTERNAL_NULL_POINTER code.
        return new ApiError(ErrorCode.INTERNAL_NULL_POINTER, reason, "", source);
    }
}
