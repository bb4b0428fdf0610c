/*
 * Keeps the task manager passed in at construction for later use.
 */
package de.weldetia.stashcat_api.endpoints;

public class ApiHolder {
    private final TaskManager client;

    ApiHolder(TaskManager client) {
        this.client = client;
    }
}
