/*
 * Adds one user id to the base parameters as the decimal string "user_id". No other fields are
 * added.
 */
package de.weldetia.stashcat_api.params.company;

import de.weldetia.stashcat_api.params.RequestParams;

import java.util.Map;

/** Request with a user id
 */
public class UserRequest extends RequestParams{

    private final long userId;

    public UserRequest(long userId) {
        this.userId = userId;
    }

    @Override
    public Map<String, String> toParams() {
        Map<String, String> map = super.toParams();
        map.put("user_id", "" + userId);
        return map;
    }
}
