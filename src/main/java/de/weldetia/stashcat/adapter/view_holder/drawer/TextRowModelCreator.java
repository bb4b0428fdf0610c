/*
 * Rebuilds text rows from a parcel through the protected constructor and allocates typed arrays
 * for the Parcelable machinery.
 */
package de.weldetia.stashcat.adapter.view_holder.drawer;

import android.os.Parcel;
import android.os.Parcelable;

final class TextRowModelCreator implements Parcelable.Creator<TextRowModel> {
  @Override
  public TextRowModel createFromParcel(Parcel source) {
    return new TextRowModel(source);
  }
  
  @Override
  public TextRowModel[] newArray(int size) {
    return new TextRowModel[size];
  }
}
