package de.weldetia.stashcat.callbacks;

/**
 * The listener of the user listing (see actions/ListingRequests); it is the ListingListener of
 * callbacks/api.
 */
public interface ListingListeners {

    /**
     * Declares nothing extra; the api ListingListener's methods are the whole contract.
     */
    interface ListingListener extends de.weldetia.stashcat.callbacks.api.ListingListener {
    }
}
