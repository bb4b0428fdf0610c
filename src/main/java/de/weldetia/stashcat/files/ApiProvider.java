/*
 * Gives static access to the single ApiClient instance from ApiClient.getInstance.
 */
package de.weldetia.stashcat.files;

import de.weldetia.stashcat_api.endpoints.ApiClient;

public abstract class ApiProvider {
    public static ApiClient getApi() {
        return ApiClient.getInstance();
    }
}
