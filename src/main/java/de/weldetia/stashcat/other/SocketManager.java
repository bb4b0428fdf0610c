package de.weldetia.stashcat.other;

import com.google.common.eventbus.AsyncEventBus;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import de.weldetia.stashcat.chat.ChatManager;
import de.weldetia.stashcat.events.SocketEvents;
import de.weldetia.stashcat.files.ApiProvider;
import de.weldetia.stashcat.files.SocketClient;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.settings2.LoginSettings;
import de.weldetia.stashcat_api.endpoints.SocketConnection;
import de.weldetia.stashcat_api.model.enums.EntityType;
import de.weldetia.stashcat_api.model.messages.Message;
import de.jalvirio.stashcat.stashlog.StashLogger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class SocketManager {

    private static String logTag = "Socket";
    /**
     * Holds at most one listener, and setStatusListener replaces it. Each callback reads this
     * field when it fires, so a listener set after connect2 still gets later changes.
     */
    private static SocketClient.OnSocketStatusChangedListener statusListener;

    public static AsyncEventBus eventBus;

    static {
        ThreadFactoryBuilder threadFactoryBuilder = new ThreadFactoryBuilder();
        threadFactoryBuilder.setNameFormat(logTag + "-event-thread-%d");
        ExecutorService executorService = Executors.newCachedThreadPool(threadFactoryBuilder.build());
        // Subscribers run on pool threads named Socket-event-thread-N, so posting from socket
        // callbacks does not wait for them.
        eventBus = new AsyncEventBus(executorService);
    }

    /**
     * Connects to the socket server
     * Creates the socket and sets the events
     */
    public static void connect2() {
        SocketConnection socketClient = ApiProvider.getApi().getSocketClient();

        logInitState();
        // Captured by the callbacks below, which log its server URL.
        LoginSettings settings = App.getAppComponent().getLoginSettings();

        // Example: a user id of -1 blocks both branches, so nothing happens. A connected client
        // with a connection id and a user takes the second branch and reconnects. A missing socket
        // id blocks only the first branch.
        if (!socketClient.isConnected() && settings.getSocketId() != null && settings.hasConnectionId() && App.getAppComponent().getSessionInfo().getUserId() != -1) {
            StashLogger.info(logTag, "connect()");
            // All listeners are set before connect() so callbacks from the first connection
            // attempt find them in place.
            socketClient.setOnNotificationListener(
                    notification -> {
                        StashLogger.info(logTag, "Notified");
                        Message msg = notification.getMessage();
                        if (msg != null) {
                            // The kind is set to message before subscribers see it.
                            msg.setKind("message");
                            if (msg.isEncrypted()) {
                                String encKey = ChatManager.INSTANCE.getEncryptionKey(msg.getTargetType(), msg.getTargetId());
                                // Without a usable key the message stays encrypted and is still
                                // posted.
                                if (encKey != null && !encKey.isEmpty()) {
                                    notification.getMessage().decrypt(encKey);
                                }
                            }
                        }
                        // Posted even when the notification carries no message.
                        eventBus.post(new SocketEvents.Notified(notification));
                    }
            );

            socketClient.setOnTypeListener((user_id, target_id, target_type) -> eventBus.post(new SocketEvents.UserStartedTyping(user_id, target_id, target_type)));

            socketClient.setOnMessageSyncListener(message -> eventBus.post(new SocketEvents.MessageSync(message)));

            socketClient.setOnObjectChangedListener((targetId, targetType, objectId, objectType, revision) -> eventBus.post(new SocketEvents.ObjectChanged(targetId, targetType, objectId, objectType, revision)));

            // User changes reuse ObjectChanged with EntityType.USER as the target type, so
            // subscribers handle them through the object-change event.
            socketClient.setOnUserChangedListener((userId, userRevision, deviceId, deviceRevision) -> eventBus.post(new SocketEvents.ObjectChanged(userId, EntityType.USER, userRevision, deviceId, deviceRevision)));

            // Error, timeout and disconnect callbacks post Disconnected before updating the
            // status. Reconnect posts Reconnected. The connect, connecting, connect-error and
            // other reconnect callbacks only update the status and notify the listener.
            socketClient.setOnErrorListener(args -> {
                eventBus.post(new SocketEvents.Disconnected());

                StashLogger.error(logTag, "Error");

                // statusListener receives the value read back from the client right after it is
                // set.
                socketClient.setStatus(SocketConnection.SocketStatus.ERROR);
                StashLogger.error(logTag, " - errorListener - status: %s", socketClient.getStatus());
                StashLogger.error(logTag, " - socket url - %s", settings.getServerUrl());

                if (statusListener != null) {
                    statusListener.onStatusChanged(socketClient.getStatus());
                }
            });

            socketClient.setOnConnectListener(args -> {
                StashLogger.info(logTag, "Connect successful");

                socketClient.setStatus(SocketConnection.SocketStatus.CONNECTED);
                StashLogger.debug(logTag, " - connectListener - status: %s", socketClient.getStatus().toString());
                StashLogger.debug(logTag, " - socket url - %s", settings.getServerUrl());

                if (statusListener != null) {
                    statusListener.onStatusChanged(socketClient.getStatus());
                }
            });

            socketClient.setOnConnectingListener(args -> {
                socketClient.setStatus(SocketConnection.SocketStatus.CONNECTING);
                StashLogger.debug(logTag, " - connectingListener - status: %s", socketClient.getStatus());
                StashLogger.debug(logTag, " - socket url - %s", settings.getServerUrl());

                if (statusListener != null) {
                    statusListener.onStatusChanged(socketClient.getStatus());
                }
            });

            socketClient.setOnConnectErrorListener(args -> {
                socketClient.setStatus(SocketConnection.SocketStatus.CONNECT_ERROR);
                StashLogger.error(logTag, " - connectErrorListener - status: %s", socketClient.getStatus());
                StashLogger.error(logTag, " - socket url - %s", settings.getServerUrl());
                if (statusListener != null) {
                    statusListener.onStatusChanged(socketClient.getStatus());
                }
            });

            socketClient.setOnTimeOutListener(args -> {
                StashLogger.info(logTag, "timeout successful");

                eventBus.post(new SocketEvents.Disconnected());

                socketClient.setStatus(SocketConnection.SocketStatus.CONNECT_TIMEOUT);
                StashLogger.debug(logTag, " - timeoutListener - status: %s", socketClient.getStatus());
                StashLogger.debug(logTag, " - socket url - %s", settings.getServerUrl());

                if (statusListener != null) {
                    statusListener.onStatusChanged(socketClient.getStatus());
                }
            });

            socketClient.setOnDisconnectListener(args -> {
                eventBus.post(new SocketEvents.Disconnected());

                StashLogger.info(logTag, "Disconnect successful");

                socketClient.setStatus(SocketConnection.SocketStatus.DISCONNECT);
                StashLogger.debug(logTag, " - disconnectListener - status: %s", socketClient.getStatus());
                StashLogger.debug(logTag, " - socket url - %s", settings.getServerUrl());

                if (statusListener != null) {
                    statusListener.onStatusChanged(socketClient.getStatus());
                }
            });

            socketClient.setOnReconnectListener(args -> {
                eventBus.post(new SocketEvents.Reconnected());

                StashLogger.info(logTag, "Reconnect successful");

                socketClient.setStatus(SocketConnection.SocketStatus.RECONNECT);
                StashLogger.debug(logTag, " - reconnectListener - status: %s", socketClient.getStatus());
                StashLogger.debug(logTag, " - socket url - %s", settings.getServerUrl());

                if (statusListener != null) {
                    statusListener.onStatusChanged(socketClient.getStatus());
                }
            });

            socketClient.setOnReconnectAttemptListener(args -> {
                socketClient.setStatus(SocketConnection.SocketStatus.RECONNECT_ATTEMPT);
                StashLogger.debug(logTag, " - reconnectAttemptListener - status: %s", socketClient.getStatus());
                StashLogger.debug(logTag, " - socket url - %s", settings.getServerUrl());

                if (statusListener != null) {
                    statusListener.onStatusChanged(socketClient.getStatus());
                }
            });

            socketClient.setOnReconnectingListener(args -> {
                socketClient.setStatus(SocketConnection.SocketStatus.RECONNECTING);
                StashLogger.debug(logTag, " - reconnectingListener - status: %s", socketClient.getStatus());
                StashLogger.debug(logTag, " - socket url - %s", settings.getServerUrl());

                if (statusListener != null) {
                    statusListener.onStatusChanged(socketClient.getStatus());
                }
            });

            socketClient.setOnReconnectErrorListener(args -> {
                socketClient.setStatus(SocketConnection.SocketStatus.RECONNECT_ERROR);
                StashLogger.error(logTag, " - reconnectErrorListener - status: %s", socketClient.getStatus());
                StashLogger.error(logTag, " - socket url - %s", settings.getServerUrl());

                if (statusListener != null) {
                    statusListener.onStatusChanged(socketClient.getStatus());
                }
            });

            socketClient.setOnReconnectFailedListener(args -> {
                socketClient.setStatus(SocketConnection.SocketStatus.RECONNECT_FAILED);
                StashLogger.warn(logTag, " - reconnectFailedListener - status: %s", socketClient.getStatus());
                StashLogger.warn(logTag, " - socket url - %s", settings.getServerUrl());

                if (statusListener != null) {
                    statusListener.onStatusChanged(socketClient.getStatus());
                }
            });

            socketClient.setOnReceiveInviteListener(() -> eventBus.post(new SocketEvents.ReviewedInvite()));

            socketClient.setOnFileChangeListener((targetId, file, changeType, revision) -> eventBus.post(new SocketEvents.FileChanged(targetId, file, changeType, revision)));

            // Device connect and disconnect reports go through SocketDeviceListener, which posts
            // DeviceConnectedEvent and DeviceDisconnectedEvent on this bus.
            socketClient.setOnDeviceConnectionListener(new SocketDeviceListener());

            socketClient.setOnKeyRequestListener((userId, askingUserId) -> eventBus.post(new SocketEvents.KeyRequested(userId, askingUserId)));
            socketClient.setOnReceiveKeyListener((chatType, chatId) -> eventBus.post(new SocketEvents.ReceivedKey(chatType, chatId)));
            socketClient.setOnKeySyncRequestListener((deviceId, ip, location, timestamp, worm) -> eventBus.post(new SocketEvents.KeySyncRequest(deviceId, ip, location, timestamp, worm)));
            socketClient.setOnKeySyncAbortListener((deviceId, timestamp) -> eventBus.post(new SocketEvents.KeySyncAbort(deviceId, timestamp)));

            // Starts the connection; the outcome arrives through the connect, connecting and error
            // callbacks set above.
            socketClient.connect();
        } else if (socketClient.isConnected() && settings.hasConnectionId() && App.getAppComponent().getSessionInfo().getUserId() != -1) {
            StashLogger.info(logTag, "reconnect()");
            // reconnect2 disconnects and then calls connect2 again, which checks its conditions
            // anew.
            SocketManager.reconnect2();
        }
    }

    public static void disconnect() {
        SocketConnection socket = ApiProvider.getApi().getSocketClient();

        StashLogger.info(logTag, "Socket soll gestoppt werden...");
        // A null client is only logged and skipped.
        if (socket != null) {
            socket.disconnect();
            StashLogger.info(logTag, "Socket gestoppt");
        } else {
            StashLogger.info(logTag, "Socket -- NICHT -- gestoppt");
        }
    }

    public static SocketConnection.SocketStatus getStatus() {
        return ApiProvider.getApi().getSocketClient().getStatus();
    }

    public static void emitToSocket(EntityType type, long typeId, String key, String value) {
        // Forwards a key for the given entity to the server through sendMissingKey.
        ApiProvider.getApi().getSocketClient().sendMissingKey(type, typeId, key, value);
    }

    public static boolean isConnected() {
        SocketConnection socket = ApiProvider.getApi().getSocketClient();
        // Returns false when the API has no socket client yet.
        return socket != null && socket.isConnected();
    }

    public static void reconnect2() {
        // Disconnect comes first so that connect2 can take its first branch, which needs
        // isConnected to be false.
        SocketManager.disconnect();
        SocketManager.connect2();
    }

    private static void logInitState() {
        SocketConnection socketClient = ApiProvider.getApi().getSocketClient();
        LoginSettings settings = App.getAppComponent().getLoginSettings();
        // The Logged in value shown in the log is hasConnectionId.
        StashLogger.info(logTag, "Init Socket\nLogged in: %b\nConnected: %b\nSocket_id: %s\n", settings.hasConnectionId(), socketClient.isConnected(), settings.getSocketId());
    }

    public static void setStatusListener(SocketClient.OnSocketStatusChangedListener statusListener) {
        // Passing null turns off status notifications.
        SocketManager.statusListener = statusListener;
    }
}
