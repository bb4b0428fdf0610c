package de.weldetia.stashcat.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationCompat.InboxStyle;
import androidx.core.content.ContextCompat;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.activities.StartActivity;
import de.weldetia.stashcat.controllers.NotificationController;
import de.weldetia.stashcat.customs.BooleanHolder;
import de.weldetia.stashcat.database.NotificationDao.NotificationModel;
import de.weldetia.stashcat.files.ChatTextUtils;
import de.weldetia.stashcat.model.ChatRef;
import de.weldetia.stashcat.other.CleanUpService;
import de.weldetia.stashcat_api.model.enums.EntityType;

import java.util.ArrayList;

/**
 * Builds the grouped summary notification.
 * <p>
 * {@link NotificationController} determines the sound and vibration for the notification
 */
public class GroupedNotificationBuilder extends BaseNotificationBuilder
{
  /**
   * Holds the same context as the base class's context field.
   */
  private Context context2;

  private boolean censored;

  /**
   * Builds and hands off the summary notification right away. Creating an instance is enough to
   * trigger it; posting then happens asynchronously through NotificationController.
   */
  public GroupedNotificationBuilder( Context context, ArrayList<NotificationModel> notifications, ArrayList<ChatRef> missedChats )
  {
    super( context );

    context2 = context;
    censored = settings.isPushCensored();

    initNotifications( notifications, missedChats );
  }

  private InboxStyle buildInboxStyle( Context mContext, ArrayList<NotificationModel> notifications, ArrayList<ChatRef> missedChats )
  {
    InboxStyle inb = new InboxStyle();

    ArrayList<Long> countedConversations = new ArrayList<>();
    ArrayList<Long> countedChannels = new ArrayList<>();


    // The setting is read again here because this runs inside the constructor, right after the
    // field was set.
    censored = settings.isPushCensored();
    if ( censored )
    {
      // The censored line counts unread messages plus missed chats, not notification entries.
      inb.addLine(mContext.getString( R.string.notification_censored_general,
              countNotifications( notifications ) + missedChats.size() ));
    }

    for ( NotificationModel n : notifications )
    {
      if ( n.getChatType() == EntityType.Conversation )
      {
        // These lists are keyed by message id, while the missed-chat loop below adds chat ids to
        // the same lists. List contains makes the dedupe O(n²), which is acceptable for short
        // notification lists.
        if ( !countedConversations.contains( n.getMessageId() ) )
        {
          countedConversations.add( n.getMessageId() );
        }
      }
      else if ( n.getChatType() == EntityType.Channel )
      {
        if ( !countedChannels.contains( n.getMessageId() ) )
        {
          countedChannels.add( n.getMessageId() );
        }
      }

      if ( !censored )
      {
        // The chat name is passed through linkifyMentions. Encrypted entries show only a
        // placeholder.
        String messageText = n.isEncrypted() ? mContext.getString( R.string.encrypted_content ) :
                ChatTextUtils.linkifyMentions(n.getChatName(), (BooleanHolder) null).toString();

        // Argument order follows the calls as written: getText goes in as chatName and the
        // linkified name goes in as the message text.
        inb.addLine(buildMessageText( n.getSenderName(), n.getText(), messageText, n.getFiles(), n.getLocation().isValid(), censored ));
      }
    }


    for ( ChatRef missedChat : missedChats )
    {
      long chatId = missedChat.getId();
      EntityType entityType = missedChat.getType();
      if ( entityType == EntityType.Conversation )
      {
        if ( !countedConversations.contains( chatId ) )
        {
          countedConversations.add( chatId );
        }
      }
      else if ( entityType == EntityType.Channel )
      {
        if ( !countedChannels.contains( chatId ) )
        {
          countedChannels.add( chatId );
        }
      }
    }

    String channels = mContext.getResources().getQuantityString( R.plurals.channel_count, countedChannels.size(), countedChannels.size() );
    String chats = mContext.getResources().getQuantityString( R.plurals.chat_count, countedConversations.size(), countedConversations.size() );
    int totalNotificationCount = notifications.size() + missedChats.size();
    String notis = mContext.getResources().getQuantityString( R.plurals.notifications, totalNotificationCount, totalNotificationCount );

    // Quantity 2 picks the wording that lists both chats and channels. With only one kind present,
    // quantity 1 shows either chats, when any exist, or channels.
    inb.setBigContentTitle(mContext.getResources().getQuantityString( R.plurals.notification_count,
            ( countedChannels.size() > 0 && countedConversations.size() > 0 ) ? 2 : 1, notis,
            ( countedConversations.size() > 0 ? chats : channels ), channels
    ));

    // On an InboxStyle, the app name shows as the summary text under the line list.
    inb.setSummaryText( mContext.getString( R.string.app_name ) );
    return inb;
  }

  /**
   * Helper method to count all unread messages in all conversations
   */
  private int countNotifications(ArrayList<NotificationModel> notifications )
  {
    int notificationCount = 0;
    for ( NotificationModel n : notifications )
    {
      notificationCount += n.getUnreadCount();
    }
    return notificationCount;
  }


  private void initNotifications( ArrayList<NotificationModel> notifications, ArrayList<ChatRef>
          missedChats )
  {
    showNotification( notifications, missedChats );
  }

  /**
   * Showing collapsed notification
   */
  private void showNotification( ArrayList<NotificationModel> notifications, ArrayList<ChatRef>
          missedChats )
  {

    InboxStyle inboxStyle = buildInboxStyle( context2, notifications, missedChats );

    // The first notification, or failing that the first missed chat, decides the channel type and
    // id. NotificationController uses them to pick sound and vibration. With both lists empty the
    // values stay NONE and 0.
    EntityType channelType = EntityType.NONE;
    long channelId = 0;
    if ( notifications.size() > 0 )
    {
      NotificationModel n = notifications.get( 0 );
      channelType = n.getChatType();
      channelId = n.getChatId();
    }
    else if ( missedChats.size() > 0 )
    {
      ChatRef refModel = missedChats.get( 0 );
      channelType = refModel.getType();
      channelId = refModel.getId();
    }

    int totalNotificationCount = notifications.size() + missedChats.size();
    String notificationTitle = context2.getResources().getQuantityString(
            R.plurals.new_notifications, totalNotificationCount, totalNotificationCount );

    Intent intent = new Intent( context2, StartActivity.class );
    intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
    // Request code 0 and flags 0 mean later calls reuse the same PendingIntent. Newer Android
    // versions reject this because they require FLAG_IMMUTABLE or FLAG_MUTABLE.
    PendingIntent contentIntent = PendingIntent.getActivity( context2, 0, intent, 0 );


    Intent deleteIntent = new Intent( context2, CleanUpService.class );
    // Runs when the user swipes the summary away, so stored notifications get marked as deleted.
    PendingIntent pendingIntentCleanup = PendingIntent.getService( context2, 0, deleteIntent, 0 );


    new NotificationController(
            context2,
            channelType,
            channelId,
            new NotificationControlListener( this, notificationTitle,
                    pendingIntentCleanup, contentIntent, inboxStyle ) );
  }


  final void postNotification( final String          notificationTitle,
                               final PendingIntent   deleteIntent,
                               final PendingIntent   contentIntent,
                               final InboxStyle      inboxStyle,
                               final int             number,
                               final Uri             ringtone,
                               final boolean         vibration,
                               final EntityType      channelType
  )
  {
    // The channel is created or updated before the builder uses its id. From API 26 on, a channel
    // id that was never created would mean the notification is not shown.
    String channelId = createNotificationChannel( context2, channelType );

    NotificationCompat.Builder summaryNotificationBuilder =
            new NotificationCompat.Builder( context2, channelId )
                    .setSmallIcon( R.drawable.ic_noti )
                    .setContentTitle( context2.getString( R.string.app_name ) )
                    .setColor( ContextCompat.getColor( context2, R.color.colorPrimary ) )
                    .setContentText( getSummaryText( notificationTitle, censored ) )
                    .setAutoCancel( true )
                    .setDeleteIntent( deleteIntent )
                    .setContentIntent( contentIntent )
                    .setStyle( inboxStyle )
                    .setNumber( number );

    // Priority constants picked per API level, with a lower value below Nougat.
    if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.N )
    {
      summaryNotificationBuilder.setPriority( 1 );
    }
    else
    {
      summaryNotificationBuilder.setPriority( 4 );
    }

    if ( !vibration )
    {
      // A one-entry pattern of 0 ms means no vibration. Leaving it unset would fall back to
      // defaults.
      summaryNotificationBuilder.setVibrate( new long[]{0} );
    }

    if ( ringtone != null )
    {
      summaryNotificationBuilder.setSound( ringtone );
    }

    NotificationManager manager = (NotificationManager) context2.getSystemService( Context.NOTIFICATION_SERVICE );

    Notification build = summaryNotificationBuilder.build();
    manager.notify( notificationId, build );
  }

}
