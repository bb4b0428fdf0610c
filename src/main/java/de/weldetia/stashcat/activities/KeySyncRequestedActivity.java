package de.weldetia.stashcat.activities;

/**
 * Shows the key sync request of another device (KeySyncRequestFragment, then KeySyncCodeFragment)
 * with the button bar of the encryption setup screens; opened by DataHolder when such a request
 * arrives.
 */
public class KeySyncRequestedActivity extends CryptoActivity {
}
