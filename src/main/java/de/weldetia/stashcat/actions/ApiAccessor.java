/*
 * Gives its subclasses one static getApi() that returns ApiProvider's shared client.
 */
package de.weldetia.stashcat.actions;

import de.weldetia.stashcat.files.ApiProvider;
import de.weldetia.stashcat_api.endpoints.ApiClient;

abstract class ApiAccessor {
    protected static ApiClient getApi() {
        return ApiProvider.getApi();
    }
}
