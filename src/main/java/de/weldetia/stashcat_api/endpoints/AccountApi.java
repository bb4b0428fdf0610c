/*
 * Wraps the account endpoints. Each public method appends a fixed path to the base URL and hands
 * the caller's params to the shared TaskManager. With them goes a listenerModel that pairs a
 * success lambda with the error listener, and the lambda converts the JSON response for a
 * method-specific listener interface. Most calls report only the response's boolean success field,
 * while settings and active devices are built into model objects. The profile image upload is the
 * one call that starts its own ImageUploadTask instead of using the TaskManager. The constructor
 * rejects a null or empty base URL, so every method can rely on it being set.
 */
package de.weldetia.stashcat_api.endpoints;

import de.weldetia.stashcat_api.params.account.EmailParams;
import de.weldetia.stashcat_api.params.account.PasswordChangeParams;
import de.weldetia.stashcat_api.params.account.ProfileImageRequest;
import de.weldetia.stashcat_api.params.account.RemoveDeviceParams;
import de.weldetia.stashcat_api.params.account.StatusFlagParams;
import de.weldetia.stashcat_api.params.account.StatusParams;
import de.weldetia.stashcat_api.params.RequestParams;
import de.weldetia.stashcat_api.tasks.ApiRequestTask;
import de.weldetia.stashcat_api.tasks.ImageUploadTask;
import de.weldetia.stashcat_api.utils.ServerJsonArray;
import de.weldetia.stashcat_api.utils.ServerJsonObject;
import de.weldetia.stashcat_api.model.account.AccountSettings;
import de.weldetia.stashcat_api.model.account.ActiveDevice;

import java.util.ArrayList;

/**
 * Stellt Methoden für den Zugriff auf API-Endpunkte unter
 * /account/* bereit.
 */
public class AccountApi
{

    /**
     * Shared request queue. Every call except storeProfileImage is enqueued here together with a
     * listenerModel that carries the success lambda and the caller's error listener.
     */
    private final TaskManager client;
    /**
     * Endpoint paths such as /account/settings are appended by plain concatenation, so a base
     * ending in a slash would produce a double slash in every URL.
     */
    private final String baseUrl;

    protected AccountApi(TaskManager apiClient, String url)
    {
        client = apiClient;

        // Fails at construction with IllegalStateException, so a missing URL never turns into bare
        // relative paths like /account/settings at request time.
        if (url == null || url.isEmpty())
        {
            throw new IllegalStateException("API: URL wurde nicht gesetzt.");
        }
        baseUrl = url;
    }


    public void getSettings(
            final RequestParams params, final SettingsListener listener,
            final ApiRequestTask.OnErrorListener errorListener)
    {
        client.enqueue(baseUrl + "/account/settings", params, new ApiRequestTask.listenerModel((apiResponse) -> {

            // Read with optJSONObject and handed to AccountSettings without a null check, so the
            // model receives whatever the lookup returns when the key is absent.
            ServerJsonObject settings = apiResponse.optJSONObject("settings");

            listener.onSettings(new AccountSettings(settings));
        }, errorListener));
    }

    public interface SettingsListener
    {
        void onSettings(AccountSettings settings);
    }


    /**
     * Sends the flag params to the toggle endpoint and reports the boolean success field.
     * toggleReadStatus and toggleOnlineStatus follow the same pattern and share ToggleListener.
     */
    public void toggleNotifications(final StatusFlagParams params, final ToggleListener listener,
                                    final ApiRequestTask.OnErrorListener errorListener)
    {
        client.enqueue(baseUrl + "/account/toggle_notifications", params, new ApiRequestTask.listenerModel((apiResponse) -> {

            listener.onToggled(apiResponse.getBoolean("success"));
        }, errorListener));
    }

    public interface ToggleListener
    {
        void onToggled(boolean response);
    }


    public void toggleReadStatus(final StatusFlagParams params, final ToggleListener listener,
                                 final ApiRequestTask.OnErrorListener errorListener)
    {
        client.enqueue(baseUrl + "/account/toggle_read_status", params, new ApiRequestTask.listenerModel((apiResponse) -> {

            listener.onToggled(apiResponse.getBoolean("success"));
        }, errorListener));
    }

    public void toggleOnlineStatus(final StatusFlagParams params, final ToggleListener listener,
                                   final ApiRequestTask.OnErrorListener errorListener)
    {
        client.enqueue(baseUrl + "/account/toggle_online_status", params, new ApiRequestTask.listenerModel((apiResponse) -> {

            listener.onToggled(apiResponse.getBoolean("success"));
        }, errorListener));
    }


    /**
     * Creates and executes its own ImageUploadTask instead of calling client.enqueue, so failures
     * and status updates go to the ImageUploadTask listener types. The success lambda reads the
     * boolean success field of the result.
     */
    public void storeProfileImage(final ProfileImageRequest params, final StoreProfileImageListener listener,
                                  final ImageUploadTask.OnErrorListener errorListener,
                                  final ImageUploadTask.OnStatusListener statusListener)
    {
        new ImageUploadTask(baseUrl + "/account/store_profile_image",
                (result) -> listener.onStored(result.getBoolean("success")),
                errorListener, statusListener).execute(params);
    }

    public interface StoreProfileImageListener
    {
        void onStored(boolean response);
    }


    public void resetProfileImage(final ResetProfileImageListener listener,
                                  final ApiRequestTask.OnErrorListener errorListener)
    {
        // No caller parameters are taken, so a fresh empty RequestParams is sent.
        client.enqueue(baseUrl + "/account/reset_profile_image", new RequestParams(), new ApiRequestTask.listenerModel((apiResponse) -> {

            listener.onReset(apiResponse.getBoolean("success"));
        }, errorListener));
    }

    public interface ResetProfileImageListener
    {
        void onReset(boolean response);
    }


    public void changePassword(final PasswordChangeParams params, final PasswordListener listener,
                               final ApiRequestTask.OnErrorListener errorListener)
    {
        client.enqueue(baseUrl + "/account/change_password", params, new ApiRequestTask.listenerModel((apiResponse) -> {

            listener.onPasswordChanged(apiResponse.getBoolean("success"));
        }, errorListener));
    }

    public interface PasswordListener
    {
        void onPasswordChanged(boolean response);
    }


    public void changeEmail(final EmailParams params, final EmailListener listener,
                            final ApiRequestTask.OnErrorListener errorListener)
    {
        client.enqueue(baseUrl + "/account/change_email", params, new ApiRequestTask.listenerModel((apiResponse) -> {

            // The success field is read as a string here, not as a boolean, and passed on as is.
            listener.onEmail(apiResponse.getString("success"));
        }, errorListener));
    }

    public interface EmailListener
    {
        void onEmail(String s);
    }


    public void changeStatus(final StatusParams params, final StateListener listener,
                             final ApiRequestTask.OnErrorListener errorListener)
    {
        client.enqueue(baseUrl + "/account/change_status", params, new ApiRequestTask.listenerModel((apiResponse) -> {

            listener.onStatusChanged(apiResponse.getBoolean("success"));
        }, errorListener));
    }

    public interface StateListener
    {
        void onStatusChanged(boolean response);
    }


    public void listActiveDevices(final ActiveDevicesListener listener,
                                  final ApiRequestTask.OnErrorListener errorListener)
    {
        // Sends an empty RequestParams. The listener always receives a list, which may be empty.
        client.enqueue(baseUrl + "/account/list_active_devices", new RequestParams(), new ApiRequestTask.listenerModel((apiResponse) -> {

            ServerJsonArray array = apiResponse.optJSONArray("devices");

            ArrayList<ActiveDevice> devices = new ArrayList<>();

            // A missing devices array yields an empty list rather than an error callback.
            if (array != null)
            {
                // Pre-sizes to the array length. The final size can be smaller because non-object
                // entries are skipped, e.g. three entries with one null give two devices.
                devices.ensureCapacity(array.length());
                ServerJsonObject deviceObject;

                for (int i = 0; i < array.length(); i++)
                {
                    deviceObject = array.optJSONObject(i);
                    if (deviceObject != null)
                    {
                        devices.add(new ActiveDevice(deviceObject));
                    }
                }
            }

            listener.onDevices(devices);

        }, errorListener));
    }

    public interface ActiveDevicesListener
    {
        void onDevices(ArrayList<ActiveDevice> devices);
    }


    public void deactivateDevice(final RemoveDeviceParams params, final DeactivateDeviceListener listener,
                                 final ApiRequestTask.OnErrorListener errorListener)
    {
        client.enqueue(baseUrl + "/account/deactivate_device", params, new ApiRequestTask.listenerModel((apiResponse) -> {

            listener.onDeactivated(apiResponse.getBoolean("success"));
        }, errorListener));
    }

    public interface DeactivateDeviceListener
    {
        void onDeactivated(boolean success);
    }


    /**
     * Forwards the caller's params unchanged and reports the boolean success field. Nothing in
     * params is checked before sending.
     */
    public void deleteAccount(final RequestParams params, final AccountDeleteListener listener,
                              final ApiRequestTask.OnErrorListener errorListener)
    {
        client.enqueue(baseUrl + "/account/delete", params, new ApiRequestTask.listenerModel((apiResponse) -> {

            listener.onDeleted(apiResponse.getBoolean("success"));
        }, errorListener));
    }

    public interface AccountDeleteListener
    {
        void onDeleted(boolean success);
    }


}
