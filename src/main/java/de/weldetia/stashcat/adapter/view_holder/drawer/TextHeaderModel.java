/*
 * Drawer header row holding a title, with its type chosen by the caller and its id derived from
 * the title's hash code. Only the title follows the base fields in the parcel, and ties in
 * ordering are broken alphabetically by title.
 */
package de.weldetia.stashcat.adapter.view_holder.drawer;

import android.os.Parcel;
import android.os.Parcelable;

public class TextHeaderModel extends DrawerBaseModel {
  private final String title;
  private int index = 0;
  
  public static final Parcelable.Creator<TextHeaderModel> CREATOR = new TextHeaderModelCreator();
  
  public TextHeaderModel(String title, long sortOrder, ItemType type) {
    // Two headers with the same title and type get the same id and so compare equal.
    super(type, title.hashCode(), sortOrder);
    this.title = title;
  }
  
  protected TextHeaderModel(Parcel in) {
    super(in);
    title = in.readString();
  }
  
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeString(title);
  }
  
  
  public String getTitle() {
    return title;
  }
  
  public int getIndex() {
    return index;
  }
  
  @Override
  public DrawerBaseModel copy() {
    return new TextHeaderModel(title, sortOrder, itemType);
  }

  @Override
  public boolean isChanged(DrawerBaseModel other) {
    // Both branches report a change, so any comparison marks the header as changed.
    if (!TextHeaderModel.class.isAssignableFrom(other.getClass())) {
      return true;
    }
    return true;
  }
  
  @Override
  public boolean equals(Object obj) {
    if (!TextHeaderModel.class.isAssignableFrom(obj.getClass())) {
      return false;
    }
    TextHeaderModel other = (TextHeaderModel) obj;
    return modelId == other.getId();
  }
  
  
  @Override
  public int compareTo(Object o) {
    int res = super.compareTo(o);
    if (res != 0) {
      return res;
    }
    TextHeaderModel info = (TextHeaderModel) o;
    return title.compareTo(info.title);
  }
}
