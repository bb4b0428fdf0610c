/*
 * Drawer row of a title and subtitle, always of the string-pair type, with its id derived from the
 * title's hash code. The title and subtitle follow the base fields in the parcel, equality rests
 * on the id, and ties in ordering fall back to the title.
 */
package de.weldetia.stashcat.adapter.view_holder.drawer;

import android.os.Parcel;
import android.os.Parcelable;

public class TextRowModel extends DrawerBaseModel {
  public static final Parcelable.Creator<TextRowModel> CREATOR = new TextRowModelCreator();
  private final String title;
  private final String subtitle;
  private int extraValue = 0;

  public TextRowModel(String first, String second, long sortOrder) {
    super(ItemType.STRING_PAIR, first.hashCode(), sortOrder);
    title = first;
    subtitle = second;
  }

  public TextRowModel(String first, String second, long sortOrder, int extra) {
    this(first, second, sortOrder);
    extraValue = extra;
  }

  protected TextRowModel(Parcel in) {
    super(in);
    title = in.readString();
    subtitle = in.readString();
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeString(title);
    dest.writeString(subtitle);
  }

  public String getTitle() {
    return title;
  }

  public String getSubtitle() {
    return subtitle;
  }

  public int getExtraValue() {
    return extraValue;
  }

  @Override
  public DrawerBaseModel copy() {
    return new TextRowModel(title, subtitle, sortOrder, extraValue);
  }

  @Override
  public boolean isChanged(DrawerBaseModel other) {
    if (!TextRowModel.class.isAssignableFrom(other.getClass())) {
      return true;
    }
    TextRowModel info = (TextRowModel) other;
    // Only the subtitle is compared, since rows matched by equal id already share the title's
    // hash; a null subtitle on this row throws.
    return !subtitle.equals(info.getSubtitle());
  }

  @Override
  public boolean equals(Object obj) {
    if (!TextRowModel.class.isAssignableFrom(obj.getClass())) {
      return false;
    }
    TextRowModel other = (TextRowModel) obj;
    return modelId == other.getId();
  }


  @Override
  public int compareTo(Object o) {
    int result = super.compareTo(o);
    if (result != 0) {
      return result;
    }
    TextRowModel other = (TextRowModel) o;
    // A tie after the base comparison is broken by the titles' natural string order, so "Alpha"
    // sorts before "Beta".
    return title.compareTo(other.title);
  }

}
