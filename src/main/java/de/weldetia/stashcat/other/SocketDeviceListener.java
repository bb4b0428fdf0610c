package de.weldetia.stashcat.other;

import de.weldetia.stashcat.events.SocketEvents;
import de.weldetia.stashcat_api.endpoints.SocketConnection;

/**
 * Passes device connection changes from the socket to the SocketManager event bus.
 */
final class SocketDeviceListener implements SocketConnection.OnDeviceConnectionListener {

    /**
     * Leitet die Meldung als DeviceDisconnectedEvent an den Event-Bus weiter.
     */
    @Override
    public void onDeviceDisconnected(String s, String s1) {
        SocketManager.eventBus.post(new SocketEvents.DeviceDisconnectedEvent(s, s1));
    }

    /**
     * Leitet die Meldung als DeviceConnectedEvent an den Event-Bus weiter.
     */
    @Override
    public void onDeviceConnected(String s, String s1) {
        SocketManager.eventBus.post(new SocketEvents.DeviceConnectedEvent(s, s1));
    }
}
