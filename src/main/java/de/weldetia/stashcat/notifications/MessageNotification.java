/*
 * Builds and posts a system notification for one message taken from a socket event. The
 * constructor gathers the pieces: channel name from ChatTable, sender name, plain or placeholder
 * text, attachments and a location flag. It then creates a NotificationController whose adapter
 * routes onNotify back to showNotification. showNotification builds the tap intent and channel,
 * formats title and text through the base class helpers, applies sound and vibration choices and
 * posts under notificationId.
 */
package de.weldetia.stashcat.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.controllers.NotificationController;
import de.weldetia.stashcat.customs.BooleanHolder;
import de.weldetia.stashcat.database.ChatTable;
import de.weldetia.stashcat.files.ChatTextUtils;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.other.NotiService;
import de.weldetia.stashcat_api.model.base.BaseChat;
import de.weldetia.stashcat_api.model.enums.EntityType;
import de.weldetia.stashcat_api.model.messages.Message;
import de.weldetia.stashcat_api.model.socket.MessageEvent;

import java.util.ArrayList;

/**
 * Diese Klassse regelt das Anzeigen von Notifications für Nachrichten aus Socket-Events.
 */
public class MessageNotification extends BaseNotificationBuilder
{
    private long chatId;
    private EntityType chatType;
    private String chatName;

    private String senderName;
    private String contentText;
    /**
     * Changed only when the PIN is enabled, and then mirrors App.isLocked(); both text helpers
     * receive it.
     */
    private boolean useLargeIcon = false;
    private ArrayList<de.weldetia.stashcat_api.model.cloud.File> attachments = new ArrayList<>();
    private boolean hasPreview = false;
    private final String logTag = getClass().getSimpleName();


    public MessageNotification(Context context, MessageEvent messageEvent)
    {
        super(context);

        this.chatType = messageEvent.getType();
        Message message = messageEvent.getMessage();
        this.chatId = message.getTargetId();

        // Only channels get a looked-up name, falling back to the "unknown" string; every other
        // chat type gets an empty name.
        if (chatType == EntityType.Channel)
        {
            ChatTable chatTable = new ChatTable(context);
            BaseChat chat = chatTable.getChannel(chatId);
            chatName = chat != null ? chat.getName() : context.getString(R.string.unknown);
        }
        else
            chatName = "";


        senderName = ChatTextUtils.getUserNameById(message.getSenderId());

        // Mentions are linkified and flattened to plain text; an encrypted message shows a
        // placeholder and is not decrypted here.
        if (!message.isEncrypted())
            contentText = ChatTextUtils.linkifyMentions(message.getText(), (BooleanHolder) null).toString();
        else
            contentText = context.getString(R.string.encrypted_content);

        attachments = message.getFiles();
        hasPreview = messageEvent.getMessage().getLocation().isValid();
        if (settings.getPrivacySettings().getPinEnabled())
            useLargeIcon = App.isLocked();

        // Runs last, because the controller's callback reaches showNotification, which reads the
        // fields set above.
        loadChatInfo();
    }

    private void loadChatInfo()
    {
        // The controller is not kept; the adapter is what ties its callbacks back to this
        // notification.
        NotificationController notificationController = new NotificationController(context, chatType, -1L, new NotificationControlAdapter(MessageNotification.this));
    }

    /**
     * Package-private and called through NotificationControlAdapter.onNotify with the controller's
     * sound, vibration and count choices.
     */
    final void showNotification(int unreadCount, Uri currentRingtone, boolean isVibrate, EntityType type)
    {
        Intent actionIntent = new Intent(context, NotiService.class);
        Bundle actionBundle = new Bundle();
        // Chat ID and type text travel nested in a Bundle under the "openInfo" extra for
        // NotiService.
        actionBundle.putLong("chat_id", chatId);
        actionBundle.putString("type", chatType.getText());
        actionIntent.putExtra("openInfo", actionBundle);

        // Set and create a PendingIntet
        PendingIntent actionPendingIntent = PendingIntent.getService(context, 0, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Create / get Notification Channel
        String channelId = createNotificationChannel(context, type);

        // Build the notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setSmallIcon(R.drawable.ic_noti);
        builder.setContentTitle(buildMessageText(senderName, chatName, "", null, false, useLargeIcon));
        builder.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        // Overwrites the field, so contentText holds the summary from here on.
        contentText = getSummaryText(contentText, useLargeIcon);
        builder.setContentText(buildMessageText("", "", contentText, attachments, hasPreview, useLargeIcon));
        builder.setAutoCancel(true);
        builder.setContentIntent(actionPendingIntent);

        // Below API 24 the PRIORITY_HIGH constant is passed; from 24 on, IMPORTANCE_HIGH is passed
        // to setPriority.
        if (Build.VERSION.SDK_INT < 24)
            builder.setPriority(Notification.PRIORITY_HIGH);
        else
            builder.setPriority(NotificationManager.IMPORTANCE_HIGH);

        builder.setNumber(unreadCount);

        if (!isVibrate) {
            // A pattern holding only a zero initial delay has no vibration segment, so the
            // notification doesn't vibrate.
            builder.setVibrate(new long[]{0L});
        }
        // With a null ringtone no sound is set on the builder.
        if (currentRingtone != null) {
            builder.setSound(currentRingtone);
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting again under the same notificationId replaces an earlier notification with that
        // ID.
        notificationManager.notify(notificationId, builder.build());

    }
}
