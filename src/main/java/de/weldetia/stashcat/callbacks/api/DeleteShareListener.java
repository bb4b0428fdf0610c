/*
 * Success and error callbacks, neither carrying any data at all.
 */
package de.weldetia.stashcat.callbacks.api;

public interface DeleteShareListener
{
    void onError();
    void onSuccess();
}
