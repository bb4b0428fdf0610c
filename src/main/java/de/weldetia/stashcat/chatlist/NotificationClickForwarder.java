/*
 * Passes notification row callbacks on to NotificationFragment, whose handlers have different
 * names: decline goes to onDeviceClick, details to showMembershipRequest, and click and delete
 * drop the view argument.
 */
package de.weldetia.stashcat.chatlist;

import android.view.View;

import de.weldetia.stashcat_api.model.notfication.Notification;

class NotificationClickForwarder implements NotificationFragment.OnNotificationClickListener {

    /**
     * Despite its name, this field holds the fragment that receives every callback.
     */
    final NotificationFragment adapter;

    NotificationClickForwarder(NotificationFragment adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onAccept(View v, Notification n) {
        adapter.onAccept(v, n);
    }

    @Override
    public void onClick(View v, Notification n) {
        adapter.onClick(n);
    }

    @Override
    public void onDecline(View v, Notification n) {
        adapter.onDeviceClick(v, n);
    }

    @Override
    public void onDetails(View v, Notification n) {
        adapter.showMembershipRequest(v, n);
    }

    @Override
    public void onDelete(View v, Notification n) {
        adapter.onDelete(n);
    }
}
