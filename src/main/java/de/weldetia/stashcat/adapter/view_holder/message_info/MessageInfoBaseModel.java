/*
 * Base class for the rows of the message info list: each row carries an item type, a sort time and
 * a modelId that packs an id together with the type id. compareTo orders rows first by type id,
 * then by ascending sort time, and subclasses refine ties. hashCode and the subclasses' equals
 * both rest on modelId. Parcel state is written base first, then subclass fields, and read back in
 * the same order.
 */
package de.weldetia.stashcat.adapter.view_holder.message_info;

import android.os.Parcel;

import de.weldetia.stashcat_api.model.base.ChangeableBaseModel;

import java.util.HashMap;
import java.util.Map;

public abstract class MessageInfoBaseModel extends ChangeableBaseModel<MessageInfoBaseModel> implements Comparable {

    protected ItemType itemType;
    long sortTime;

    /**
     * Konstruktor
     * @param itemType Element-Typ
     * @param id Element-ID
     * @param sortTime sortier-Zeit
     */
    MessageInfoBaseModel(ItemType itemType, int id, long sortTime) {
        this.itemType = itemType;
        // id * 10 is computed in int, so large hash codes wrap before the type id is added; for
        // example, id 42 with HEADER_SEEN gives 422.
        this.modelId = id * 10 + itemType.getTypeId();
        this.sortTime = sortTime;
    }

    MessageInfoBaseModel(ItemType itemType, int id) {
        // Long.MAX_VALUE places these rows after every row of the same type that has a smaller
        // sort time.
        this(itemType, id, Long.MAX_VALUE);
    }

    MessageInfoBaseModel(Parcel in) {
        super(in);
        // findByKey yields null for a type id that matches no ItemType constant.
        itemType = MessageInfoBaseModel.ItemType.findByKey(in.readInt());
        sortTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(itemType.getTypeId());
        dest.writeLong(sortTime);
    }

    public ItemType getItemType() {
        return itemType;
    }

    @Override
    public int compareTo(Object o) {
        // Objects that are not models compare as equal.
        if (!MessageInfoBaseModel.class.isAssignableFrom(o.getClass())) return 0;
        MessageInfoBaseModel messageInfoBaseModel = (MessageInfoBaseModel) o;
        if (messageInfoBaseModel.getItemType() == getItemType()) {
            if (messageInfoBaseModel.sortTime == sortTime) return 0;
            // For the same type, the smaller sort time comes first; for example, 100 against 200
            // gives -1.
            return messageInfoBaseModel.sortTime > sortTime ? -1 : 1;
        }

        // For different types, the lower type id comes first, so MESSAGE_SENDER (0) precedes
        // BUTTON_ROW (1), HEADER_SEEN (2) and USER_SEEN (3).
        return messageInfoBaseModel.getItemType().getTypeId() < getItemType().getTypeId() ? 1 : -1;
    }

    public enum ItemType {

        MESSAGE_SENDER(0),
        BUTTON_ROW(1),
        HEADER_SEEN(2),
        USER_SEEN(3);

        /**
         * This map is filled once in the static block so findByKey can map a stored type id back
         * to its constant.
         */
        private static final Map<Integer, ItemType> map = new HashMap<>();

        static {
            for (ItemType itemType : ItemType.values()) {
                map.put(itemType.getTypeId(), itemType);
            }
        }

        private int itemTypeId;

        ItemType(int itemTypeId) {
            this.itemTypeId = itemTypeId;
        }

        public static ItemType findByKey(int key) {
            return map.get(key);
        }

        public int getTypeId() {
            return itemTypeId;
        }
    }

    @Override
    public int hashCode() {
        // Narrowing modelId to int keeps hashCode consistent with the subclasses' equals, which
        // compare modelId.
        return (int) modelId;
    }
}
