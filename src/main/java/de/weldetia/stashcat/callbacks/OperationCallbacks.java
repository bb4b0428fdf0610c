package de.weldetia.stashcat.callbacks;

/**
 * The listener of requests that only succeed or fail (see actions/ChannelActions and
 * actions/SimpleRequests); it is the SimpleListener of callbacks/api.
 */
public interface OperationCallbacks {

    /**
     * Declares nothing extra; the api SimpleListener's methods are the whole contract.
     */
    interface SimpleListener extends de.weldetia.stashcat.callbacks.api.SimpleListener {
    }
}
