/*
 * Common base for drawer rows: it packs a row type and a caller-supplied id into one model id,
 * carries a sort order, and parcels both after the parent's fields. Subclasses read and write
 * their own fields after these, in the same order.
 */
package de.weldetia.stashcat.adapter.view_holder.drawer;

import android.os.Parcel;

import de.weldetia.stashcat_api.model.base.ChangeableBaseModel;

import java.util.HashMap;
import java.util.Map;

public abstract class DrawerBaseModel extends ChangeableBaseModel<DrawerBaseModel> implements
    Comparable {
  ItemType itemType;
  long sortOrder;
  
  DrawerBaseModel(ItemType type, int id) {
    this(type, id, Long.MAX_VALUE);
  }
  
  DrawerBaseModel(ItemType type, int id, long order) {
    super();
    itemType = type;
    // The type fills the last decimal digit: id 42 with CHANNEL_ELEMENT (3) gives 423. id * 10 is
    // int arithmetic and wraps for large hash codes.
    modelId = id * 10 + itemType.getTypeID();
    sortOrder = order;
  }
  
  DrawerBaseModel(Parcel in) {
    super(in);
    itemType = ItemType.findByKey(in.readInt());
    sortOrder = in.readLong();
  }
  
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    super.writeToParcel(dest, flags);
    dest.writeInt(itemType.getTypeID());
    dest.writeLong(sortOrder);
  }
  
  public ItemType getItemType() {
    return itemType;
  }
  
  /**
   * Rows of different types sort by type id, so a channel header (2) precedes channel elements
   * (3). Within one type the smaller sort order comes first, and objects that are not drawer rows
   * compare as equal.
   */
  @Override
  public int compareTo(Object o) {
    if (!DrawerBaseModel.class.isAssignableFrom(o.getClass())) {
      return 0;
    }
    DrawerBaseModel info = (DrawerBaseModel) o;
    if (info.getItemType() == getItemType()) {
        return sortOrder == info.sortOrder ? 0 :
                sortOrder >= info.sortOrder ? 1 : -1;
    }
    return info.getItemType().getTypeID() < getItemType().getTypeID() ? 1 : -1;
  }
  
  @Override
  public int hashCode() {
    return (int) modelId;
  }
  
  public enum ItemType {
    STRING_PAIR(1),
    CHANNEL_HEADER(2),
    CHANNEL_ELEMENT(3),
    CONVERSATION_HEADER(4),
    CONVERSATION_ELEMENT(5);
    
    private static final Map<Integer, ItemType> map = new HashMap<>();
    
    static {
      for (ItemType v : ItemType.values()) {
        map.put(v.getTypeID(), v);
      }
    }
    
    /**
     * Returns null for an id that no constant uses.
     */
    public static ItemType findByKey(final int type) {
      return map.get(type);
    }
    
    private final int typeID;
    
    ItemType(int id) {
      typeID = id;
    }
    
    public int getTypeID() {
      return typeID;
    }
  }
}
