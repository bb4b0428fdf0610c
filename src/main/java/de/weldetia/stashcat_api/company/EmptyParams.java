/*
 * Request parameters with nothing added beyond what the base class supplies.
 */
package de.weldetia.stashcat_api.company;

import de.weldetia.stashcat_api.params.RequestParams;

public class EmptyParams extends RequestParams {
    public EmptyParams() {
        super();
    }
}
