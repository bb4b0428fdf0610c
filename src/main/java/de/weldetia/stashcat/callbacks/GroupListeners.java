package de.weldetia.stashcat.callbacks;

/**
 * The listeners of the group requests (see actions/GroupRequests); each one is the listener of the
 * same name in callbacks/api.
 */
public interface GroupListeners {

    /**
     * Declares no methods of its own; implementers get exactly the api contract.
     */
    interface GroupsInfoListener extends de.weldetia.stashcat.callbacks.api.GroupsInfoListener {
    }

    /**
     * Declares nothing extra beyond the api GetCompanyGroupsListener.
     */
    interface GetCompanyGroupsListener extends de.weldetia.stashcat.callbacks.api.GetCompanyGroupsListener {
    }
}
