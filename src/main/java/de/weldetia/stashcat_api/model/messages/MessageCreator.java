package de.weldetia.stashcat_api.model.messages;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <p>This is used to recreate a {@link Message}</p>
 */
final class MessageCreator implements Parcelable.Creator
{
  /**
   * @see Parcelable.Creator
   */
  @Override
  public Message createFromParcel(Parcel in)
  {
    // Reading is delegated to Message's parcel constructor, which mirrors writeToParcel field by
    // field.
    return new Message(in);
  }

  /**
   * @see Parcelable.Creator
   */
  @Override
  public Object[] newArray(int size)
  {
    // A negative size is clamped to an empty array instead of throwing.
    return new Message[Math.max(size, 0)];
  }
}
