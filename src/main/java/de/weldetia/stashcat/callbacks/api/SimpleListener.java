/*
 * Outcome callback with no data: one method for success, one for error.
 */
package de.weldetia.stashcat.callbacks.api;

public interface SimpleListener
{
    void onSuccess();

    void onError();
}
