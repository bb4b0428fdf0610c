package de.weldetia.stashcat_api.model.auth;

import de.jalvirio.stashcat.stashlog.StashLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * Mit welcher Methode wollen Sie sich einloggen?
 */
public enum AuthMethod {
    /**
     * Reguläre Anmeldung
     */
    REGULAR("regular"),
    /**
     * OAuth Authentifizierung
     */
    OAUTH("oauth"),
    /**
     * LDAP Authentifizierung
     */
    LDAP("ldap"),
    /**
     * Unbekannte Methode
     */
    UNKNOWN("unknown")
    ;

    /**
     * Map von key-Value-Paaren der AuthMethod
     */
    private static final Map<String, AuthMethod> map = new HashMap<String, AuthMethod>();

    static {
        // Builds the reverse lookup used by findByKey. Each method string must be unique, or a
        // later constant would overwrite an earlier one in the map.
        AuthMethod[] authMethods = AuthMethod.values();
        for (AuthMethod operation : authMethods) {
            map.put(operation.getMethodString(), operation);
        }
    }

    /**
     * String der Methode
     */
    String methodString;

    /**
     * Konstruktor
     * @param methodString String Methode
     */
    AuthMethod(String methodString) {
        this.methodString = methodString;
    }

    /**
     * String of AuthMethod
     * @return String
     */
    public String getMethodString() {
        return methodString;
    }

    /**
     * Gibt eine AuthMethod für den übergebenen String zurück.
     *
     * @param methodString String
     * @return AuthMethod
     */
    public static AuthMethod findByKey(String methodString) {
        AuthMethod authMethod = map.get(methodString);
        if (authMethod == null) {
            authMethod = UNKNOWN;
            StashLogger.warn(AuthMethod.class.getSimpleName(), "No enum-type was found for type: %s", methodString);
        }
        return authMethod;
    }
}
