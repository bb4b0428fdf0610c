package de.weldetia.stashcat_api.requests.users;

import de.weldetia.stashcat_api.params.company.UserRequest;

/**
 * Names one user by id.
 */
public class UserIdData extends UserRequest {

    public UserIdData(long userId) {
        // Adds nothing to UserRequest; the id passes through unchecked.
        super(userId);
    }
}
