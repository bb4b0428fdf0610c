package de.weldetia.stashcat_api.model.messages;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <p>This is used to recreate a {@link Seen}</p>
 */
final class SeenCreator implements Parcelable.Creator
{
  /**
   * @see Parcelable.Creator
   */
  @Override
  public Seen createFromParcel(Parcel in)
  {
    return new Seen(in);
  }

  /**
   * @see Parcelable.Creator
   */
  @Override
  public Object[] newArray(int size)
  {
    // A negative size is clamped to an empty array instead of throwing.
    return new Seen[Math.max(size, 0)];
  }
}
