package de.weldetia.stashcat_api.model.messages;

import android.os.Parcel;
import android.os.Parcelable;

import de.weldetia.stashcat_api.model.base.ChangeableBaseModel;

import org.json.JSONObject;

import java.util.Date;

/**
 * <p>Represents a user who has seen a message, along with the time it was seen.</p>
 */
public class Seen extends ChangeableBaseModel<Seen> implements Parcelable, Comparable<Seen> {

  /**
   * Seen entries are identified by user id alone, so a user appears at most once in lists checked
   * with contains or indexOf.
   */
  public static final Parcelable.Creator CREATOR = new SeenCreator();

  private String firstName;
  private String lastName;
  private Date   seenAt;
  private String deviceInfo;

  /**
   * Creates an empty Seen.
   */
  public Seen() { }

  /**
   * This constructor inits the Seen using a JsonObject.
   * @param json to init from
   */
  public Seen(JSONObject json)
  {
    super(json);
    this.modelId = json.optLong("user_id");
    this.firstName = json.optString("first_name");
    this.lastName = json.optString("last_name");
    long time = json.optLong("time", -1L);
    // Server time is in seconds and is stored in milliseconds; -1 means not seen.
    this.seenAt = time != -1 ? new Date(time * 1000) : null;
  }

  /**
   * @return the userId of the user who has seen the message
   */
  public long getUserId()
  {
    return modelId;
  }

  /**
   * @param userId the userId to set
   */
  public void setUserId(long userId)
  {
    this.modelId = userId;
  }

  /**
   * @return the firstName
   */
  public String getFirstName()
  {
    return firstName;
  }

  /**
   * @param firstName the firstName to set
   */
  public void setFirstName(String firstName)
  {
    this.firstName = firstName;
  }

  /**
   * @return the lastName
   */
  public String getLastName()
  {
    return lastName;
  }

  /**
   * @param lastName the lastName to set
   */
  public void setLastName(String lastName)
  {
    this.lastName = lastName;
  }

  /**
   * @return the seen time.
   */

  public Date getSeenAt()
  {
    return seenAt;
  }

  /**
   * @param seenAt the seen time to set.
   */
  public void setSeenAt(Date seenAt)
  {
    this.seenAt = seenAt;
  }

  public void setDeviceInfo(String deviceInfo)
  {
    this.deviceInfo = deviceInfo;
  }

  /**
   * @see Parcelable
   */
  @Override
  public int describeContents()
  {
    return 0;
  }

  /**
   * Implement the writeToParcel method to write out your object to a Parcel
   * @see Parcelable
   */
  @Override
  public void writeToParcel(Parcel dest, int flags)
  {
    dest.writeLong(modelId);
    dest.writeString(firstName);
    dest.writeString(lastName);
    // Fields must be written in the same order the parcel constructor reads them; -1 stands for a
    // null seenAt.
    dest.writeLong(seenAt != null ? seenAt.getTime() : -1);
    dest.writeString(deviceInfo);
  }

  /**
   * This Constructor takes a Parcel as source
   * @param in source
   */
  protected Seen(Parcel in)
  {
    super();
    this.modelId = in.readLong();
    this.firstName = in.readString();
    this.lastName = in.readString();
    long timemillis = in.readLong();
    this.seenAt = timemillis != -1 ? new Date(timemillis) : null;
    this.deviceInfo = in.readString();
  }

  /**
   * This method returns a deep-copy.
   * @return deep copy
   */
  public Seen copy()
  {
    Seen seenCopy = new Seen();
    seenCopy.modelId = this.modelId;
    // changeDate comes from the base class and is carried over so the copy keeps its change state.
    seenCopy.changeDate = this.changeDate;
    seenCopy.firstName = this.firstName;
    seenCopy.lastName = this.lastName;
    seenCopy.seenAt = this.seenAt;
    seenCopy.deviceInfo = this.deviceInfo;
    return seenCopy;
  }

  /**
   * This method compares this instance to another seen for content changes.
   * @param other seen to compare with
   * @return true if content changed by other.
   */
  @Override
  public boolean isChanged(Seen other)
  {
    // Only names and device info count as changes; the seen time is not compared, and a value that
    // becomes null is not reported.
    if(this.firstName != null && other.firstName != null ? !this.firstName.equals(other.firstName) : other.firstName != null) {
      return true;
    }

    if(this.lastName != null && other.lastName != null ? !this.lastName.equals(other.lastName) : other.lastName != null) {
      return true;
    }

    if(this.deviceInfo != null && other.deviceInfo != null ? !this.deviceInfo.equals(other.deviceInfo) : other.deviceInfo != null) {
      return true;
    }

    return false;
  }

  @Override
  public int compareTo(Seen seen)
  {
    if(!Seen.class.isAssignableFrom(seen.getClass()))
    {
      return 1;
    }
    // Sorts by descending user id.
    if(this.modelId > seen.modelId)
    {
      return -1;
    }
    if(this.modelId < seen.modelId)
    {
      return 1;
    } else
    {
      return 0;
    }
  }

  @Override
  public boolean equals(Object other)
  {
    if(other == null)
      return false;
    if(!Seen.class.isAssignableFrom(other.getClass()))
      return false;
    final Seen otherConversation = (Seen) other;
    return this.modelId == otherConversation.modelId;
  }

  @Override
  public int hashCode()
  {
    int result = 5;
    // Consistent with equals, which compares only the user id.
    result = 59 * result + (int) this.modelId;
    return result;
  }
}
