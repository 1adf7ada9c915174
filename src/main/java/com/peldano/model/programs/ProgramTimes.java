/*
 * Parcelable record of one scheduled occurrence of a program: its date, start and end time, venue,
 * cancellation flag and free spots, all kept as strings. The Parcel carries no field names, so the
 * constructor and writeToParcel must list the six fields in the same order.
 */
package com.peldano.model.programs;

import android.os.Parcel;
import android.os.Parcelable;

public class ProgramTimes implements Parcelable {
    public String date;
    public String startTime;
    public String endTime;
    public String venue;
    /**
     * The flag and the spot count stay strings, and nothing here parses them, so whatever text the
     * source supplies passes through unchanged.
     */
    public String isCancelled;
    public String availableSpots;

    /**
     * A new field must be added at the same position here and in writeToParcel, or every later
     * field is read into the wrong slot.
     */
    protected ProgramTimes(Parcel in) {
        date = in.readString();
        startTime = in.readString();
        endTime = in.readString();
        venue = in.readString();
        isCancelled = in.readString();
        availableSpots = in.readString();
    }

    public static final Creator<ProgramTimes> CREATOR = new Creator<ProgramTimes>() {
        @Override
        public ProgramTimes createFromParcel(Parcel in) {
            return new ProgramTimes(in);
        }

        @Override
        public ProgramTimes[] newArray(int size) {
            return new ProgramTimes[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeString(venue);
        dest.writeString(isCancelled);
        dest.writeString(availableSpots);
    }
}
