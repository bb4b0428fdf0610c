/*
 * Wraps a chat as a parcelable drawer row, typed as a conversation or channel element from the
 * chat's model type. Identity comes from the chat's hash code and change detection is delegated to
 * the chat. Ordering falls back to the chat's own order when the base type and sort order tie.
 */
package de.weldetia.stashcat.adapter.view_holder.drawer;

import android.os.Parcel;
import android.os.Parcelable;

import de.weldetia.stashcat_api.model.base.BaseChat;
import de.weldetia.stashcat_api.model.channel.Channel;
import de.weldetia.stashcat_api.model.enums.EntityType;
import de.weldetia.stashcat_api.model.messages.Conversation;

public class ChatRowModel extends DrawerBaseModel {
  private final BaseChat chat;
  
  public static final Parcelable.Creator<ChatRowModel> CREATOR = new ChatRowModelCreator();
  
  public ChatRowModel(BaseChat chat) {
    // Uses the two-argument base constructor, so every chat row gets sort order Long.MAX_VALUE;
    // for a channel whose hash is 7 the id becomes 73.
    super(chat.getModelType() == EntityType.Conversation ? ItemType.CONVERSATION_ELEMENT :
        ItemType.CHANNEL_ELEMENT, chat.hashCode()
    );
    this.chat = chat;
  }
  
  protected ChatRowModel(Parcel in) {
    super(in);
    // Reads fields in the order writeToParcel wrote them: base fields first, then the type text,
    // which picks the class loader for the chat.
    EntityType type = EntityType.findByKey(in.readString());
    
    ClassLoader classLoader;
    switch (type) {
      case Channel:
        classLoader = Channel.class.getClassLoader();
        break;
      case Conversation:
        classLoader = Conversation.class.getClassLoader();
        break;
      default:
        classLoader = BaseChat.class.getClassLoader();
        break;
    }
    this.chat = in.readParcelable(classLoader);
  }
  
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeString(chat.getModelType().getText());
    dest.writeParcelable(chat, flags);
  }
  
  public BaseChat getChat() {
    return chat;
  }
  
  public String getChatName() {
    return chat.getName();
  }
  
  @Override
  public DrawerBaseModel copy() {
    return new ChatRowModel(chat);
  }

  @Override
  public boolean isChanged(DrawerBaseModel other) {
    if (!ChatRowModel.class.isAssignableFrom(other.getClass())) {
      return true;
    }
    ChatRowModel info = (ChatRowModel) other;
    return chat.isChanged(info.chat);
  }
  
  @Override
  public boolean equals(Object obj) {
    if (!ChatRowModel.class.isAssignableFrom(obj.getClass())) {
      return false;
    }
    ChatRowModel other = (ChatRowModel) obj;
    // Rows are equal when their ids match, even if the wrapped chats differ in content.
    return modelId == other.getId();
  }
  
  
  @Override
  public int compareTo(Object o) {
    int res = super.compareTo(o);
    if (res != 0) {
      return res;
    }
    ChatRowModel info = (ChatRowModel) o;
    return chat.compareTo(info.chat);
  }
}
