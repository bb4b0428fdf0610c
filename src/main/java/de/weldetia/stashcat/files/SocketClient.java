package de.weldetia.stashcat.files;

import de.weldetia.stashcat_api.endpoints.SocketConnection;

/**
 * Listeners of the app socket (see SocketManager).
 */
public interface SocketClient {

    /**
     * The socket listener of this package; SocketManager reports a status change through
     * onStatusChanged.
     */
    interface OnSocketStatusChangedListener extends de.weldetia.stashcat.files.OnSocketStatusChangedListener {

        /**
         * Forwards to onSocketStatusChanged, so an implementer writes only that method and
         * SocketManager's calls still reach it.
         */
        default void onStatusChanged(SocketConnection.SocketStatus status) {
            onSocketStatusChanged(status);
        }
    }
}
