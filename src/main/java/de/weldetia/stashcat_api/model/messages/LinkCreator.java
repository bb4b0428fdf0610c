package de.weldetia.stashcat_api.model.messages;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * <p>This is used to recreate a {@link Link}</p>
 */
final class LinkCreator implements Parcelable.Creator<Link>
{
  /**
   * @see Parcelable.Creator
   */
  @Override
  public Link createFromParcel(Parcel in)
  {
    // Reading is delegated to Link's parcel constructor, which must match Link's write order.
    return new Link(in);
  }

  /**
   * @see Parcelable.Creator
   */
  @Override
  public Link[] newArray(int size)
  {
    return new Link[size];
  }
}
