/*
 * Holds the task manager and base URL shared by an endpoint group, rejecting a null or empty URL
 * at construction.
 */
package de.weldetia.stashcat_api.endpoints;

public class ApiBase {
    private final TaskManager client;
    private final String baseUrl;

    protected ApiBase(TaskManager client, String url)  {
        this.client = client;
        if (url == null || url.isEmpty())
            throw new IllegalStateException("API: URL wurde nicht gesetzt.");
        this.baseUrl = url;
    }
}
