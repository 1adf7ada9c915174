/*
 * Groups the percentage, numeric and visual display options for occupancy figures with the list of
 * per-facility Occupancy entries. Parcel reading and writing use the same order: the three flags
 * as ints, then the typed list.
 */
package com.peldano.model.occupancy;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class OccupancyStats {

    public Boolean isDisplayPercentage;
    public Boolean isDisplayNumeric;
    public Boolean isDisplayVisual;
    public List<Occupancy> facilityOccupancyStats;

    protected OccupancyStats(Parcel in) {

        // Each flag is stored as 1 for true and 0 for false. Any value other than 1 reads back as
        // false, so a flag is never null after reading.
        isDisplayPercentage = in.readInt() == 1;
        isDisplayNumeric = in.readInt() == 1;
        isDisplayVisual = in.readInt() == 1;
        facilityOccupancyStats = in.createTypedArrayList(Occupancy.CREATOR);

    }

    public void writeToParcel(Parcel dest, int flags) {

        // These ternaries unbox each Boolean, so a null flag throws here, and all three flags must
        // be set first.
        dest.writeInt(isDisplayPercentage ? 1 : 0);
        dest.writeInt(isDisplayNumeric ? 1 : 0);
        dest.writeInt(isDisplayVisual ? 1 : 0);
        dest.writeTypedList(facilityOccupancyStats);
    }

    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<OccupancyStats> CREATOR = new Parcelable.Creator<OccupancyStats>() {
        @Override
        public OccupancyStats createFromParcel(Parcel in) {
            return new OccupancyStats(in);
        }

        @Override
        public OccupancyStats[] newArray(int size) {
            return new OccupancyStats[size];
        }
    };
}
