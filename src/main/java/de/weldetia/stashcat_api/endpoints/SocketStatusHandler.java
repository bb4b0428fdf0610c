/*
 * Hands the raw event arguments unchanged to the owner's connect listener, ignoring the event
 * while that listener is null.
 */
package de.weldetia.stashcat_api.endpoints;

import io.socket.emitter.Emitter;

class SocketStatusHandler implements Emitter.Listener {

    final SocketConnection owner;

    SocketStatusHandler(SocketConnection owner) {
        this.owner = owner;
    }

    @Override
    public void call(Object... args) {
        if (owner.connectListener != null) {
            owner.connectListener.onConnect(args);
        }
    }
}
