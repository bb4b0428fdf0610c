/*
 * Passes the raw event arguments unchanged to the owner's connecting listener; with no listener
 * set, the event is dropped.
 */
package de.weldetia.stashcat_api.endpoints;

import io.socket.emitter.Emitter;

class SocketNotifyHandler implements Emitter.Listener {

    final SocketConnection owner;

    SocketNotifyHandler(SocketConnection owner) {
        this.owner = owner;
    }

    @Override
    public void call(Object... args) {
        if (owner.connectingListener != null) {
            owner.connectingListener.onConnecting(args);
        }
    }
}
