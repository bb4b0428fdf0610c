/*
 * Represents one chat row in the main list, holding the chat from copy() and its last message and
 * deriving the title, date, subtitle, icon visibilities and unread badge text from them. isChanged
 * tells whether a newer instance needs redrawing, comparing the chat's name, unread count, last
 * action time, favorite, pinned and muted flags, plus the last message's id or its own isChanged
 * check. equals compares by modelId, set from the chat id, while hashCode and compareTo delegate
 * to the chat. Parcelling writes and reads the parent state, the chat's entity type, the chat and
 * the last message in that order.
 */
package de.weldetia.stashcat.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.view.View;

import de.weldetia.stashcat.chat.MessageManager;
import de.weldetia.stashcat.files.ChatTextUtils;
import de.weldetia.stashcat.files.DateUtils;
import de.weldetia.stashcat_api.model.base.BaseChat;
import de.weldetia.stashcat_api.model.base.ChangeableBaseModel;
import de.weldetia.stashcat_api.model.channel.Channel;
import de.weldetia.stashcat_api.model.enums.EntityType;
import de.weldetia.stashcat_api.model.messages.Conversation;
import de.weldetia.stashcat_api.model.messages.Message;

import java.util.Date;
import java.util.Locale;

public class MainListChat extends ChangeableBaseModel<MainListChat> implements Comparable<MainListChat> {
    
    public static final Parcelable.Creator<MainListChat> CREATOR = new MainListChatCreator();
    private final BaseChat chat;
    /**
     * Built on the first getSubtitle call and reused afterwards; a later call with another context
     * returns the same text.
     */
    private SpannableStringBuilder subtitleText;
    private final Message lastMessage;
    
    public BaseChat getChat() {
        
        return chat;
    }
    
    public MainListChat(BaseChat baseChat) {
        
        this(baseChat, null);
    }
    
    public MainListChat(BaseChat baseChat, Message lastMessage) {
        
        chat = baseChat.copy();
        if (lastMessage != null) {
            this.lastMessage = lastMessage;
        } else {
            // Without an explicit message the last cached message for this chat id and type is
            // used, which can still be null.
            this.lastMessage = MessageManager.INSTANCE.getLastCachedMessage(baseChat.getId(), baseChat.getModelType());
        }
        // The chat id becomes the model id that equals compares.
        modelId = baseChat.getId();
    }
    
    @Override
    public MainListChat copy() {
        
        return new MainListChat(chat, lastMessage);
    }
    
    @Override
    public boolean isChanged(MainListChat other) {
        
        boolean chatChanged = hasChatChanged(chat, other.getChat());
        // With no own last message, any last message on the other side counts as a change. With an
        // own message and none on the other side it does not. With both present, a different id or
        // a change reported by the message itself counts.
        boolean messageChanged = lastMessage == null? other.lastMessage != null:
                                 other.lastMessage != null && (lastMessage.getId() != other.lastMessage.getId() || lastMessage.isChanged(other.lastMessage));
        return chatChanged || messageChanged;
    }
    
    public boolean hasChatChanged(BaseChat oldChat, BaseChat newChat) {
        
        // A missing newer chat is treated as unchanged.
        if (newChat == null) {
            return false;
        }
        
        if (oldChat.getName() == null? newChat.getName() != null:!oldChat.getName().equals(newChat.getName())) {
            return true;
        }
    
        if (oldChat.getUnreadCount() != newChat.getUnreadCount()) {
            return true;
        } else if (oldChat.getLastAction() != null && newChat.getLastAction() != null? newChat.getLastAction().after(oldChat.getLastAction()):newChat.getLastAction() != null) {
            return true;
        } else if (oldChat.isFavorite() != newChat.isFavorite()) {
            return true;
        } else if (oldChat.isPinned() != newChat.isPinned()) {
            return true;
        } else if (oldChat.isMuted() != newChat.isMuted()) {
            return true;
        }
    
        return false;
    }
    
    public SpannableStringBuilder getSubtitle(Context context) {
        
        // A channel with a pending request shows no subtitle.
        if (chat instanceof Channel && (((Channel) chat).isRequestPending())) {
            return null;
        }
        Message message = lastMessage;
        if (message == null) {
            // No message was cached at construction, so the last message is fetched for the
            // preview.
            message = MessageManager.INSTANCE.getLastMessage(chat);
        }
        if (subtitleText == null) {
            subtitleText = ChatTextUtils.buildMessageSpannable(context, message, true);
        }
        return subtitleText;
    }
    
    @Override
    public int hashCode() {
        
        return chat.hashCode();
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        
        super.writeToParcel(dest, flags);
        // The entity type goes first so the reading constructor can choose the class loader for
        // the chat that follows.
        dest.writeSerializable(chat.getModelType());
        dest.writeParcelable(chat, flags);
        dest.writeParcelable(this.lastMessage, flags);
    }
    
    /**
     * Reads in the order writeToParcel writes: the parent's state first, then the chat.
     */
    MainListChat(Parcel in) {
        
        super(in);
        EntityType entityType = (EntityType) in.readSerializable();
        // Channels and conversations are read with their own class loaders; any other type falls
        // back to the BaseChat loader.
        switch (entityType) {
            case Channel:
                chat = in.readParcelable(Channel.class.getClassLoader());
                break;
            case Conversation:
                chat = in.readParcelable(Conversation.class.getClassLoader());
                break;
            default:
                chat = in.readParcelable(BaseChat.class.getClassLoader());
        }
        lastMessage = in.readParcelable(Message.class.getClassLoader());
    }
    
    @Override
    public boolean equals(Object obj) {
        
        // Any MainListChat, subclasses included, is equal when its model id, the chat id, matches.
        if (!MainListChat.class.isAssignableFrom(obj.getClass())) {
            return false;
        } else {
            MainListChat another = (MainListChat) obj;
            return super.modelId == another.modelId;
        }
    }
    
    @Override
    public int compareTo(MainListChat o) {
        
        return chat.compareTo(o.chat);
    }
    
    public String getChatName() {
        
        return chat.getName();
    }
    
    public String getFormattedDate(Context context) {
        
        Date d = chat.getLastAction();
        // A chat without a last action time gives null instead of a date string.
        return d != null? DateUtils.formatDate(context, d):null;
    }
    
    public int getLockVisibility() {
        
        return chat.isMuted()? View.VISIBLE:View.GONE;
    }
    
    public int getPinnedVisibility() {
        
        return chat.isPinned()? View.VISIBLE:View.GONE;
    }
    
    public int getFavoriteVisibility() {
        
        return chat.isFavorite()? View.VISIBLE:View.GONE;
    }
    
    public int getUnreadBadgeVisibility() {
        
        return chat.getUnreadCount() > 0? View.VISIBLE:View.GONE;
    }
    
    public String getUnreadCountText() {
        
        // Counts below 100 are shown as the number, so 99 gives "99", while 100 and above give
        // "~".
        if (chat.getUnreadCount() < 100) {
            return String.format(Locale.getDefault(), "%d", chat.getUnreadCount());
        } else {
            return "~";
        }
    }
}
