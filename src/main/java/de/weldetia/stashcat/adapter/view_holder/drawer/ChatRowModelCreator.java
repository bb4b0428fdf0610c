/*
 * Lets the Parcelable machinery rebuild chat rows by handing the parcel to the protected
 * constructor and allocating typed arrays.
 */
package de.weldetia.stashcat.adapter.view_holder.drawer;

import android.os.Parcel;
import android.os.Parcelable;

final class ChatRowModelCreator implements Parcelable.Creator<ChatRowModel> {
  @Override
  public ChatRowModel createFromParcel(Parcel source) {
    return new ChatRowModel(source);
  }
  
  @Override
  public ChatRowModel[] newArray(int size) {
    return new ChatRowModel[size];
  }
}
