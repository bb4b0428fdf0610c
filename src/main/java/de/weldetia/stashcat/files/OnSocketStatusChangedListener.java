package de.weldetia.stashcat.files;

import de.weldetia.stashcat_api.endpoints.SocketConnection;

/**
 * Status des Sockets haben sich geändert
 *
 */
public interface OnSocketStatusChangedListener {

    /**
     * The status enum belongs to the SocketConnection endpoint.
     */
    void onSocketStatusChanged(SocketConnection.SocketStatus status);
}
