/*
 * Forwards a socket event to the owner's type listener, converting its three raw arguments into an
 * entity type and two long values.
 */
package de.weldetia.stashcat_api.endpoints;

import io.socket.emitter.Emitter;

import de.weldetia.stashcat_api.model.enums.EntityType;

class ChannelEventHandler implements Emitter.Listener {

    final SocketConnection owner;

    ChannelEventHandler(SocketConnection owner) {
        this.owner = owner;
    }

    @Override
    public void call(Object... args) {
        if (owner.typeListener != null) {
            // args[1] and args[2] go through toString before parsing, so numeric or string
            // payloads both work; fewer than three arguments throws.
            owner.typeListener.onType(EntityType.findByKey((String) args[0]), Long.valueOf(args[1].toString()), Long.valueOf(args[2].toString()));
        }
    }
}
