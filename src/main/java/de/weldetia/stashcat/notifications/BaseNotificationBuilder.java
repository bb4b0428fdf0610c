/*
 * Shared base for notification builders: it turns a message's sender, chat name, text and
 * attachments into one styled line, registers the Android notification channel for a chat type,
 * and builds the summary text. buildMessageText first reduces text and attachments to one plain
 * string, then passes it to buildTitledText when both sender and chat name are present, or to
 * buildSenderText when only the sender is. Those two methods wrap the string in bold spans. The
 * context and settings fields are set once in the constructor and read by subclasses.
 */
package de.weldetia.stashcat.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import de.weldetia.stashcat.R;
import de.weldetia.stashcat.files.ChatTextUtils;
import de.weldetia.stashcat.globals.App;
import de.weldetia.stashcat.other.NetworkUtils;
import de.weldetia.stashcat.settings2.SettingsManager;
import de.weldetia.stashcat_api.model.cloud.File;
import de.weldetia.stashcat_api.model.enums.EntityType;

import java.util.ArrayList;

public abstract class BaseNotificationBuilder
{
    protected Context             context;
    protected SettingsManager settings;

    /**
     * One shared bold span. A span object can mark only one range inside a given spannable, which
     * is why buildTitledText adds a second span when two names must be bold.
     */
    private final StyleSpan boldSpan = new StyleSpan( Typeface.BOLD );

    final int notificationId = App.code;

    BaseNotificationBuilder( Context context )
    {
        settings = App.getAppComponent();
        this.context = context;
    }

    /**
     * Builds the text of one notification line. If a sender name is given and the censored flag is set,
     * only the sender (and chat) name is shown instead of the message.
     */
    SpannableString buildMessageText( String senderName, String chatName, String rawMessageText, ArrayList<File> files, boolean hasLocation, boolean censored )
    {
        String fileEmoji = ChatTextUtils.getFileEmoji( files, hasLocation );
        String fileDescription = ChatTextUtils.getFileDescription( context, files, hasLocation );
        String messageText = "";
        // Text is used whenever it is present, and also when there is no file emoji. Only missing
        // or empty text together with an emoji falls through to the emoji plus the file
        // description. Example: text "hi" with one image gives the emoji followed by " hi"; empty
        // text with the same image gives the emoji, a space and the description.
        if ( rawMessageText != null && !rawMessageText.isEmpty() || fileEmoji.isEmpty() )
        {
            messageText = rawMessageText;
            if ( !fileEmoji.isEmpty() )
            {
                messageText = String.format( "%s %s", fileEmoji, messageText );
            }
        }
        else
        {
            messageText = String.format( "%s %s", fileEmoji, fileDescription );
        }

        // Both names non-empty gives the "sender @ chat" form, and only a sender gives the
        // "sender:" form. With no sender, the plain message is returned without styling, even when
        // censored is set.
        if ( senderName != null && !senderName.isEmpty() && chatName != null && !chatName.isEmpty() )
        {
            return buildTitledText( senderName, chatName, messageText, censored );
        }
        else if ( senderName != null && !senderName.isEmpty() )
        {
            return buildSenderText( senderName, messageText, censored );
        }

        return new SpannableString( messageText );
    }

    private SpannableString buildTitledText( String senderName, String chatname, String messageText, boolean censored )
    {
        SpannableString messageSpannable;
        if ( censored )
        {
            // Building censored text
            String censoredText = context.getString(R.string.notification_censored_channel, senderName, chatname);

            // The localized template may place the names anywhere, so their positions are found by
            // searching the formatted string. indexOf returns the first occurrence of each name.
            int nameStart = censoredText.indexOf( senderName );
            int nameEnd = nameStart + senderName.length();

            int channelStart = censoredText.indexOf( chatname );
            int channelEnd = channelStart + chatname.length();

            // A separate span is needed for the chat name. Setting boldSpan a second time on the
            // same spannable would move its range instead of adding a second bold one.
            StyleSpan boldSpan2 = new StyleSpan( Typeface.BOLD );
            messageSpannable = new SpannableString( censoredText );

            messageSpannable.setSpan( boldSpan, nameStart, nameEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE );
            messageSpannable.setSpan( boldSpan2, channelStart, channelEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE );
        }
        else
        {
            // The bold range ends at sender + chat + 3, where the 3 covers " @ ", so it stops
            // right after the chat name. For "Ann" and "Team" it bolds the first 10 characters,
            // "Ann @ Team", and leaves ":  text" plain.
            messageSpannable = new SpannableString( String.format( "%s @ %s:  %s", senderName, chatname, messageText ) );
            messageSpannable.setSpan( boldSpan, 0, senderName.length() + chatname.length() + 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        }

        return messageSpannable;
    }

    private SpannableString buildSenderText( String senderName, String messageText, boolean censored )
    {
        SpannableString messageSpannable;
        if ( censored )
        {
            // Building censored text
            String censoredText = context.getString(R.string.notification_censored, senderName);

            int nameStart = censoredText.indexOf(senderName);
            int nameEnd = nameStart + senderName.length();

            messageSpannable = new SpannableString( censoredText );

            messageSpannable.setSpan( boldSpan, nameStart, nameEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        }
        else
        {
            messageSpannable = new SpannableString( String.format( "%s:  %s", senderName, messageText ) );
            // Only the sender name is bold; the colon, the two spaces and the message stay plain.
            messageSpannable.setSpan( boldSpan, 0, senderName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
        }

        return messageSpannable;
    }

    /**
     * Creates a new notification channel with {@link NotificationManager#createNotificationChannel(NotificationChannel)} and returns the channelId.
     * <p>
     * If the android version is below OREO (API 26), then an empty string is returned immediately
     */
    public static String createNotificationChannel( Context context, EntityType entityType )
    {
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.O )
            return "";

        String channelId;
        String channelDescription;
        String channelName;
        // Channels and conversations get high importance with a badge. Only the default branch
        // lowers importance and hides the badge.
        int importance = NotificationManager.IMPORTANCE_HIGH;
        boolean showBadge = true;

        // set specific attributes depending on entityType
        switch ( entityType )
        {
            case Channel:
                // The id is the key the system stores the channel under, and callers pass it when
                // posting. The name and description are the localized texts shown in system
                // settings.
                channelId = "channels";
                channelDescription = context.getString( R.string.notification_channel_channel_description );
                channelName = context.getString( R.string.channels );
                break;
            case Conversation:
                channelId = "conversations";
                channelDescription = context.getString( R.string.notification_channel_conversation_description );
                channelName = context.getString( R.string.chats );
                break;
            default:
                channelId = "other";
                channelDescription = context.getString( R.string.notification_channel_other_description );
                channelName = context.getString( R.string.other );
                importance = NotificationManager.IMPORTANCE_DEFAULT;
                showBadge = false;
                break;
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );
        NotificationChannel notificationChannel = new NotificationChannel( channelId, channelName, importance );
        notificationChannel.setDescription( channelDescription );
        notificationChannel.setShowBadge( showBadge );

        // Registering again with an existing id keeps that channel instead of adding a duplicate.
        notificationManager.createNotificationChannel( notificationChannel );

        return channelId;
    }

    protected String getSummaryText( final String titleText, final boolean censored )
    {
        String summary = titleText;

        // When Android blocks this app's background data on a metered network (see
        // NetworkUtils.isBackgroundDataRestricted), a warning line is placed above the title.
        if ( NetworkUtils.isBackgroundDataRestricted( context ) )
        {
            summary = context.getString( R.string.notification_backgrounddata_off ) + "\n" + summary;
        }

        // Censoring replaces the whole summary, warning included. With censored set, the result is
        // always the generic new-messages string.
        if ( censored )
        {
            summary = context.getString( R.string.new_messages );
        }

        return summary;
    }
}
