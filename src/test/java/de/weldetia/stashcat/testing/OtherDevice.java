// Test helper: another device of a user at the stand-in the app is pointed at (own device id, own push socket).
package de.weldetia.stashcat.testing;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONObject;

import de.weldetia.stashcat_api.ApiConfig;
import de.weldetia.stashcat_api.certificates.CryptoUtils;
import io.socket.client.IO;
import io.socket.client.Socket;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

public final class OtherDevice implements AutoCloseable {
    /**
     * The id is 32 hex digits and new for every instance, so each instance shows as a separate
     * device of the user.
     */
    public final String deviceId = UUID.randomUUID().toString().replace("-", "");
    private final String clientKey;
    private Socket socket;

    /** Logs the seeded user in with its own device id, through the app's current proxy setting. */
    public OtherDevice(JSONObject user) throws Exception {
        this(user, "OtherDevice-Android-Test-v1");
    }

    /** As OtherDevice(user), with the app name ("<app>-<Platform>-<Model>-v<x>") the device list shows. */
    public OtherDevice(JSONObject user, String appName) throws Exception {
        // Login has no client key yet. The key it returns goes with every later call.
        clientKey = call(null, "/auth/login", "email", user.getString("email"), "password", user.getString("password"),
                "app_name", appName, "encrypted", "1", "key_transfer_support", "1").getString("client_key");
    }

    /** Posts to the API as this device; returns the payload, or throws with the status where it is not OK. */
    public JSONObject post(String path, String... params) throws Exception {
        return call(clientKey, path, params);
    }

    /** Stores a new RSA key pair for the user, its private key PEM protected with the passphrase; returns the pair. */
    public KeyPair storeKeyPair(String passphrase) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        String pem = CryptoUtils.exportKeyToPem(pair.getPrivate(), CryptoUtils.keyTypes.privateKey, passphrase);
        post("/security/store_key_pair", "private_key", new JSONObject().put("private", pem).put("salt", "").toString(),
                "public_key", CryptoUtils.exportKeyToPem(pair.getPublic(), CryptoUtils.keyTypes.publicKey));
        return pair;
    }

    /** Opens the push socket, registers it ("userid") and collects the events named: [event, first argument]. */
    public BlockingQueue<Object[]> listen(String... events) throws Exception {
        BlockingQueue<Object[]> received = new LinkedBlockingQueue<>();
        IO.Options options = new IO.Options();
        // This opens a new connection rather than one shared with other sockets in the process.
        options.forceNew = true;
        socket = IO.socket("https://push.service.example", options);
        // Listeners are added before connecting, so no event is missed.
        for (String event : events) socket.on(event, args -> received.add(new Object[]{event, args.length > 0 ? args[0] : null}));
        socket.on(Socket.EVENT_CONNECT, args -> {
            try {
                // Registration ties the socket to this device, and the server then lists it under
                // "socket".
                socket.emit("userid", new JSONObject().put("client_key", clientKey).put("device_id", deviceId));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        socket.connect();
        // It polls up to 200 times, 50 ms apart, which is about 10 s.
        for (int i = 0; i < 200 && !registered(); i++) Thread.sleep(50);
        if (!registered()) throw new AssertionError("the other device's socket did not register");
        return received;
    }

    private boolean registered() throws Exception {
        JSONArray devices = post("/account/list_active_devices").getJSONArray("devices");
        for (int i = 0; i < devices.length(); i++) {
            JSONObject device = devices.getJSONObject(i);
            if (device.getString("device_id").equals(deviceId) && !device.getString("socket").isEmpty()) return true;
        }
        return false;
    }

    @Override
    public void close() {
        if (socket != null) socket.close();
    }

    private JSONObject call(String key, String path, String... params) throws Exception {
        // The device id goes with every call, and the client key does once logged in.
        FormBody.Builder form = new FormBody.Builder().add("device_id", deviceId);
        if (key != null) form.add("client_key", key);
        // Params come in name, value pairs; an odd count throws.
        for (int i = 0; i < params.length; i += 2) form.add(params[i], params[i + 1]);
        Request request = new Request.Builder().url("https://api.service.example" + path).post(form.build()).build();
        // The call goes through the app's API client, so the app's proxy setting applies.
        try (Response response = ApiConfig.getApiClient().newCall(request).execute()) {
            JSONObject body = new JSONObject(response.body().string());
            // Any status other than "OK" throws with the path and the status.
            if (!"OK".equals(body.getJSONObject("status").getString("value"))) {
                throw new IllegalStateException(path + ": " + body.getJSONObject("status"));
            }
            return body.getJSONObject("payload");
        }
    }
}
