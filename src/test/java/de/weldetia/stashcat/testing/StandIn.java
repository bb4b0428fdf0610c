// Test helper: the server stand-in, the app pointed at it, and the screens the app starts, followed under Robolectric.
package de.weldetia.stashcat.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Debug;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDebug;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.files.ApiProvider;
import de.weldetia.stashcat.activities.LoginActivity;
import de.weldetia.stashcat.callbacks.ActivityState;
import de.weldetia.stashcat.chat.DataHolder;
import de.weldetia.stashcat.chat.NotificationDataManager;
import de.weldetia.stashcat.controllers.LoginAuthViewController;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.globals.OkhttpClientManager;
import de.weldetia.stashcat.other.SendService;
import de.weldetia.stashcat.other.SocketManager;
import de.weldetia.stashcat.settings2.LoginSettings;
import de.weldetia.stashcat_api.ApiConfig;
import de.weldetia.stashcat_api.certificates.SignatureVerifier;
import de.weldetia.stashcat_api.endpoints.SocketConnection;
import server.StandInServer;

public final class StandIn extends ExternalResource {
    private static StandInServer server;
    /** The stand-in the app is pointed at now. */
    private static StandInServer connected;
    /**
     * Set by the uncaught-exception handler on background threads and read by waitFor on the test
     * thread.
     */
    private static volatile Throwable crash;
    /** The launched activities not yet destroyed, oldest first; only the last one is resumed. */
    private static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    /** As a rule (`@Rule public final StandIn standIn = new StandIn();`): connect() before each test, and after it
     * the activities it launched are stopped and destroyed, so none of them gets the app's static events later. */
    @Override
    protected void before() throws Exception {
        connect();
    }

    @Override
    protected void after() {
        closeScreens();
        // As when the process ends: the app's static push socket closes, so the next test's login connects a new one
        // (a socket still connected sent SocketManager.connect2 into reconnect2, which loops while the close is pending).
        SocketManager.disconnect();
        // The socket's status is reset below only once the close has gone through.
        waitFor(() -> !SocketManager.isConnected());
        // The close drops the socket's listeners first, so its status stays CONNECTED, and the next test's initClients
        // (ApiClient.refreshSocket -> SocketConnection.reconnect) would connect it again before that test's login.
        SocketConnection socket = ApiProvider.getApi().getSocketClient();
        if (socket != null) socket.setStatus(SocketConnection.SocketStatus.DISCONNECT);
        // The rest as a logout and a new process leave it (SessionLogout.clearSessionData, App.resetSession): the
        // caches emptied and the app's static flags at their start values, so every test starts from the same state.
        DataHolder.INSTANCE.clearAll();
        ActivityState.reset();
        App.setLocked(false);
        App.setRestartRequired(true);
        App.setPaused(false);
        NotificationDataManager.END_REACHED = false;
        NotificationDataManager.LOAD_MORE_OFFSET = NotificationDataManager.AMOUNT_TO_LOAD;
        // a send service's last round restarts its timer after the test destroyed it, and its stopSelf ends no service here
        SendService.running = false;
        try {
            // The field is private and static, so reflection sets it back to false; a renamed
            // field fails every test here as an AssertionError.
            Field shown = LoginAuthViewController.class.getDeclaredField("authCheckShown");
            shown.setAccessible(true);
            shown.set(null, false);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** As when the process ends: the launched screens are stopped and destroyed, none is current, background work ends. */
    private static void closeScreens() {
        // The stack is copied and emptied first, so it is empty even if one of the destroys
        // throws.
        List<ActivityController<? extends Activity>> launched = new ArrayList<>(stack);
        stack.clear();
        // Only the last screen is resumed; launch already paused and stopped the older ones, so
        // they only need destroying.
        if (!launched.isEmpty()) launched.get(launched.size() - 1).pause().stop();
        for (ActivityController<? extends Activity> old : launched) old.destroy();
        if (App.getCurrentActivity() != null) App.clearCurrentActivity(App.getCurrentActivity());
        // The test's background work ends within it: left running, it met the next test's App on the shared database
        // (seen: a DAO task's database closed under it by the next App's first open/close). Its requests still on the
        // way are answered within it too (the push socket's stay open): a late answer lands in the next test's App (the
        // private key's, applied there before its login, marks the key as applied and leaves it locked).
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        Dispatcher calls = ApiConfig.getApiClient().dispatcher();
        // The push socket's requests under /socket.io/ stay open by design and would never finish,
        // so they are not waited for.
        BooleanSupplier answered = () -> calls.runningCalls().stream().allMatch(call -> call.request().url().encodedPath().startsWith("/socket.io/"));
        // answered is checked before and after the pool: a request a task sends just as it ends is
        // seen by the second check.
        waitFor(() -> answered.getAsBoolean() && pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && answered.getAsBoolean());
    }

    /**
     * Starts the stand-in once per JVM and points this test's App at it: the server key into SignatureVerifier,
     * the app's own proxy setting, clients rebuilt after App's background set-up.
     */
    public static StandInServer connect() throws Exception {
        // Started once and never stopped here; every test class without its own server shares it.
        if (server == null) server = StandInServer.start();
        return connect(server);
    }

    /**
     * connect() to another stand-in, e.g. a test's own (StandInServer.start()), for a test that changes accounts or keys
     * the other tests rely on; the rule's next connect() points the App back at the shared one.
     */
    public static StandInServer connect(StandInServer server) throws Exception {
        // App's handler writes a report and calls System.exit, which would end the test JVM: waitFor rethrows instead.
        crash = null;
        connected = server;
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> crash = throwable);
        Field key = SignatureVerifier.class.getDeclaredField("serverPublicKey");
        key.setAccessible(true);
        key.set(null, server.publicKey());
        LoginSettings settings = App.getAppComponent().getLoginSettings();
        settings.setUsingProxySettings(true);
        settings.setProxyHost("127.0.0.1");
        settings.setProxyPort(server.proxyPort());
        // App.onCreate builds the clients on a background thread: let it finish, then build them with the proxy.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // If this does not hold within 20 s, the clients are built anyway; the result is not
        // checked.
        waitFor(() -> App.getEncryptionManager() != null && pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        OkhttpClientManager.initClients();
        return server;
    }

    /**
     * As on a device, where stopping a method trace that was never started only logs (Robolectric's ShadowDebug
     * throws): `@Config(shadows = StandIn.DeviceDebug.class)` on tests that open PreferenceFragment (it stops tracing).
     */
    @Implements(Debug.class)
    public static class DeviceDebug extends ShadowDebug {
        /**
         * Empty body: stopping without a trace does nothing, as on a device.
         */
        @Implementation
        protected static void stopMethodTracing() {
        }
    }

    /** Seeded user by index (0 Mara, 1 Otto, 2 Ines, 3 Pavel with the email not validated): email, password, ... */
    public static JSONObject user(int index) {
        // connect() must have run first; an index past the seeded users throws from List.get.
        return server.users().get(index);
    }

    /** Creates, starts and resumes the activity and runs the main looper. */
    public static <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** The next activity the app started (waited for up to 20 s), launched with its intent; null if none. */
    public static Activity next() throws Exception {
        Intent[] started = new Intent[1];
        // Each call takes one intent off Robolectric's queue of started activities.
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        if (started[0] == null) return null;
        // The intent must name its component; an intent without one throws here.
        return launch(Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class), started[0]);
    }

    /**
     * next() of the type: the activities of other types the app started meanwhile are passed over (e.g. the key set-up
     * CryptoActivity that follows a login of a user without keys); null if none was started within 20 s.
     */
    public static <T extends Activity> T next(Class<T> type) {
        Intent[] started = new Intent[1];
        waitFor(() -> {
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                // An intent of another type is taken off the queue and dropped, so a later next()
                // never sees it.
                if (intent.getComponent().getClassName().equals(type.getName())) return (started[0] = intent) != null;
            }
            return false;
        });
        return started[0] == null ? null : launch(type, started[0]);
    }

    /**
     * Types the email into a new login screen, presses its button, waits for the password field, types the password
     * and presses the button again; returns the login screen (the login runs on).
     */
    public static LoginActivity enterLogin(String email, String password) {
        LoginActivity login = launch(LoginActivity.class);
        ((EditText) login.findViewById(R.id.input_identifier)).setText(email);
        login.findViewById(R.id.btn_login).performClick();
        // Fails the test if the password field is not shown within 20 s.
        if (!waitFor(() -> login.findViewById(R.id.til_password).isShown())) throw new AssertionError("no password field");
        ((EditText) login.findViewById(R.id.input_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /** Logs the seeded user in through the login screen and the company choice; returns the screen then shown (MainActivity) once its push socket is registered. */
    public static Activity logIn(JSONObject user) throws Exception {
        enterLogin(user.getString("email"), user.getString("password"));
        Activity companies = next();
        // Each next() waits up to 20 s; when the second finds nothing, the company choice screen
        // is returned.
        Activity main = next();
        // the push socket registers after the login: events the stand-in sends before that reach no one
        waitFor(() -> connected.hasSocket(user.optLong("id")));
        return main != null ? main : companies;
    }

    /** The app goes to the background (home button): the shown activity is paused and stopped. */
    public static void background() {
        // At least one screen must have been launched; an empty stack throws.
        stack.get(stack.size() - 1).pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user comes back to the app: the shown activity is restarted and resumed. */
    public static void foreground() {
        stack.get(stack.size() - 1).restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds or 20 s pass; returns the condition. A background crash is rethrown. */
    public static boolean waitFor(BooleanSupplier condition) {
        // 400 rounds of 50 ms make the 20 s, plus the time idle() takes.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (crash != null) throw new AssertionError("uncaught in the background", crash);
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // The interrupt flag is kept and the condition is not checked again.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        // One last check after the final sleep.
        return condition.getAsBoolean();
    }

    /** The texts of the shown text views (labels, buttons, fields; an empty field as "[its hint]") under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden view hides its whole subtree.
        if (!view.isShown()) return texts;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) texts.add(text.getText().toString());
            else if (text.getHint() != null && text.getHint().length() > 0) texts.add("[" + text.getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            // Depth first, children in index order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** texts(View) of the activity's window. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /**
     * As the system does: the shown activity is paused, the new one created and resumed, the old one stopped, and
     * the finished ones (all of them for FLAG_ACTIVITY_CLEAR_TASK) destroyed.
     */
    private static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<? extends Activity> shown = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (shown != null) shown.pause();
        // A device creates and resumes the screen in one step, before its push socket connects and the events pushed
        // to it arrive (a screen registers for them in onResume): the stand-in holds the socket's requests meanwhile.
        ActivityController<T> controller;
        // connect() must have run before any launch, or connected is null.
        connected.hold();
        try {
            controller = Robolectric.buildActivity(type, intent).setup();
        } finally {
            // Released in finally, so a screen that throws in set-up does not leave the socket
            // held for the next launch.
            connected.release();
        }
        if (shown != null) shown.stop();
        boolean clearTask = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0;
        // The new screen is not in the stack yet, so FLAG_ACTIVITY_CLEAR_TASK destroys only the
        // older ones.
        for (Iterator<ActivityController<? extends Activity>> it = stack.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> old = it.next();
            if (clearTask || old.get().isFinishing()) {
                old.destroy();
                it.remove();
            }
        }
        stack.add(controller);
        // Runs the work the new screen posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }
}
