package de.weldetia.stashcat_api.model.messages;

import android.os.Parcel;
import android.os.Parcelable;

import de.weldetia.stashcat_api.certificates.CryptoUtils;
import de.weldetia.stashcat_api.utils.ServerJsonArray;
import de.weldetia.stashcat_api.utils.ServerJsonObject;
import de.weldetia.stashcat_api.model.base.ChangeableBaseModel;
import de.weldetia.stashcat_api.model.cloud.File;
import de.weldetia.stashcat_api.model.enums.ContentType;
import de.weldetia.stashcat_api.model.enums.DeliveryStatus;
import de.weldetia.stashcat_api.model.enums.EntityType;
import de.weldetia.stashcat_api.model.enums.MessageKind;
import de.weldetia.stashcat_api.model.tags.Tag;
import de.weldetia.stashcat_api.model.user.Location;
import de.weldetia.stashcat_api.model.user.User;

import org.json.JSONException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * <p>
 * The {@link Message} Class represents a single message of a conversation or channel and holds its files, texts etc..
 * </p>
 */
public class Message extends ChangeableBaseModel<Message> implements Parcelable, Comparable<Message>, Serializable {

  public static final Parcelable.Creator CREATOR = new MessageCreator();

  /**
   * Minus one means no target; parseJson only overwrites it when the JSON carries a positive
   * conversation_id or channel_id.
   */
  private long            targetId = -1;
  private EntityType      targetType = EntityType.NONE;
  private long            senderId;
  private String          text = "";
  private String          device = "";
  private String          hash = "";
  private Date            time;
  private double          microTime = 0;
  private Date            deletedAt;
  /**
   * A NaN location is treated as no location; isLocation and isDeleted rely on location.isValid()
   * to tell the two apart.
   */
  private Location        location = new Location(Double.NaN, Double.NaN);
  private ArrayList<File> files = new ArrayList<>();
  private MessageKind     kind = MessageKind.UNKNOWN;
  private long            revision;
  private DeliveryStatus  status;
  private int             likes = 0;
  private boolean         liked = false;
  private boolean         encrypted = false;
  private boolean         decrypted = false;
  private String          iv = "";
  private ArrayList<Seen> seenList = new ArrayList<>();
  private ArrayList<Tag>  tagList = new ArrayList<>();
  private ContentType     type = ContentType.NONE;
  private boolean         unread = false;
  private long            rank = -1;
  private List<Link>      links = new ArrayList<>();
  private String          linksJson = "";

  /**
   * Constructor
   */
  public Message() {
  }

  /**
   * This constructor inits the Message using a single JSON Object.
   * @param json to init from
   */
  public Message(ServerJsonObject json) {
    // The passphrase-less constructor never decrypts, so encrypted text stays as hex ciphertext
    // until decrypt is called.
    super(json);
    parseJson(json);
  }

  /**
   * This constructor inits the Message using a single JSON Object.
   * @param json to init from
   * @param passPhrase AES Passphrase
   */
  public Message(ServerJsonObject json, String passPhrase) {
    super(json);
    parseJson(json);
    if(encrypted && passPhrase != null) {
      decrypt(passPhrase);
    }
  }

  /**
   * This constructor inits the Message using a single JSON Object,
   * along with additional parameters
   * from the parent conversation or channel.
   * @param json to init from
   */
  public Message(EntityType type, long targetId, String passPhrase, ServerJsonObject json) {
    // This constructor skips super(json), and targetId and targetType are assigned after parsing
    // so the parent's values always win over conversation_id or channel_id in the JSON.
    parseJson(json);
    if(encrypted && passPhrase != null) {
      decrypt(passPhrase);
    }
    this.targetId = targetId;
    this.targetType = type;
  }

  /**
   * This Constructor takes a Parcel as source
   * @param in source
   */
  protected Message(Parcel in) {
    // Fields are read in exactly the order writeToParcel writes them; adding, removing or
    // reordering a field on one side without the other corrupts every field after it.
    super();
    this.modelId = in.readLong();
    this.targetId = in.readLong();
    this.targetType = EntityType.findByKey(in.readString());
    this.senderId = in.readLong();
    this.text = in.readString();
    this.device = in.readString();
    this.hash = in.readString();
    long tmpTime =  in.readLong();
    // Minus one is the marker writeToParcel uses for a null time, so a real time of exactly -1 ms
    // would come back as null.
    this.time = tmpTime != -1 ? new Date(tmpTime) : null;
    this.microTime = in.readDouble();
    this.location = in.readParcelable(Location.class.getClassLoader());

    // readList appends into the field's existing list, which is why the fields must be initialised
    // before this constructor runs.
    in.readList(files, File.class.getClassLoader());
    if(files == null) {
      files = new ArrayList<>();
    }

    this.kind = (MessageKind) in.readSerializable();
    this.revision = in.readLong();
    // DeliveryStatus is stored by index; writeToParcel takes it from getStatus, never null.
    this.status = DeliveryStatus.findByKey(in.readInt());
    this.likes = in.readInt();
    this.liked = (in.readInt() == 1);
    this.encrypted = (in.readInt() == 1);
    this.decrypted = (in.readInt() == 1);
    this.iv = in.readString();

    in.readList(seenList, Seen.class.getClassLoader());
    if(seenList == null) {
      seenList = new ArrayList<>();
    }

    in.readList(tagList, Tag.class.getClassLoader());
    if(tagList == null) {
      tagList = new ArrayList<>();
    }

    this.type = ContentType.findByKey(in.readString());
    this.unread = (in.readInt() == 1);
    this.rank = in.readLong();

    in.readList(links, Link.class.getClassLoader());
    if(links == null) {
      links = new ArrayList<>();
    }

    this.linksJson = in.readString();
    setDeletedAt(in.readLong());
  }

  /**
   * This method parses the JSON and inits the model.
   * @param json Server JSon Obj
   */
  private void parseJson(ServerJsonObject json) {
    // Server time values are in seconds, while Date and the parcel use milliseconds; for example
    // time 1500000000 becomes a Date of 1500000000000 ms.
    this.modelId = json.optLong("id");

    ServerJsonObject sender = json.optJSONObject("sender");
    if(sender != null) {
      this.senderId = new User(sender).getId();
    } else {
      this.senderId = -1;
    }

    long conversationID = json.optLong("conversation_id", -1L);
    long groupID = json.optLong("channel_id", -1L);

    // A conversation id takes precedence over a channel id; when neither is positive the target
    // fields keep their previous values.
    if(conversationID > 0) {
      this.targetType = EntityType.Conversation;
      this.targetId = conversationID;
    } else if(groupID > 0) {
      this.targetType = EntityType.Channel;
      this.targetId = groupID;
    }

    this.text = json.optString("text", "");
    this.device = json.optString("device", "");
    this.hash = json.optString("hash", "");

    long time = json.optLong("time", -1L);
    this.time = time != -1 ? new Date(time * 1000) : null;

    this.microTime = json.optDouble("micro_time", 0d);
    // Without micro_time the whole-second time is used, so compareTo can still order by microTime;
    // a time of 1500000000 gives microTime 1500000000.0.
    if(this.microTime == 0d && time != -1) {
      this.microTime = 1d * time;
    }

    this.deletedAt = json.getDate("deleted");

    this.location = new Location(json.optJSONObject("location"));

    this.kind = MessageKind.findByKey(json.optString("kind", ""));

    this.type = ContentType.findByKey(json.optString("type", ""));

    ServerJsonArray filesArray = json.optJSONArray("files");
    // Files are replaced on each parse, whereas seen and tag entries below are appended to the
    // existing lists, so parsing twice duplicates them.
    this.files = new ArrayList<>();
    if(filesArray != null) {
      this.files.ensureCapacity(filesArray.length());
      for(int i = 0; i < filesArray.length(); ++i) {
        ServerJsonObject fileObj = filesArray.optJSONObject(i);
        if(fileObj != null) {
          this.files.add(new File(fileObj));
        }
      }
    }

    ServerJsonArray seenArr = json.optJSONArray("seen");
    if(seenArr != null) {
      this.seenList.ensureCapacity(seenArr.length());
      for(int i = 0; i < seenArr.length(); ++i) {
        ServerJsonObject fileObj = seenArr.optJSONObject(i);
        if(fileObj != null) {
          this.seenList.add(new Seen(fileObj));
        }
      }
    }

    ServerJsonArray tagArr = json.optJSONArray("tags");
    if(tagArr != null) {
      this.tagList.ensureCapacity(tagArr.length());
      for(int i = 0; i < tagArr.length(); ++i) {
        ServerJsonObject fileObj = tagArr.optJSONObject(i);
        if(fileObj != null) {
          this.tagList.add(new Tag(fileObj));
        }
      }
    }

    this.liked = json.optBoolean("liked", false);
    this.likes = json.optInt("likes");

    this.encrypted = json.optBoolean("encrypted");
    this.unread = json.optBoolean("unread");

    // The encrypted flag may arrive as a boolean or as the number 1; the numeric form is checked
    // only when the boolean read gave false.
    if(!this.encrypted) {
      this.encrypted = json.optLong("encrypted") == 1;
    }
    this.iv = json.optString("iv", "");
    // A literal "null" string from the server is normalised to empty so that decrypt treats the
    // message as having no IV.
    if(this.iv == null || this.iv.equals("null")) {
      this.iv = "";
    }

    ServerJsonArray linkArr = json.optJSONArray("links");
    if(linkArr != null) {
      this.links = parseLinks(linkArr);
      // The raw array text is kept so links can be rebuilt later through setLinksJson.
      this.linksJson = linkArr.toString();
    }
  }

  /**
   * @see Parcelable
   */
  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Implement the writeToParcel method to write out your object to a Parcel
   * @see Parcelable
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(modelId);
    dest.writeLong(targetId);
    dest.writeString(targetType.getText());
    dest.writeLong(senderId);
    dest.writeString(text);
    dest.writeString(device);
    dest.writeString(hash);
    dest.writeLong(time != null ? time.getTime() : -1);
    dest.writeDouble(microTime);
    dest.writeParcelable(location, 0);
    dest.writeList(files);
    dest.writeSerializable(kind);
    dest.writeLong(revision);
    // getStatus supplies a value when status was never set.
    dest.writeInt(getStatus().getIndex());
    dest.writeInt(likes);
    dest.writeInt(liked ? 1 : 0);
    dest.writeInt(encrypted ? 1 : 0);
    dest.writeInt(decrypted ? 1 : 0);
    dest.writeString(iv);
    dest.writeList(seenList);
    dest.writeList(tagList);
    dest.writeString(type.getText());
    dest.writeInt(unread ? 1 : 0);
    dest.writeLong(rank);
    dest.writeList(links);
    dest.writeString(linksJson);
    dest.writeLong(getDeletedAt());
  }

  /**
   * This method parsesLinks form json
   * @param linksArr Json
   * @return list of links
   */
  private List<Link> parseLinks(ServerJsonArray linksArr) {
    // Entries that fail to parse are logged and skipped, so the result can be shorter than the
    // array.
    List<Link> links = new ArrayList<>(linksArr.length());
    for(int i = 0; i < linksArr.length(); ++i) {
      try {
        links.add(new Link(linksArr.getJSONObject(i)));
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return links;
  }

  /**
   * This method tries to decrypt the message.
   * @param passPhrase AES Passphrase
   * @return true on success
   */
  public boolean decrypt(String passPhrase) {
    // Decryption needs a non-empty IV; on any failure the text and flags are left unchanged and
    // false is returned.
    if(encrypted && passPhrase != null && iv != null && !iv.isEmpty()) {
      String decryptedText = CryptoUtils.decryptAesHex(this.text, passPhrase, this.iv);
      if(decryptedText != null) {
        this.text = decryptedText;
        encrypted = false;
        decrypted = true;
        return true;
      }
    }
    return false;
  }

  /**
   * This method tries to encrypt the message.
   * @param passPhrase AES Passphrase
   */
  public void encrypt(String passPhrase) {
    // Empty text is never encrypted, and an already encrypted message is not encrypted twice.
    if(!this.text.isEmpty() && passPhrase != null && !passPhrase.isEmpty() && !encrypted) {
      String[] encryptedResult = CryptoUtils.encryptWithRandomIvHex(this.text, passPhrase);
      if(encryptedResult != null) {
        // The first element is the ciphertext and the second the fresh IV; both must be stored
        // together or the text cannot be decrypted.
        this.text = encryptedResult[0];
        this.iv = encryptedResult[1];
        encrypted = true;
        decrypted = false;
      }
    }
  }

  /**
   * Gets parsed links
   * @return list of links
   */
  public List<Link> getLinks() {
    if(links == null) {
      links = new ArrayList<>();
    }
    return links;
  }

  /**
   * @return the linksJson
   */
  public String getLinksJson() {
    if(linksJson == null) {
      linksJson = "";
    }
    return linksJson;
  }

  /**
   * @param linksJson the linksJson to set
   */
  public void setLinksJson(String linksJson) {
    this.linksJson = linksJson;

    // A null or empty value keeps the previously parsed links, so links and linksJson can disagree
    // afterwards.
    if(linksJson != null && !linksJson.isEmpty()) {
      try {
        this.links = parseLinks(new ServerJsonArray(linksJson));
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * @return the initialization vector
   */
  public String getIv()
  {
    return iv;
  }

  /**
   * This method sets the initialization vector
   * @param iv AES Initialization vector.
   */
  public void setIv(String iv)
  {
    this.iv = iv;
  }

  /**
   * @return the message id
   */
  @Override
  public long getId()
  {
    return modelId;
  }

  /**
   * @return the senderId
   */
  public long getSenderId()
  {
    return senderId;
  }

  /**
   * @return the text
   */
  public String getText()
  {
    return text;
  }

  /**
   * @return the hash
   */
  public String getHash()
  {
    return hash;
  }

  /**
   * @return the time
   */
  public Date getTime()
  {
    return time;
  }

  /**
   * @return the deletedAt time (in milis), or -1 if the message is not deleted
   */
  public long getDeletedAt()
  {
    return deletedAt != null ? deletedAt.getTime() : -1;
  }

  /**
   * @param microTime the microTime to set
   */
  public void setMicroTime(double microTime)
  {
    this.microTime = microTime;
  }

  /**
   * @return the microTime
   */
  public double getMicroTime()
  {
    return microTime;
  }

  /**
   * @return the microTime as a date obj.
   */
  public Date getMicroDate()
  {
    // microTime is in seconds with a fraction; 1500000000.25 becomes 1500000000250 ms.
    return new Date((long) (microTime * 1000));
  }

  /**
   * @return the location
   */
  public Location getLocation()
  {
    return location;
  }

  /**
   * @param id the modelId to set
   */
  @Override
  public void setId(long id)
  {
    this.modelId = id;
  }

  /**
   * @param senderId the senderId to set
   */
  public void setSenderId(long senderId)
  {
    this.senderId = senderId;
  }

  /**
   * @param text the text to set
   */
  public void setText(String text)
  {
    this.text = text;
  }

  /**
   * @param hash the hash to set
   */
  public void setHash(String hash)
  {
    this.hash = hash;
  }

  /**
   * @param time the time to set
   */
  public void setTime(Date time)
  {
    this.time = time;
  }

  /**
   * @param deletedAt the deleted time to set. Set to -1 to make the message recover
   */
  public void setDeletedAt(long deletedAt)
  {
    // Minus one clears the deletion, matching the marker returned by getDeletedAt.
    this.deletedAt = deletedAt != -1 ? new Date(deletedAt) : null;
  }

  /**
   * @param location the location to set
   */
  public void setLocation(Location location)
  {
    this.location = location == null ? new Location(Double.NaN, Double.NaN) : location;
  }

  /**
   * @param files the files to set
   */
  public void setFiles(ArrayList<File> files)
  {
    this.files = files;
  }

  /**
   * @return the files
   */
  public ArrayList<File> getFiles()
  {
    return files;
  }
  
  /**
   * @return true if message has files attached
   */
  public boolean hasFiles()
  {
    return !files.isEmpty();
  }

  /**
   * @return true if message type is location or if it is a location only message
   */
  public boolean isLocation()
  {
    // A message counts as a location either by its content type or when its only payload is a
    // valid location.
    return (kind == MessageKind.MESSAGE) && (type == ContentType.LOCATION || (text.isEmpty() && location.isValid() && files.isEmpty()));
  }

  /**
   * @return the kind
   */
  public MessageKind getKind()
  {
    return kind;
  }

  /**
   * @param kind the kind to set
   */
  public void setKind(String kind)
  {
    this.kind = MessageKind.findByKey(kind);
  }

  /**
   * @return the revision
   */
  public long getRevision()
  {
    return revision;
  }

  /**
   * @param revision the revision to set
   */
  public void setRevision(long revision)
  {
    this.revision = revision;
  }

  /**
   * @return the status
   */
  public DeliveryStatus getStatus()
  {
    // This getter writes the field: any seen entry forces READ, and a missing status defaults to
    // TRANSMITTED.
    if(seenList != null && seenList.size() > 0) {
      status = DeliveryStatus.READ;
    }
    if(status == null) {
      status = DeliveryStatus.TRANSMITTED;
    }
    return status;
  }

  /**
   * @param status the status to set
   */
  public void setStatus(DeliveryStatus status)
  {
    this.status = status;
  }

  /**
   * @return the likes
   */
  public int getLikes()
  {
    return likes;
  }

  /**
   * @param likes the likes to set
   */
  public void setLikes(int likes)
  {
    this.likes = likes;
  }

  /**
   * @return the liked
   */
  public boolean isLiked()
  {
    return liked;
  }

  /**
   * @param liked the liked to set
   */
  public void setLiked(boolean liked)
  {
    this.liked = liked;
  }

  /**
   * @return the encrypted
   */
  public boolean isEncrypted()
  {
    return encrypted;
  }

  /**
   * @param encrypted the encrypted to set
   */
  public void setEncrypted(boolean encrypted)
  {
    this.encrypted = encrypted;
  }

  /**
   * @param decrypted our new message decryption state
   */
  public void setDecrypted(boolean decrypted) {
    this.decrypted = decrypted;
  }

  /**
   * @return if message was already decrypted, or not
   */
  public boolean isDecrypted() {
    return decrypted;
  }

  /**
   * @return the seenList
   */
  public ArrayList<Seen> getSeenList()
  {
    return seenList;
  }

  /**
   * @param seenList the seenList to set
   */
  public void setSeenList(ArrayList<Seen> seenList)
  {
    this.seenList = seenList;
  }

  /**
   * @return the tagList
   */
  public ArrayList<Tag> getTagList()
  {
    return tagList;
  }

  /**
   * @param tagList the tagList to set
   */
  public void setTagList(ArrayList<Tag> tagList)
  {
    this.tagList = tagList;
  }

  /**
   * @return the kind
   */
  public MessageKind getMessageKind()
  {
    return kind;
  }

  /**
   * @return the targetId
   */
  public long getTargetId() {
    return targetId;
  }

  /**
   * @return the targetType
   */
  public EntityType getTargetType() {
    return targetType;
  }

  /**
   * @param targetType the targetType to set
   * @param targetId the targetId to set
   */
  public void setTarget(EntityType targetType, long targetId) {
    this.targetType = targetType;
    this.targetId = targetId;
  }

  /**
   * @return the type
   */
  public ContentType getType() {
    return type;
  }

  /**
   * @param type the type to set
   */
  public void setType(ContentType type) {
    this.type = type;
  }

  /**
   * @return the unread
   */
  public boolean isUnread() {
    return unread;
  }

  /**
   * @param unread the unread to set
   */
  public void setUnread(boolean unread) {
    this.unread = unread;
  }

  public boolean isMessage()
  {
    return MessageKind.isMessageKind(kind);
  }

  public boolean isDeleted()
  {
    // A plain message with no text, no valid location and no files is treated as deleted even when
    // no deletion time is set.
    return deletedAt != null || (kind == MessageKind.MESSAGE && text.isEmpty() && !location.isValid() && files.size() == 0);
  }

  /**
   * @return the rank
   */
  public long getRank() {
    return rank;
  }

  /**
   * @param rank the rank to set
   */
  public void setRank(long rank) {
    this.rank = rank;
  }

  public Message copy()
  {
    // Files, seen and tag entries and the location are deep-copied, but the links list is shared
    // with the original.
    Message mCopy = new Message();
    mCopy.modelId = this.modelId;
    mCopy.targetId = this.targetId;
    mCopy.targetType = this.targetType;
    mCopy.senderId = this.senderId;
    mCopy.text = this.text;
    mCopy.device = this.device;
    mCopy.hash = this.hash;
    mCopy.time = this.time;
    mCopy.microTime = this.microTime;
    mCopy.kind = this.kind;
    mCopy.revision = this.revision;
    mCopy.likes = this.likes;
    mCopy.liked = this.liked;
    mCopy.encrypted = this.encrypted;
    mCopy.decrypted = this.decrypted;
    mCopy.iv = this.iv;
    mCopy.status = this.status;
    mCopy.type = this.type;
    mCopy.unread = this.unread;
    mCopy.location = this.location.copy();
    ArrayList<File> filesCopy = new ArrayList<>(this.files.size());
    for(File file : files) {
      filesCopy.add(file.copy());
    }
    mCopy.files = filesCopy;
    ArrayList<Seen> seenCopy = new ArrayList<>(this.seenList.size());
    for(Seen seen : seenList) {
      seenCopy.add(seen.copy());
    }
    mCopy.seenList = seenCopy;
    ArrayList<Tag> tagCopy = new ArrayList<>(this.tagList.size());
    for(Tag tag : tagList) {
      tagCopy.add(tag.copy());
    }
    mCopy.tagList = tagCopy;
    mCopy.rank = this.rank;
    mCopy.links = this.links;
    mCopy.linksJson = this.linksJson;
    mCopy.deletedAt = this.deletedAt;
    return mCopy;
  }

  /**
   * Overridden equals method.
   */
  @Override
  public boolean equals(Object other)
  {
    if (other == null) return false;
    if (!Message.class.isAssignableFrom(other.getClass())) return false;
    final Message otherMessage = (Message) other;
    if (this.modelId != otherMessage.modelId) return false;
    if (this.targetId != otherMessage.targetId) return false;
    if (this.rank != otherMessage.rank) return false;
    if (this.targetType != otherMessage.targetType) return false;
    // Hashes are compared by value; two null hashes count as equal.
    if ((this.hash == null || otherMessage.hash == null) ? (this.hash != otherMessage.hash) : !this.hash.equals(otherMessage.hash)) return false;
    return true;
  }

  @Override
  public boolean isChanged(Message other)
  {
    if(hasContentChanged(other)) {
      return true;
    }

    if(this.tagList.size() != other.tagList.size()) {
      return true;
    }

    for(Tag tag : other.tagList) {
      int index = tagList.indexOf(tag);
      if(index == -1) {
        return true;
      }
      if(!tagList.get(index).equals(tag)) {
        return true;
      }
    }

    if(this.links.size() != other.links.size()) {
      return true;
    }

    for(Link link : other.links) {
      int index = links.indexOf(link);
      if(index == -1) {
        return true;
      }
      if(!links.get(index).equals(link)) {
        return true;
      }
    }

    if(this.seenList.size() != other.seenList.size()) {
      return true;
    }

    for(Seen seen : other.seenList) {
      int index = seenList.indexOf(seen);
      if(index == -1) {
        return true;
      }
      if(seenList.get(index).isChanged(seen)) {
        return true;
      }
    }

    return false;
  }

  public boolean hasContentChanged(Message other)
  {
    if(!this.text.equals(other.text)) {
      return true;
    }

    if(this.liked != other.liked) {
      return true;
    }

    if(this.likes != other.likes) {
      return true;
    }

    // A change is reported when only the other time is set, but not when only this time is set.
    if(this.time != null && other.time != null ? this.time.compareTo(other.time) != 0 : other.time != null) {
      return true;
    }

    if(this.microTime != other.microTime) {
      return true;
    }

    if(this.status != other.status) {
      return true;
    }

    if(this.seenList.size() != other.seenList.size()) {
      return true;
    }

    if(this.files.size() != other.files.size()) {
      return true;
    }

    for(File file : other.files) {
      int index = files.indexOf(file);
      if(index == -1) {
        return true;
      }
      if(files.get(index).isChanged(file)) {
        return true;
      }
    }

    if(!this.location.equals(other.location)) {
      return true;
    }

    return this.tagList.size() != other.tagList.size();
  }

  /**
   * @param other message to check if media data has changed
   * @return true if media changed
   */
  public boolean hasMediaChanged(Message other)
  {
    if(!this.text.equals(other.text)) {
      return true;
    }

    if(this.files.size() != other.files.size()) {
      return true;
    }

    for(File file : other.files) {
      int index = files.indexOf(file);
      if(index == -1) {
        return true;
      }
      if(files.get(index).isChanged(file)) {
        return true;
      }
    }

    return !this.location.equals(other.location);
  }

  /**
   * Adds the seen entries of the other message that are missing in this message.
   * @param other message to take the seen entries from
   */
  public void mergeSeen(Message other)
  {
    // Entries are only added when the list sizes differ; equal sizes with different users are left
    // unmerged.
    if(this.seenList.size() != other.seenList.size()) {
      for(Seen seen : other.seenList) {
        if(!this.seenList.contains(seen)) {
          this.seenList.add(seen);
        }
      }
    }
  }

  @Override
  public int hashCode()
  {
    int result = 3;
    result = 73 * result + (int) this.modelId;
    result = 73 * result + (int) this.targetId;
    result = 73 * result + this.targetType.hashCode();
    // Throws if hash was set to null, although equals accepts null hashes.
    result = 73 * result + this.hash.hashCode();
    result = 73 * result + (int) this.rank;
    return result;
  }

  /**
   * @param other Message to compare to.
   */
  @Override
  public int compareTo(Message other)
  {
    int compare;
    double otherTime = other.microTime;

    // Newer messages sort first; ties on time fall back to ascending sender id.
    if(this.microTime != 0 && otherTime != 0) {
      compare = Double.compare(otherTime, this.microTime);
      if(compare == 0) {
        if(this.senderId == other.senderId) {
          return 0;
        } else {
          if(this.senderId < other.senderId) {
            return -1;
          } else if(this.senderId == other.senderId) {
            return 0;
          } else {
            return 1;
          }
        }
      } else {
        return compare;
      }
    } else {
      final Date thisTime = this.getTime();
      final Date otherDate = other.getTime();

      if(thisTime == null && otherDate == null) {
        if(this.senderId == other.senderId) {
          return 0;
        } else {
          if(this.senderId < other.senderId) {
            return -1;
          } else if(this.senderId == other.senderId) {
            return 0;
          } else {
            return 1;
          }
        }
      }
      else if(thisTime == null) { return 1; }
      else if (otherDate == null) { return -1; }

      return thisTime.compareTo(otherDate) * -1;
    }
  }
}
