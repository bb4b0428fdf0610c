package de.weldetia.stashcat_api.endpoints;

import io.socket.emitter.Emitter;

class CallbackForwarder implements Emitter.Listener {
	final SocketConnection owner;

	/**
	 * Forwards a Callback from Socket.IO to the reconnectingListener
	 * @param c
	 */
	CallbackForwarder(final SocketConnection c) {
		this.owner = c;
	}

	@Override
	public void call(Object... args) {
		// The listener is read on every call, so one forwarder stays valid when the owner swaps or
		// clears reconnectingListener.
		if (owner.reconnectingListener != null) {
			owner.reconnectingListener.onReconnecting(args);
		}
	}
}
