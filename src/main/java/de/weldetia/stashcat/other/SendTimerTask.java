/*
 * Timer job for SendService: each tick starts a round of sending pending messages, but only when
 * the network is reported connected.
 */
package de.weldetia.stashcat.other;

import de.weldetia.stashcat.globals.App;

import java.util.TimerTask;

class SendTimerTask extends TimerTask {
    final SendService service;

    SendTimerTask(SendService service) {
        this.service = service;
    }

    @Override
    public void run() {
        if (NetworkUtils.isConnected(App.getAppContext())) {
            service.sendPendingMessages(service.getApplicationContext());
        }
    }
}
