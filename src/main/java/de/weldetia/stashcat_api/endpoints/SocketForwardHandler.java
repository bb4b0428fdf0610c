/*
 * Forwards the raw event arguments unchanged to the owner's disconnect listener, doing nothing
 * when none is set.
 */
package de.weldetia.stashcat_api.endpoints;

import io.socket.emitter.Emitter;

class SocketForwardHandler implements Emitter.Listener {

    final SocketConnection owner;

    SocketForwardHandler(SocketConnection owner) {
        this.owner = owner;
    }

    @Override
    public void call(Object... args) {
        if (owner.disconnectListener != null) {
            owner.disconnectListener.onDisconnect(args);
        }
    }
}
