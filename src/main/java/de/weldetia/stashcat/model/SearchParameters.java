/*
 * Holds a search request and passes it between components as a Parcelable. The request is query
 * text, user id, conversation id, entity type and an optional date range. writeToParcel and the
 * parcel constructor must keep the same field order, and both mark absent values with sentinels so
 * nulls survive the trip.
 */
package de.weldetia.stashcat.model;

import android.os.Parcel;
import android.os.Parcelable;

import de.weldetia.stashcat_api.model.enums.EntityType;

import java.util.Date;

public class SearchParameters implements Parcelable {
    public static final Creator<SearchParameters> CREATOR = new SearchParametersCreator();

    private String query;
    private long userId;
    private long conversationId;
    private EntityType type;
    private Date fromDate, toDate;

    public SearchParameters(String query, long userId, long conversationId, EntityType type, Date fromDate, Date toDate) {
        setParameters(query, userId, conversationId, type);
        this.fromDate = fromDate;
        this.toDate = toDate;
    }

    /**
     * Leaves every field at its default: null query, type and dates, and zero ids.
     */
    public SearchParameters() {
        super();
    }

    /**
     * The read order differs from the constructor's argument order: query, conversationId, userId,
     * fromDate, toDate, type.
     */
    protected SearchParameters(Parcel in) {
        query = in.readString();
        conversationId = in.readLong();
        userId = in.readLong();
        long date = in.readLong();
        // -1 stands for a null date; any other value is milliseconds since the epoch.
        fromDate = (date != -1) ? new Date(date) : null;
        date = in.readLong();
        toDate = (date != -1) ? new Date(date) : null;
        String entityText = in.readString();
        // An empty string stands for a null type; any other text is mapped back with
        // EntityType.findByKey.
        type = !entityText.isEmpty() ? EntityType.findByKey(entityText) : null;
    }

    public void setParameters(String query, long userId, long conversationId, EntityType type) {
        this.query = query;
        this.userId = userId;
        this.conversationId = conversationId;
        this.type = type;
    }

    public void setFromDate(Date fromDate) {
        this.fromDate = fromDate;
    }

    public void setToDate(Date toDate) {
        this.toDate = toDate;
    }

    public String getQuery() {
        return query;
    }

    public long getUserId() {
        return userId;
    }

    public long getConversationId() {
        return conversationId;
    }

    public EntityType getType() {
        return type;
    }

    public Date getToDate() {
        return toDate;
    }

    public Date getFromDate() {
        return fromDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(query);
        dest.writeLong(conversationId);
        dest.writeLong(userId);
        dest.writeLong(fromDate != null ? fromDate.getTime() : -1);
        dest.writeLong(toDate != null ? toDate.getTime() : -1);
        dest.writeString(type != null ? type.getText() : "");
    }

}
