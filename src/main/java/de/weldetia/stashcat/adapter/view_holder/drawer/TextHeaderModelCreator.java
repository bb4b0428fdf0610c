/*
 * Rebuilds header rows from a parcel through the protected constructor and allocates typed arrays
 * for the Parcelable machinery.
 */
package de.weldetia.stashcat.adapter.view_holder.drawer;

import android.os.Parcel;
import android.os.Parcelable;

final class TextHeaderModelCreator implements Parcelable.Creator<TextHeaderModel> {
  @Override
  public TextHeaderModel createFromParcel(Parcel source) {
    return new TextHeaderModel(source);
  }
  
  @Override
  public TextHeaderModel[] newArray(int size) {
    return new TextHeaderModel[size];
  }
}
