/*
 * Holds a latitude and longitude pair, read from JSON, given directly or restored from an Android
 * parcel. isValid rejects coordinates that are missing or both zero.
 */
package de.weldetia.stashcat_api.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class Location implements Parcelable {

    private double longitude;
    private double latitude;

    public Location(JSONObject jLocation) {
        // A null object leaves both coordinates at 0.0, which isValid reports as invalid, and a
        // missing key gives NaN, which it also rejects.
        if (jLocation != null) {
            longitude = jLocation.optDouble("longitude", Double.NaN);
            latitude = jLocation.optDouble("latitude", Double.NaN);
        }
    }

    /**
     * The arguments come latitude first, while the fields are assigned longitude first; copy
     * passes them in this constructor's order.
     */
    public Location(double latitude, double longitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }

    public Location() {
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public boolean isValid() {
        // Valid only when both values are numbers and not both zero. For example, (0, 12.5)
        // passes, while (0, 0) and (NaN, 3) fail.
        return !(Double.isNaN(latitude) || Double.isNaN(longitude)) && !(latitude == 0 && longitude == 0);
    }

    public Location copy() {
        return new Location(this.latitude, this.longitude);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
    }

    protected Location(Parcel in) {
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
    }

    public static final Parcelable.Creator CREATOR = new LocationCreator();

    @Override
    public boolean equals(final Object o) {
        if (o == null) {
            return false;
        }

        if (!Location.class.isAssignableFrom(o.getClass())) {
            return false;
        }

        final Location other = (Location) o;
        // Uses plain double comparison, so a NaN coordinate never matches, even when the object is
        // compared with itself.
        if (this.latitude != other.latitude) {
            return false;
        }
        if (this.longitude != other.longitude) {
            return false;
        }

        return true;
    }

}
