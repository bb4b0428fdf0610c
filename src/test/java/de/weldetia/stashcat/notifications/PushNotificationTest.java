// A message of another user is notified while the app runs (socket `notification`, the app's own Notification),
// and a tap on it opens the chat; a Firebase message, once the app has registered push, is notified in the background.
package de.weldetia.stashcat.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CompoundButton;

import java.security.KeyPair;
import java.time.Duration;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.google.firebase.messaging.FirebaseMessagingService;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.activities.MainActivity;
import de.weldetia.stashcat.activities.TopBarActivity;
import de.weldetia.stashcat.channel.details.ChatFragment;
import de.weldetia.stashcat.chat.ChatManager;
import de.weldetia.stashcat.gcm.MyFirebaseMessagingService;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.model.NotificationSettings;
import de.weldetia.stashcat.other.NotiService;
import de.weldetia.stashcat.other.SocketManager;
import de.weldetia.stashcat.testing.OtherDevice;
import de.weldetia.stashcat.testing.StandIn;
import de.weldetia.stashcat_api.model.base.BaseChat;
import de.weldetia.stashcat_api.model.enums.EntityType;
import server.StandInServer;

/**
 * Covers three routes by which a message can reach a notification, against a second StandInServer.
 * connectOwn stores one key pair for the class, and logIn waits until the app holds it before any
 * message is sent. The first route delivers over the socket; the tapped notification's intent goes
 * through NotiService to a TopBarActivity with ChatFragment. The second route turns in-app
 * notifications off in the preferences and checks that the message is counted as unread but not
 * shown. The third closes the socket by going to the background and hands
 * MyFirebaseMessagingService a message intent. posted and notificationWith read the notifications
 * from Robolectric's NotificationManager shadow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandIn.DeviceDebug.class)
public class PushNotificationTest {
    @Rule
    public final StandIn standIn = new StandIn();
    /** Mara's key pair is stored here (so her app is not waiting for the encryption set-up), not at the shared stand-in. */
    private static StandInServer own;
    private static KeyPair keys;

    @BeforeClass
    public static void startOwn() throws Exception {
        own = StandInServer.start();
    }

    @AfterClass
    public static void stopOwn() {
        own.stop();
    }

    @Before
    public void connectOwn() throws Exception {
        StandIn.connect(own);
        JSONObject mara = StandIn.user(0);
        // The pair is stored only while keys is still null, that is on the first test, because own
        // keeps it for the remaining tests.
        if (keys == null) keys = new OtherDevice(mara).storeKeyPair(mara.getString("password"));
    }

    @Test
    public void messageIsNotifiedAndItsTapOpensTheChat() throws Exception {
        MainActivity main = logIn();
        new OtherDevice(StandIn.user(1)).post("/message/send", "conversation_id", "1", "text", "The boat is ready");

        Notification notification = notificationWith("The boat is ready");
        // The notification's title must carry the sender's display name.
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString().contains("Otto Brenner"));
        // Under Robolectric, sending the PendingIntent only records the started service. The
        // service is therefore built and its command run by hand, with flags 0 and start id 1.
        notification.contentIntent.send();
        Intent tapped = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(NotiService.class.getName(), tapped.getComponent().getClassName());
        Robolectric.buildService(NotiService.class, tapped).create().startCommand(0, 1);

        Activity chat = StandIn.next();
        assertTrue(chat instanceof TopBarActivity);
        // The chat is opened through intent extras: the fragment class as targetFragment, and the
        // chat as a Parcelable in the "params" bundle.
        assertEquals(ChatFragment.class, chat.getIntent().getSerializableExtra("targetFragment"));
        BaseChat opened = chat.getIntent().getBundleExtra("params").getParcelable("chat");
        assertEquals(1L, opened.getId());
        assertEquals(EntityType.Conversation, opened.getModelType());
    }

    @Test
    public void messageIsNotNotifiedWithInAppNotificationsSwitchedOff() throws Exception {
        MainActivity main = logIn();
        // Clicks the options menu item whose id is 1, which must start the preferences activity.
        assertTrue(shadowOf(main).clickMenuItem(1));
        Activity preferences = StandIn.next();
        StandIn.waitFor(() -> preferences.findViewById(R.id.ll_notifications) != null);
        preferences.findViewById(R.id.ll_notifications).performClick();
        // The switch is created only after the notifications section opens. It must start checked,
        // so one click turns it off.
        assertTrue(StandIn.waitFor(() -> preferences.findViewById(R.id.switch_noti_in_app) != null));
        CompoundButton inApp = preferences.findViewById(R.id.switch_noti_in_app);
        assertTrue(inApp.isShown() && inApp.isChecked());
        inApp.performClick();

        // Reads the stored setting directly, to prove the click reached the preferences before
        // anything is sent.
        assertFalse(new NotificationSettings(main).getInAppNotification());
        // The unread count is taken before sending, so the wait below can tell that this message
        // arrived even though no notification shows it.
        int unread = ChatManager.INSTANCE.getConversation(1).getUnreadCount();
        new OtherDevice(StandIn.user(1)).post("/message/send", "conversation_id", "1", "text", "Quiet please");

        // The message has arrived (the chat counts it unread), but no notification shows it.
        assertTrue(StandIn.waitFor(() -> ChatManager.INSTANCE.getConversation(1).getUnreadCount() > unread));
        for (Notification n : posted()) {
            // String.valueOf turns a missing text into "null", so a notification without text does
            // not throw and does not match.
            assertFalse(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)).contains("Quiet please"));
        }
    }

    @Test
    public void firebaseMessageIsNotifiedOnceThePushIdIsRegistered() throws Exception {
        logIn();
        // the main screen registers push after the login; in the background the socket is closed
        assertTrue(StandIn.waitFor(() -> App.getAppComponent().getLoginSettings().isPushEnabled()));
        // Going to the background must close the socket. The test waits for that, so the message
        // cannot also arrive over the socket.
        StandIn.background();
        assertTrue(StandIn.waitFor(() -> !SocketManager.isConnected()));
        // Only the message's hash and conversation id travel in the push. The app has to fetch the
        // message itself to show its text.
        JSONObject sent = new OtherDevice(StandIn.user(1)).post("/message/send", "conversation_id", "1", "text", "A buoy drifted in")
                .getJSONObject("message");

        Intent push = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("from", "YOUR_FCM_SENDER_ID").putExtra("message", sent.getString("hash")).putExtra("conversation_id", "1");
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);

        // the fetched message is shown 500 ms later: the main looper's clock is moved on
        assertTrue(StandIn.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return !posted().isEmpty();
        }));
        // The background notification lists messages in EXTRA_TEXT_LINES, unlike the single
        // EXTRA_TEXT that the socket route is checked by.
        CharSequence[] lines = posted().get(0).extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        assertTrue(Arrays.toString(lines).contains("A buoy drifted in"));
    }

    private static java.util.List<Notification> posted() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    private static MainActivity logIn() throws Exception {
        MainActivity main = (MainActivity) StandIn.logIn(StandIn.user(0));
        // Tests start only once the app holds the private key stored in connectOwn.
        assertTrue(StandIn.waitFor(() -> keys.getPrivate().equals(App.getAppComponent().getAuthSettings().getPrivateKey())));
        return main;
    }

    /** The app's posted notification whose text contains the text (waited for). */
    private static Notification notificationWith(String text) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // A one-element array lets the lambda hand back the notification it finds.
        Notification[] found = new Notification[1];
        StandIn.waitFor(() -> {
            for (Notification n : shadowOf(manager).getAllNotifications()) {
                CharSequence shown = n.extras.getCharSequence(Notification.EXTRA_TEXT);
                // Later matches overwrite earlier ones, so the last matching notification in the
                // list is returned.
                if (shown != null && shown.toString().contains(text)) found[0] = n;
            }
            return found[0] != null;
        });
        // On failure, the message lists every posted notification, to show what arrived instead.
        assertNotNull("no notification with " + text + " in " + shadowOf(manager).getAllNotifications(), found[0]);
        return found[0];
    }
}
