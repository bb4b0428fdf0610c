// Check of the stand-in server: the app's own API layer logs in, sends and reads a message, and its socket gets a push event.
package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.weldetia.stashcat.testing.StandIn;
import de.weldetia.stashcat_api.ApiConfig;
import de.weldetia.stashcat_api.endpoints.ApiClient;
import de.weldetia.stashcat_api.endpoints.AuthApi;
import de.weldetia.stashcat_api.endpoints.SocketConnection;
import de.weldetia.stashcat_api.error.ApiError;
import de.weldetia.stashcat_api.model.enums.ContentType;
import de.weldetia.stashcat_api.model.enums.EntityType;
import de.weldetia.stashcat_api.model.messages.Message;
import de.weldetia.stashcat_api.model.socket.MessageEvent;
import de.weldetia.stashcat_api.params.auth.LoginParams;
import de.weldetia.stashcat_api.request.conversation.MessageListRequest;
import de.weldetia.stashcat_api.request.conversation.MessageSendRequest;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class StandInServerTest {
    @Rule
    public final StandIn standIn = new StandIn();
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void pointAppAtServer() throws Exception {
        // Key, proxy setting, and the clients rebuilt once App's background set-up has finished.
        StandIn.connect(server);
    }

    @Test
    public void seededUserLogsIn() throws Exception {
        assertFalse(login(user(0)).isEmpty());
    }

    @Test
    public void wrongPasswordGetsFailure() throws Exception {
        // Both listeners count the latch down, so the await only proves that an answer came; the
        // recorded error tells which listener ran.
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<ApiError> error = new AtomicReference<>();
        ApiClient.getInstance().getAuthApi().login(new LoginParams(user(0).getString("email"), "not-the-password", true, true, ""),
                (AuthApi.DefaultLoginListener) (info, clientKey) -> done.countDown(), e -> {
                    error.set(e);
                    done.countDown();
                });
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertNotNull(error.get());
        assertEquals("wrong credentials", error.get().getMessage());
    }

    @Test
    public void sentMessageComesBackFromContent() throws Exception {
        // The client key from the login becomes the access token, so the send and read calls below
        // are made as user 0.
        ApiConfig.setAccessToken(login(user(0)));
        Message message = new Message();
        message.setTarget(EntityType.Conversation, 1);
        // The nanoTime suffix keeps the text unique per run, so the later anyMatch cannot be
        // satisfied by a message another test left in conversation 1 on the same server.
        message.setText("Stand-in check " + System.nanoTime());
        message.setType(ContentType.TEXT);
        message.setTime(new Date());
        message.setIv("");
        message.setFiles(new ArrayList<>());
        CountDownLatch sent = new CountDownLatch(1);
        // The error listener does nothing, so a failed send leaves the latch at one and the await
        // fails after 20 s instead of throwing here.
        ApiClient.getInstance().getMessageApi().sendMessage(new MessageSendRequest(message), m -> sent.countDown(), e -> { });
        assertTrue(sent.await(20, TimeUnit.SECONDS));

        CountDownLatch read = new CountDownLatch(1);
        AtomicReference<List<Message>> messages = new AtomicReference<>();
        MessageListRequest request = new MessageListRequest(EntityType.Conversation, 1);
        // The sent message has to be among the newest 100 of the conversation to be found by the
        // check below.
        request.setLimit(100);
        ApiClient.getInstance().getMessageApi().getMessageContent(request, (list, users) -> {
            messages.set(list);
            read.countDown();
        }, e -> { });
        assertTrue(read.await(20, TimeUnit.SECONDS));
        assertTrue(messages.get().stream().anyMatch(m -> m.getText().equals(message.getText())));
    }

    @Test
    public void socketGetsPushedMessage() throws Exception {
        ApiConfig.setAccessToken(login(user(0)));
        SocketConnection socket = ApiClient.getInstance().getSocketClient();
        CountDownLatch connected = new CountDownLatch(1);
        AtomicReference<MessageEvent> event = new AtomicReference<>();
        CountDownLatch pushed = new CountDownLatch(1);
        // Both listeners are set before connect(), so neither the connect event nor an early push
        // can pass unseen.
        socket.setOnConnectListener(args -> connected.countDown());
        socket.setOnNotificationListener(e -> {
            event.set(e);
            pushed.countDown();
        });
        socket.connect();
        assertTrue(connected.await(20, TimeUnit.SECONDS));
        Thread.sleep(1000); // the "userid" registration follows the connect

        // the second seeded user writes into the conversation both are in, with its own device
        JSONObject other = user(1);
        // The second user logs in with a raw form post under its own device id, so its send comes
        // from a device other than the one the app's socket registered for.
        JSONObject login = post("/auth/login", "email", other.getString("email"), "password", other.getString("password"),
                "device_id", "second-device");
        String clientKey = login.getJSONObject("payload").getString("client_key");
        // With encrypted set to 0 the text travels as plain text, so the pushed event's text can
        // be compared directly with "pushed".
        post("/message/send", "client_key", clientKey, "device_id", "second-device", "target", "conversation",
                "conversation_id", "1", "text", "pushed", "encrypted", "0");
        assertTrue(pushed.await(20, TimeUnit.SECONDS));
        assertEquals("pushed", event.get().getMessage().getText());
        socket.disconnect();
    }

    private static JSONObject user(int index) {
        return server.users().get(index);
    }

    /**
     * Returns the client key of a successful login, or an empty string when the error listener
     * ran, since that listener only releases the latch.
     */
    private static String login(JSONObject user) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<String> clientKey = new AtomicReference<>("");
        ApiClient.getInstance().getAuthApi().login(new LoginParams(user.getString("email"), user.getString("password"), true, true, ""),
                (AuthApi.DefaultLoginListener) (info, key) -> {
                    clientKey.set(key);
                    done.countDown();
                }, e -> done.countDown());
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return clientKey.get();
    }

    /**
     * The form is read as name/value pairs: ("email", e, "password", p) adds two fields. The
     * request goes through the app's API client, and thus the proxy set by connect(), and the
     * whole body is returned with its status unchecked, so callers read "payload" themselves.
     */
    private static JSONObject post(String path, String... form) throws Exception {
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < form.length; i += 2) body.add(form[i], form[i + 1]);
        Request request = new Request.Builder().url("https://api.service.example" + path).post(body.build()).build();
        try (Response response = ApiConfig.getApiClient().newCall(request).execute()) {
            return new JSONObject(response.body().string());
        }
    }
}
