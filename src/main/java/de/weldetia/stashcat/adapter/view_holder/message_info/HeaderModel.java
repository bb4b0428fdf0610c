/*
 * Holds the text of one header row in the message info list. Its identity comes from the text's
 * hash and the item type, and its position comes from the base ordering, with ties broken by
 * comparing texts. Its state crosses a Parcel after the base fields and is rebuilt through
 * HeaderModelCreator.
 */
package de.weldetia.stashcat.adapter.view_holder.message_info;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Repräsentiert eine Headerzeile im MessageInfoScreen
 */
public class HeaderModel extends MessageInfoBaseModel {

    public static final Parcelable.Creator<HeaderModel> CREATOR = new HeaderModelCreator();
    private String text;

    /**
     * Konstruktor
     *
     * @param text      text anzuzeigen
     * @param sortTime  sortier-Zeit
     * @param itemType  Typ des Items
     */
    public HeaderModel(String text, long sortTime, ItemType itemType) {
        // The id becomes text.hashCode() * 10 plus the item type id, so a null text throws here
        // before anything is stored.
        super(itemType, text.hashCode(), sortTime);
        this.text = text;
    }

    protected HeaderModel(Parcel in) {
        super(in);
        // This is read after super(in) because writeToParcel writes the base fields first;
        // swapping the order would misread the Parcel.
        text = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(text);
    }

    /**
     * Text, welcher im Header angezeigt wird
     * @return Text
     */
    public String getText() {
        return text;
    }

    @Override
    public MessageInfoBaseModel copy() {
        return new HeaderModel(text, sortTime, itemType);
    }

    @Override
    public boolean isChanged(MessageInfoBaseModel baseModel) {
        // A model of another class is reported as changed.
        if (!HeaderModel.class.isAssignableFrom(baseModel.getClass())) return true;
        return text.equals(((HeaderModel) baseModel).text);
    }

    @Override
    public int compareTo(Object o) {
        int sort = super.compareTo(o);
        if (sort != 0) return sort;
        HeaderModel headerModel = (HeaderModel) o;
        // This is only reached when item type and sort time tie; for example, "Alpha" sorts before
        // "Beta".
        return text.compareTo(headerModel.text);
    }

    @Override
    public boolean equals(Object o) {
        if (!HeaderModel.class.isAssignableFrom(o.getClass())) return false;
        HeaderModel headerModel = (HeaderModel) o;
        // Equality depends only on modelId, so two headers with equal text and item type are equal
        // whatever their sort time, which matches hashCode in the base.
        return this.modelId == headerModel.getId();
    }
}
