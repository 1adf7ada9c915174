/*
 * Reports the current head count and the maximum capacity of one facility. It is parceled as two
 * strings followed by two ints.
 */
package com.peldano.model.occupancy;

import android.os.Parcel;
import android.os.Parcelable;

public class Occupancy implements Parcelable {

    public String facilityName;
    public String facilityId;
    public Integer count;
    public Integer maximumOccupancy;

    /**
     * readInt returns a primitive that is autoboxed into count and maximumOccupancy, so neither
     * field is null after unparceling.
     */
    protected Occupancy(Parcel in) {
        facilityName = in.readString();
        facilityId = in.readString();
        count = in.readInt();
        maximumOccupancy = in.readInt();

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(facilityName);
        dest.writeString(facilityId);
        // writeInt unboxes these Integer fields, so both must be set before parceling, or a
        // NullPointerException is thrown.
        dest.writeInt(count);
        dest.writeInt(maximumOccupancy);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Occupancy> CREATOR = new Creator<Occupancy>() {
        @Override
        public Occupancy createFromParcel(Parcel in) {
            return new Occupancy(in);
        }

        @Override
        public Occupancy[] newArray(int size) {
            return new Occupancy[size];
        }
    };

}
