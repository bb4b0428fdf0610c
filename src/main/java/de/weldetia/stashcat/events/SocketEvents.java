/*
 * Value classes for socket events, each built once with all its fields, read through getters and
 * never changed after construction. The holder class itself cannot be instantiated. Disconnected,
 * Reconnected and ReviewedInvite carry no data, so posting one signals only that the event
 * happened. Of the event classes, only the key-sync family overrides equals and hashCode, and
 * BaseKeySyncRequest compares only device id and timestamp. Because equality is checked with
 * instanceof, a KeySyncRequest and a KeySyncAbort with the same device and time are equal, and the
 * extra request fields play no part in it.
 */
package de.weldetia.stashcat.events;

import de.weldetia.stashcat_api.model.cloud.File;
import de.weldetia.stashcat_api.model.enums.EntityType;
import de.weldetia.stashcat_api.model.enums.ResultStatus;
import de.weldetia.stashcat_api.model.messages.Message;
import de.weldetia.stashcat_api.model.socket.KeySyncRequestLocation;
import de.weldetia.stashcat_api.model.socket.MessageEvent;
import de.weldetia.stashcat_api.utils.ServerJsonObject;

/**
 * The events the socket callbacks become on SocketManager.eventBus.
 */
public final class SocketEvents {

    /**
     * Private so the class serves only as a namespace for the nested event types.
     */
    private SocketEvents() {
    }

    /**
     * A new message ("notification" event).
     */
    public static class Notified {
        private final MessageEvent messageEvent;

        public Notified(MessageEvent messageEvent) {
            this.messageEvent = messageEvent;
        }

        public MessageEvent getMessageEvent() {
            return messageEvent;
        }
    }

    /**
     * Carries the chat (type plus chatId) and the user who started typing.
     */
    public static class UserStartedTyping {
        private final EntityType type;
        private final long chatId;
        private final long senderId;

        public UserStartedTyping(EntityType type, long chatId, long senderId) {
            this.type = type;
            this.chatId = chatId;
            this.senderId = senderId;
        }

        public EntityType getType() {
            return type;
        }

        public long getChatId() {
            return chatId;
        }

        public long getSenderId() {
            return senderId;
        }
    }

    /**
     * A message was read on another device of the user.
     */
    public static class MessageSync {
        private final Message message;

        public MessageSync(Message message) {
            this.message = message;
        }

        public Message getMessage() {
            return message;
        }
    }

    /**
     * An object of the given type changed on the server ("object_change"), or a user changed.
     */
    public static class ObjectChanged {
        /**
         * event holds the raw event name and object the raw server JSON; both are passed through
         * as received, without parsing.
         */
        private final long id;
        private final EntityType type;
        private final long time;
        private final String event;
        private final ServerJsonObject object;

        public ObjectChanged(long id, EntityType type, long time, String event, ServerJsonObject object) {
            this.id = id;
            this.type = type;
            this.time = time;
            this.event = event;
            this.object = object;
        }

        public long getId() {
            return id;
        }

        public EntityType getType() {
            return type;
        }

        /**
         * Returns the same field as getType; either getter gives the same value.
         */
        public EntityType getEntityType() {
            return type;
        }

        public long getTime() {
            return time;
        }

        public String getEvent() {
            return event;
        }

        public ServerJsonObject getObject() {
            return object;
        }
    }

    /**
     * The socket was disconnected, timed out or failed.
     */
    public static class Disconnected {
    }

    /**
     * Marker with no data, posted once the socket is connected again.
     */
    public static class Reconnected {
    }

    /**
     * A new invite arrived ("new_invite").
     */
    public static class ReviewedInvite {
    }

    /**
     * Carries the changed file, the acting user, the result status and the time of the change.
     */
    public static class FileChanged {
        private final long userId;
        private final File file;
        private final ResultStatus status;
        private final long time;

        public FileChanged(long userId, File file, ResultStatus status, long time) {
            this.userId = userId;
            this.file = file;
            this.status = status;
            this.time = time;
        }

        public long getUserId() {
            return userId;
        }

        public File getFile() {
            return file;
        }

        public ResultStatus getStatus() {
            return status;
        }

        public long getTime() {
            return time;
        }
    }

    /**
     * Both strings are stored as passed; null is not checked.
     */
    public static class DeviceConnectedEvent {
        private final String deviceId;
        private final String ipAddress;

        public DeviceConnectedEvent(String deviceId, String ipAddress) {
            this.deviceId = deviceId;
            this.ipAddress = ipAddress;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public String getIpAddress() {
            return ipAddress;
        }
    }

    /**
     * Same two fields as DeviceConnectedEvent, signalling the opposite transition.
     */
    public static class DeviceDisconnectedEvent {
        private final String deviceId;
        private final String ipAddress;

        public DeviceDisconnectedEvent(String deviceId, String ipAddress) {
            this.deviceId = deviceId;
            this.ipAddress = ipAddress;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public String getIpAddress() {
            return ipAddress;
        }
    }

    /**
     * Another user asks for a chat key ("key_request").
     */
    public static class KeyRequested {
        /**
         * Holds two user ids: userId and askingUserId, the user who asks for the key.
         */
        private final long userId;
        private final long askingUserId;

        public KeyRequested(long userId, long askingUserId) {
            this.userId = userId;
            this.askingUserId = askingUserId;
        }

        public long getUserId() {
            return userId;
        }

        public long getAskingUserId() {
            return askingUserId;
        }
    }

    /**
     * The key of a chat arrived ("recieving_key").
     */
    public static class ReceivedKey {
        /**
         * chatType and chatId together name the chat whose key arrived.
         */
        private final EntityType chatType;
        private final long chatId;

        public ReceivedKey(EntityType chatType, long chatId) {
            this.chatType = chatType;
            this.chatId = chatId;
        }

        public EntityType getChatType() {
            return chatType;
        }

        public long getChatId() {
            return chatId;
        }
    }

    /**
     * A key sync of another device; a request and its abort are equal when device and time match,
     * so an abort removes the queued request.
     */
    public static class BaseKeySyncRequest {
        /**
         * The only fields used by equals and hashCode; being final, the hash cannot change while
         * the object sits in a set or map.
         */
        private final String deviceId;
        private final long timestamp;

        public BaseKeySyncRequest(String deviceId, long timestamp) {
            this.deviceId = deviceId;
            this.timestamp = timestamp;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public long getTimestamp() {
            return timestamp;
        }

        @Override
        public boolean equals(Object obj) {
            // Same reference is equal without comparing fields.
            if (this == obj) {
                return true;
            }
            // instanceof instead of a class check lets a request and an abort compare equal; null
            // fails this test and returns false.
            if (!(obj instanceof BaseKeySyncRequest)) {
                return false;
            }
            BaseKeySyncRequest other = (BaseKeySyncRequest) obj;
            // Two null device ids count as equal, so such events match on timestamp alone.
            return timestamp == other.timestamp && (deviceId == null ? other.deviceId == null : deviceId.equals(other.deviceId));
        }

        @Override
        public int hashCode() {
            // Folds the upper 32 bits of the timestamp into the lower ones; for example, a null
            // device id and timestamp 5 give 31 * 0 + 5 = 5. Equal objects always get equal
            // hashes.
            return 31 * (deviceId == null ? 0 : deviceId.hashCode()) + (int) (timestamp ^ (timestamp >>> 32));
        }
    }

    /**
     * A new device asks for the private key ("key_sync_request").
     */
    public static class KeySyncRequest extends BaseKeySyncRequest {
        /**
         * These fields are not part of equals, so two requests that differ only in ip, location or
         * worm are equal.
         */
        private final String ip;
        private final KeySyncRequestLocation location;
        private final String worm;

        public KeySyncRequest(String deviceId, String ip, KeySyncRequestLocation location, long timestamp, String worm) {
            super(deviceId, timestamp);
            this.ip = ip;
            this.location = location;
            this.worm = worm;
        }

        public String getIp() {
            return ip;
        }

        public KeySyncRequestLocation getLocation() {
            return location;
        }

        public String getWorm() {
            return worm;
        }
    }

    /**
     * The new device gave up its key sync request ("key_sync_abort").
     */
    public static class KeySyncAbort extends BaseKeySyncRequest {
        /**
         * An abort carries only the two fields that equality checks, which is enough to match the
         * queued request.
         */
        public KeySyncAbort(String deviceId, long timestamp) {
            super(deviceId, timestamp);
        }
    }
}
