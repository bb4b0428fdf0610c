/*
 * On each event, sends a fresh registration record through the owner, then passes the raw
 * arguments to the reconnect listener.
 */
package de.weldetia.stashcat_api.endpoints;

import io.socket.emitter.Emitter;

import de.weldetia.stashcat_api.model.socket.RegistrationData;

class SocketEventHandler implements Emitter.Listener {

    final SocketConnection owner;

    SocketEventHandler(SocketConnection owner) {
        this.owner = owner;
    }

    @Override
    public void call(Object... args) {
        RegistrationData registrationData = new RegistrationData();
        // Runs before the listener check, so registration is sent whether or not a listener is
        // set.
        owner.sendUserId(registrationData);
        if (owner.reconnectListener != null) {
            owner.reconnectListener.onReconnect(args);
        }
    }
}
