/*
 * Wraps one socket.io client socket for a server URL and routes its events to optional callbacks.
 * The constructor only builds the socket; connect() attaches a fixed set of handler objects, opens
 * the socket and sends registration data. Handlers read the matching listener field of this object
 * when their event fires, so listeners can be set at any time. disconnect() and reconnect() detach
 * the handlers from the current socket, close it and build a fresh one, while a status supplied
 * from outside through setStatus decides whether reconnect opens the new socket.
 */
package de.weldetia.stashcat_api.endpoints;

import android.util.Log;

import io.socket.client.Socket;
import io.socket.client.Url;
import io.socket.client.IO;
import io.socket.emitter.Emitter;

import de.weldetia.stashcat_api.ApiConfig;
import de.weldetia.stashcat_api.utils.ServerJsonObject;
import de.weldetia.stashcat_api.model.cloud.File;
import de.weldetia.stashcat_api.model.enums.EntityType;
import de.weldetia.stashcat_api.model.enums.ResultStatus;
import de.weldetia.stashcat_api.model.messages.Message;
import de.weldetia.stashcat_api.model.socket.KeySyncRequestLocation;
import de.weldetia.stashcat_api.model.socket.MessageEvent;
import de.weldetia.stashcat_api.model.socket.RegistrationData;
import de.jalvirio.stashcat.stashlog.StashLogger;

import org.json.JSONObject;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

public class SocketConnection
{
  /**
   * Log tag, set to "SocketConn"; only reconnect uses it, and the other log calls pass the same
   * text as a literal.
   */
  private final String TAG;
  /**
   * Event names on the wire. Those registered in addListeners are received; EVENT_STARTED_TYPING
   * and EVENT_SENT_MISSING_KEY are only emitted, and EVENT_KEY_SYNC_ABORT and
   * EVENT_KEY_SYNC_PAYLOAD are both received and emitted.
   */
  private final String EVENT_MESSAGE_SYNC;
  private final String EVENT_USER_STARTED_TYPING;
  private final String EVENT_NEW_INVITE;
  private final String EVENT_KEY_SYNC_REQUEST;
  private final String EVENT_KEY_SYNC_ABORT;
  private final String EVENT_KEY_SYNC_PAYLOAD;
  private final String EVENT_NEW_DEVICE_CONNECTED;
  private final String EVENT_DEVICE_DISCONNECTED;
  private final String EVENT_STARTED_TYPING;
  private final String EVENT_SENT_MISSING_KEY;
  private final String EVENT_KEY_REQUEST;
  private final String EVENT_RECEIVING_KEY;
  private final String EVENT_OBJECT_CHANGE;
  private final String EVENT_FILE_CHANGE;
  /**
   * Handler objects are built once per SocketConnection and shared by every socket it creates.
   * removeListeners detaches them by passing these same instances to off, so replacing one after
   * connect would leave the old one attached.
   */
  private Emitter.Listener connectErrorHandler = new ConnectErrorHandler(this);
  /**
   * Read by every setupSocket call and never changed after construction.
   */
  private String serverUrl;
  /**
   * Changed only through setStatus and read by reconnect via isSocketActive; it stays null until
   * first set.
   */
  private SocketStatus status;
  /**
   * Listener fields are package-private so that the handler classes can read them when an event
   * fires; a null field makes the handler drop that event.
   */
  OnReconnectErrorListener reconnectErrorListener;
  private Emitter.Listener errorHandler = new ErrorHandler(this);
  OnErrorListener errorListener;
  OnReconnectListener reconnectListener;
  OnTimeOutListener timeOutListener;
  private Emitter.Listener timeOutHandler = new TimeOutHandler(this);
  private Emitter.Listener objectChangedHandler = new ObjectChangedHandler(this);
  private Emitter.Listener fileChangeHandler = new FileChangeHandler(this);
  private Emitter.Listener receiveKeyHandler = new ReceiveKeyHandler(this);
  private Emitter.Listener reconnectFailedHandler = new ReconnectFailedHandler(this);
  private Emitter.Listener deviceDisconnectedHandler = new DeviceIpRemovedHandler(this);
  private Emitter.Listener deviceConnectedHandler = new DeviceIpAddedHandler(this);
  private Emitter.Listener keySyncPayloadHandler = new DeviceKeyHandler(this);
  private Emitter.Listener inviteHandler = new InviteHandler(this);
  private Emitter.Listener messageSyncHandler = new MessageSyncHandler(this);
  private Emitter.Listener notificationHandler = new NotificationHandler(this);
  private Emitter.Listener keySyncAbortHandler = new DeviceCreatedHandler(this);
  private Emitter.Listener reconnectingHandler = new CallbackForwarder(this);
  private Emitter.Listener typingHandler = new ChannelEventHandler(this);
  private Emitter.Listener keySyncRequestHandler = new KeySyncRequestHandler(this);
  private Emitter.Listener reconnectAttemptHandler = new ReconnectAttemptHandler(this);
  private Emitter.Listener keyRequestHandler = new KeyRequestHandler(this);
  private Emitter.Listener reconnectErrorHandler = new ReconnectErrorHandler(this);
  private Emitter.Listener connectHandler = new SocketStatusHandler(this);
  OnConnectErrorListener connectErrorListener;
  private Emitter.Listener connectingHandler = new SocketNotifyHandler(this);
  OnFileChangeListener fileChangeListener;
  /**
   * The current socket, which is null only while setupSocket has never succeeded; hasSocket or
   * isValidSocket guards every use.
   */
  private Socket socket;
  OnDisconnectListener disconnectListener;
  OnTypeListener typeListener;
  OnReconnectAttemptListener reconnectAttemptListener;
  OnUserChangedListener userChangedListener;
  private Emitter.Listener reconnectHandler = new SocketEventHandler(this);
  OnMessageSyncListener messageSyncListener;
  OnReconnectFailedListener reconnectFailedListener;
  OnKeyRequestListener keyRequestListener;
  OnKeySyncPayloadListener keySyncPayloadListener;
  OnReceiveInviteListener inviteListener;
  OnConnectingListener connectingListener;
  private final String EVENT_NOTIFICATION;
  private Emitter.Listener disconnectHandler = new SocketForwardHandler(this);
  OnNotificationListener notificationListener;
  OnDeviceConnectionListener deviceConnectionListener;
  OnReconnectingListener reconnectingListener;
  OnKeySyncRequestListener keySyncRequestListener;
  OnObjectChangedListener objectChangedListener;
  OnReceiveKeyListener receiveKeyListener;
  OnKeySyncAbortListener keySyncAbortListener;
  OnConnectListener connectListener;
  
  /**
   * Builds the socket but does not connect it, so connect() must follow before any server event
   * can arrive.
   */
  SocketConnection(String serverUrl)
  {
    this.TAG = "SocketConn";
    this.EVENT_NOTIFICATION = "notification";
    this.EVENT_MESSAGE_SYNC = "message_sync";
    this.EVENT_USER_STARTED_TYPING = "user-started-typing";
    this.EVENT_NEW_INVITE = "new_invite";
    this.EVENT_KEY_SYNC_REQUEST = "key_sync_request";
    this.EVENT_KEY_SYNC_ABORT = "key_sync_abort";
    this.EVENT_KEY_SYNC_PAYLOAD = "key_sync_payload";
    this.EVENT_NEW_DEVICE_CONNECTED = "new_device_connected";
    this.EVENT_DEVICE_DISCONNECTED = "device_disconnected";
    this.EVENT_STARTED_TYPING = "started-typing";
    this.EVENT_SENT_MISSING_KEY = "sentMissingKey";
    this.EVENT_KEY_REQUEST = "key_request";
    this.EVENT_RECEIVING_KEY = "recieving_key";
    this.EVENT_OBJECT_CHANGE = "object_change";
    this.EVENT_FILE_CHANGE = "file_change";
    StashLogger.debug("SocketConn", "********* SocketConn *******\n________ %s _______", new Object[] { serverUrl });
    this.serverUrl = serverUrl;
    setupSocket();
  }
  
  /**
   * Builds a new socket for serverUrl and stores it in this.socket without connecting it or
   * attaching handlers. forceNew gives each socket its own manager, so closing a socket from an
   * earlier call does not touch this one. The port is forced to 443, automatic reconnection is on,
   * and the connect timeout is 10000 ms.
   */
  private void setupSocket()
  {
    StashLogger.debug("SocketConn", "********* setup socket *******");
    try
    {
      IO.Options options = new IO.Options();
      options.forceNew = true;
      options.port = 443;
      options.reconnection = true;
      options.timeout = 10000L;
      String path = Url.parse(this.serverUrl).getPath();
      String url = this.serverUrl;
      // a path in the server URL is passed as an option and cut from the URL
      if (!path.isEmpty() && !path.equals("/"))
      {
        options.path = path;
        // Example: a path of /push is sent as options.path and removed from the URL text;
        // String.replace removes every occurrence of that text, not only the trailing one.
        url = url.replace(path, "");
      }
      // new URL(...).toURI() rejects a malformed server URL with one of the two exceptions caught
      // below.
      this.socket = IO.socket(new URL(url).toURI(), options);
    }
    catch (URISyntaxException | MalformedURLException e)
    {
      // The failure is only logged. this.socket keeps its previous value, which is null on the
      // first call, and the guarded methods then do nothing.
      StashLogger.error("SocketConn", e.toString());
    }
  }
  
  /**
   * Builds the new socket before detaching and closing the old one, then opens the new socket only
   * if the current status counts as active. Example: with status RECONNECT_ERROR the fresh socket
   * is connected, while with DISCONNECT or no status set it stays unconnected until connect() is
   * called. If setupSocket fails, this.socket still refers to the old socket, which is closed and,
   * with an active status, connected again.
   */
  public void reconnect()
  {
    Socket oldSocket = this.socket;
    setupSocket();
    if (oldSocket != null)
    {
      disconnect(oldSocket);
      StashLogger.debug(this.TAG, "disconnect socket...");
    }
    if (isSocketActive())
    {
      connect();
      StashLogger.debug(this.TAG, "connect socket...");
    }
  }
  
  private boolean hasSocket()
  {
    return this.socket != null;
  }
  
  /**
   * Subscribes each handler to its event on the current socket. socket.on appends rather than
   * replaces, so a second call on the same socket would deliver each event twice; connect() is its
   * only caller.
   */
  private void addListeners()
  {
    if (!hasSocket()) {
      return;
    }
    this.socket.on(this.EVENT_NOTIFICATION, this.notificationHandler);
    this.socket.on(this.EVENT_MESSAGE_SYNC, this.messageSyncHandler);
    this.socket.on(this.EVENT_USER_STARTED_TYPING, this.typingHandler);
    this.socket.on(this.EVENT_NEW_INVITE, this.inviteHandler);
    this.socket.on(this.EVENT_FILE_CHANGE, this.fileChangeHandler);
    this.socket.on(this.EVENT_OBJECT_CHANGE, this.objectChangedHandler);
    this.socket.on(this.EVENT_KEY_REQUEST, this.keyRequestHandler);
    this.socket.on(this.EVENT_RECEIVING_KEY, this.receiveKeyHandler);
    this.socket.on(this.EVENT_KEY_SYNC_REQUEST, this.keySyncRequestHandler);
    this.socket.on(this.EVENT_KEY_SYNC_ABORT, this.keySyncAbortHandler);
    this.socket.on(this.EVENT_KEY_SYNC_PAYLOAD, this.keySyncPayloadHandler);
    this.socket.on(this.EVENT_NEW_DEVICE_CONNECTED, this.deviceConnectedHandler);
    this.socket.on(this.EVENT_DEVICE_DISCONNECTED, this.deviceDisconnectedHandler);
    this.socket.on("connect", this.connectHandler);
    this.socket.on("connecting", this.connectingHandler);
    this.socket.on("connect_error", this.connectErrorHandler);
    this.socket.on("connect_timeout", this.timeOutHandler);
    this.socket.on("reconnect", this.reconnectHandler);
    this.socket.on("reconnect_attempt", this.reconnectAttemptHandler);
    this.socket.on("reconnecting", this.reconnectingHandler);
    this.socket.on("reconnect_failed", this.reconnectFailedHandler);
    this.socket.on("reconnect_error", this.reconnectErrorHandler);
    this.socket.on("disconnect", this.disconnectHandler);
    this.socket.on("error", this.errorHandler);
  }
  
  /**
   * A socket counts as active when it exists and the status is any value except UNKNOWN and
   * DISCONNECT; a status never set (null) is inactive too. Error and failure states count as
   * active, so reconnect() still opens the new socket after, for example, RECONNECT_FAILED.
   */
  private boolean isSocketActive()
  {
    return (this.socket != null) && ((this.status == SocketStatus.CONNECTING) || (this.status == SocketStatus.CONNECTED) || (this.status == SocketStatus.CONNECT_ERROR) || (this.status == SocketStatus.CONNECT_FAILED) || (this.status == SocketStatus.CONNECT_TIMEOUT) || (this.status == SocketStatus.RECONNECT) || (this.status == SocketStatus.RECONNECTING) || (this.status == SocketStatus.RECONNECT_ATTEMPT) || (this.status == SocketStatus.RECONNECT_ERROR) || (this.status == SocketStatus.RECONNECT_FAILED) || (this.status == SocketStatus.ERROR));
  }
  
  /**
   * Drops the event without notice when there is no socket.
   */
  private void emit(String event, Object... args)
  {
    if (!hasSocket()) {
      return;
    }
    this.socket.emit(event, args);
  }
  
  /**
   * Has a side effect: with no socket it tries setupSocket first. A socket built this way is
   * neither connected nor has handlers, so the result is then false.
   */
  public boolean isConnected()
  {
    if (!hasSocket()) {
      setupSocket();
    }
    return (this.socket != null) && (this.socket.connected());
  }
  
  /**
   * The status comes from outside; this class never calls this method itself and reads the value
   * only in reconnect().
   */
  public void setStatus(SocketStatus status)
  {
    this.status = status;
  }
  
  public SocketStatus getStatus()
  {
    return this.status;
  }
  
  /**
   * Detaches the handlers from the given socket, which may be an old one already replaced in
   * this.socket; off matches them by the same instances that addListeners used.
   */
  private void removeListeners(Socket socket)
  {
    if (!isValidSocket(socket)) {
      return;
    }
    socket.off(this.EVENT_NOTIFICATION, this.notificationHandler);
    socket.off(this.EVENT_MESSAGE_SYNC, this.messageSyncHandler);
    socket.off(this.EVENT_USER_STARTED_TYPING, this.typingHandler);
    socket.off(this.EVENT_NEW_INVITE, this.inviteHandler);
    socket.off(this.EVENT_FILE_CHANGE, this.fileChangeHandler);
    socket.off(this.EVENT_OBJECT_CHANGE, this.objectChangedHandler);
    socket.off(this.EVENT_KEY_REQUEST, this.keyRequestHandler);
    socket.off(this.EVENT_RECEIVING_KEY, this.receiveKeyHandler);
    socket.off(this.EVENT_KEY_SYNC_REQUEST, this.keySyncRequestHandler);
    socket.off(this.EVENT_KEY_SYNC_ABORT, this.keySyncAbortHandler);
    socket.off(this.EVENT_KEY_SYNC_PAYLOAD, this.keySyncPayloadHandler);
    socket.off(this.EVENT_NEW_DEVICE_CONNECTED, this.deviceConnectedHandler);
    socket.off(this.EVENT_DEVICE_DISCONNECTED, this.deviceDisconnectedHandler);
    socket.off("connect", this.connectHandler);
    socket.off("connecting", this.connectingHandler);
    socket.off("connect_error", this.connectErrorHandler);
    socket.off("connect_timeout", this.timeOutHandler);
    socket.off("reconnect", this.reconnectHandler);
    socket.off("reconnect_attempt", this.reconnectAttemptHandler);
    socket.off("reconnecting", this.reconnectingHandler);
    socket.off("reconnect_failed", this.reconnectFailedHandler);
    socket.off("reconnect_error", this.reconnectErrorHandler);
    socket.off("disconnect", this.disconnectHandler);
    socket.off("error", this.errorHandler);
  }
  
  /**
   * Registers the client under event "userid" with the JSON from RegistrationData.toJson2();
   * connect() sends this right after opening the socket.
   */
  void sendUserId(RegistrationData registrationData)
  {
    emit("userid", new Object[] { registrationData.toJson2() });
  }
  
  /**
   * Argument order: access token, user key, the entity type's text, then the id as a decimal
   * string; for id 42 the last argument is "42".
   */
  public void sendTyping(EntityType type, long id)
  {
    emit(this.EVENT_STARTED_TYPING, new Object[] { ApiConfig.getAccessToken(), ApiConfig.getUserKey(), type.getText(), Long.toString(id) });
  }
  
  /**
   * Sends the id as a boxed Long, not as a string the way sendTyping does.
   */
  public void sendMessageRead(long messageId)
  {
    emit("message_read", new Object[] { Long.valueOf(messageId) });
  }
  
  /**
   * Builds one JSON object with receiver, id and key, and emits it as a JSON string. The id field
   * name depends on type: Channel uses channel_id and every other type uses conversation_id, so
   * (Conversation, 7) gives conversation_id "7". Any exception is logged with its stack trace, and
   * nothing is sent.
   */
  public void sendMissingKey(EntityType type, long id, String key, String receiver)
  {
    try
    {
      JSONObject json = new JSONObject();
      json.put("reciever", (Object)receiver);
      json.put(type == EntityType.Channel ? "channel_id" : "conversation_id", (Object)Long.toString(id));
      json.put("key", (Object)key);
      emit(this.EVENT_SENT_MISSING_KEY, new Object[] { json.toString() });
    }
    catch (Exception e)
    {
      StashLogger.error("SocketConn", Log.getStackTraceString(e));
    }
  }
  
  /**
   * Emits the abort with only the access token and user key.
   */
  public void abortKeySync()
  {
    emit(this.EVENT_KEY_SYNC_ABORT, new Object[] { ApiConfig.getAccessToken(), ApiConfig.getUserKey() });
  }
  
  /**
   * Unlike sendMissingKey, this passes the JSON object itself to emit, after the access token and
   * user key, rather than its string text.
   */
  public void sendKeySyncPayload(String encryptedPrivateKey)
  {
    JSONObject json = new JSONObject();
    try
    {
      json.put("encrypted_private_key", (Object)encryptedPrivateKey);
      emit(this.EVENT_KEY_SYNC_PAYLOAD, new Object[] { ApiConfig.getAccessToken(), ApiConfig.getUserKey(), json });
    }
    catch (org.json.JSONException e)
    {
      // A failed put is logged, and nothing is sent.
      StashLogger.error("SocketConn", Log.getStackTraceString(e));
    }
  }
  
  /**
   * Closes the current socket and puts a new, unconnected one in its place for the next connect:
   * the close itself runs later on the socket's event thread, and SocketManager.reconnect2 reads
   * isConnected() right after this call.
   */
  public void disconnect()
  {
    disconnect(this.socket);
    setupSocket();
  }
  
  /**
   * Listeners are removed before the close, so events the socket raises while closing, its
   * disconnect event included, no longer reach this object's handlers. A null socket is ignored.
   */
  private void disconnect(Socket socket)
  {
    if (!isValidSocket(socket)) {
      return;
    }
    removeListeners(socket);
    socket.disconnect();
    StashLogger.info("SocketConn", "disconnected");
  }
  
  /**
   * Does nothing without a socket. Handlers are attached before the socket opens so that no early
   * event is missed, and the registration follows immediately after connect().
   */
  public void connect()
  {
    if (!hasSocket()) {
      return;
    }
    addListeners();
    this.socket.connect();
    RegistrationData registrationData = new RegistrationData();
    sendUserId(registrationData);
    StashLogger.info("SocketConn", "connected:" + this.socket.connected());
  }
  
  /**
   * The setters only store the listener, and handlers read the field when their event fires; a
   * listener can therefore be set, swapped or cleared with null before or after connect() without
   * touching the socket.
   */
  public void setOnNotificationListener(OnNotificationListener listener)
  {
    this.notificationListener = listener;
  }
  
  public void setOnTypeListener(OnTypeListener listener)
  {
    this.typeListener = listener;
  }
  
  public void setOnErrorListener(OnErrorListener listener)
  {
    this.errorListener = listener;
  }
  
  public void setOnConnectListener(OnConnectListener listener)
  {
    this.connectListener = listener;
  }
  
  public void setOnConnectingListener(OnConnectingListener listener)
  {
    this.connectingListener = listener;
  }
  
  public void setOnTimeOutListener(OnTimeOutListener listener)
  {
    this.timeOutListener = listener;
  }
  
  public void setOnReconnectListener(OnReconnectListener listener)
  {
    this.reconnectListener = listener;
  }
  
  public void setOnReconnectAttemptListener(OnReconnectAttemptListener listener)
  {
    this.reconnectAttemptListener = listener;
  }
  
  public void setOnReconnectingListener(OnReconnectingListener listener)
  {
    this.reconnectingListener = listener;
  }
  
  public void setOnReconnectFailedListener(OnReconnectFailedListener listener)
  {
    this.reconnectFailedListener = listener;
  }
  
  public void setOnReconnectErrorListener(OnReconnectErrorListener listener)
  {
    this.reconnectErrorListener = listener;
  }
  
  public void setOnConnectErrorListener(OnConnectErrorListener listener)
  {
    this.connectErrorListener = listener;
  }
  
  public void setOnDisconnectListener(OnDisconnectListener listener)
  {
    this.disconnectListener = listener;
  }
  
  public void setOnMessageSyncListener(OnMessageSyncListener listener)
  {
    this.messageSyncListener = listener;
  }
  
  public void setOnReceiveInviteListener(OnReceiveInviteListener listener)
  {
    this.inviteListener = listener;
  }
  
  public void setOnFileChangeListener(OnFileChangeListener listener)
  {
    this.fileChangeListener = listener;
  }
  
  public void setOnObjectChangedListener(OnObjectChangedListener listener)
  {
    this.objectChangedListener = listener;
  }
  
  public void setOnUserChangedListener(OnUserChangedListener listener)
  {
    this.userChangedListener = listener;
  }
  
  public void setOnDeviceConnectionListener(OnDeviceConnectionListener listener)
  {
    this.deviceConnectionListener = listener;
  }
  
  public void setOnKeyRequestListener(OnKeyRequestListener listener)
  {
    this.keyRequestListener = listener;
  }
  
  public void setOnReceiveKeyListener(OnReceiveKeyListener listener)
  {
    this.receiveKeyListener = listener;
  }
  
  public void setOnKeySyncRequestListener(OnKeySyncRequestListener listener)
  {
    this.keySyncRequestListener = listener;
  }
  
  public void setOnKeySyncAbortListener(OnKeySyncAbortListener listener)
  {
    this.keySyncAbortListener = listener;
  }
  
  private boolean isValidSocket(Socket socket)
  {
    return socket != null;
  }
  
  /**
   * Assigned only from outside through setStatus; isSocketActive treats every value except UNKNOWN
   * and DISCONNECT as active.
   */
  public static enum SocketStatus
  {
    UNKNOWN,  CONNECTED,  CONNECTING,  DISCONNECT,  CONNECT_FAILED,  CONNECT_ERROR,  CONNECT_TIMEOUT,  ERROR,  RECONNECT,  RECONNECT_ATTEMPT,  RECONNECTING,  RECONNECT_FAILED,  RECONNECT_ERROR;
    
    private SocketStatus() {}
  }
  
  /**
   * Listeners with Object... parameters receive the socket.io event arguments unchanged, as the
   * handler classes pass them on.
   */
  public static abstract interface OnConnectErrorListener
  {
    public abstract void onConnectError(Object... args);
  }
  
  public static abstract interface OnConnectListener
  {
    public abstract void onConnect(Object... args);
  }
  
  public static abstract interface OnConnectingListener
  {
    public abstract void onConnecting(Object... args);
  }
  
  public static abstract interface OnDeviceConnectionListener
  {
    public abstract void onDeviceConnected(String deviceId, String ipAddress);
    
    public abstract void onDeviceDisconnected(String deviceId, String ipAddress);
  }
  
  public static abstract interface OnDisconnectListener
  {
    public abstract void onDisconnect(Object... args);
  }
  
  public static abstract interface OnErrorListener
  {
    public abstract void onError(Object... args);
  }
  
  /**
   * status is taken from the file itself via File.getStatus(), and userId is -1 when the event has
   * none.
   */
  public static abstract interface OnFileChangeListener
  {
    public abstract void onFileChanged(long userId, File file, ResultStatus status, long time);
  }
  
  /**
   * Either id is -1 when the event lacks it.
   */
  public static abstract interface OnKeyRequestListener
  {
    public abstract void onKeyRequest(long userId, long askingUserId);
  }
  
  public static abstract interface OnKeySyncAbortListener
  {
    public abstract void onKeySyncAbort(String deviceId, long timestamp);
  }
  
  public static abstract interface OnKeySyncPayloadListener
  {
    public abstract void onKeySyncPayload(String deviceId, String payload);
  }
  
  public static abstract interface OnKeySyncRequestListener
  {
    /**
     * deviceId and ipAddress are "unknown", and timestamp is -1, when the event lacks them.
     */
    public abstract void onKeySyncRequest(String deviceId, String ipAddress, KeySyncRequestLocation location, long timestamp, String worm);
  }
  
  public static abstract interface OnMessageSyncListener
  {
    public abstract void onMessageSync(Message message);
  }
  
  public static abstract interface OnNotificationListener
  {
    public abstract void onNotification(MessageEvent event);
  }
  
  /**
   * As called from ObjectChangedHandler, type is only Channel or Conversation, and json is the
   * whole event payload, not just its object field.
   */
  public static abstract interface OnObjectChangedListener
  {
    public abstract void onObjectChanged(long userId, EntityType type, long time, String event, ServerJsonObject json);
  }
  
  /**
   * Carries no data; the invite payload is only logged.
   */
  public static abstract interface OnReceiveInviteListener
  {
    public abstract void onInvite();
  }
  
  public static abstract interface OnReceiveKeyListener
  {
    /**
     * As called from ReceiveKeyHandler, id is never 0.
     */
    public abstract void onReceiveKey(EntityType type, long id);
  }
  
  public static abstract interface OnReconnectAttemptListener
  {
    public abstract void onReconnectAttempt(Object... args);
  }
  
  public static abstract interface OnReconnectErrorListener
  {
    public abstract void onReconnectError(Object... args);
  }
  
  public static abstract interface OnReconnectFailedListener
  {
    public abstract void onReconnectFailed(Object... args);
  }
  
  public static abstract interface OnReconnectListener
  {
    public abstract void onReconnect(Object... args);
  }
  
  public static abstract interface OnReconnectingListener
  {
    public abstract void onReconnecting(Object... args);
  }
  
  public static abstract interface OnTimeOutListener
  {
    public abstract void onTimeOut(Object... args);
  }
  
  public static abstract interface OnTypeListener
  {
    public abstract void onType(EntityType type, long chatId, long userId);
  }
  
  public static abstract interface OnUserChangedListener
  {
    /**
     * Called for object_change events whose type is userinfo, with the whole payload as json.
     */
    public abstract void onUserChanged(long userId, long time, String event, ServerJsonObject json);
  }
}
