/*
 * Holds the coordinates and place names of a key sync request, read from a server JSON object and
 * passed around as a Parcelable. writeToParcel and the Parcel constructor must keep the same field
 * order.
 */
package de.weldetia.stashcat_api.model.socket;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * Where a key sync request came from, as far as the server could locate the requesting device.
 */
public class KeySyncRequestLocation implements Parcelable {

    /**
     * Parcelable needs this CREATOR; it builds instances through the package-private Parcel
     * constructor.
     */
    public static final Parcelable.Creator<KeySyncRequestLocation> CREATOR = new KeySyncRequestLocationCreator();

    private double latitude;
    private double longitude;
    private String city = "";
    private String region = "";
    private String country = "";

    /**
     * With a null object the coordinates stay 0.0 and the names empty.
     */
    public KeySyncRequestLocation(JSONObject json) {
        if (json != null) {
            // If the object is present but has no latitude, the value is NaN, not the 0.0 left by
            // a null object, so use Double.isNaN before showing coordinates.
            latitude = json.optDouble("latitude", Double.NaN);
            longitude = json.optDouble("longitude", Double.NaN);
            city = json.optString("city", "");
            region = json.optString("region", "");
            country = json.optString("country", "");
        }
    }

    /**
     * Reads two doubles and then three strings, in the exact order writeToParcel writes them.
     * Changing one of the two without the other mixes up the values.
     */
    KeySyncRequestLocation(Parcel in) {
        latitude = in.readDouble();
        longitude = in.readDouble();
        city = in.readString();
        region = in.readString();
        country = in.readString();
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }

    public String getRegion() {
        return region;
    }

    public String getCountry() {
        return country;
    }

    @Override
    public int describeContents() {
        // Nothing here holds a file descriptor, so no special contents are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(city);
        dest.writeString(region);
        dest.writeString(country);
    }
}
