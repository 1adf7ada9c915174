/*
 * Carries one scheduled session of an intramural activity between Android components as a
 * Parcelable, with the date, start time, end time, venue and cancellation flag all kept as
 * strings. The parcel constructor reads the five strings in the same order that writeToParcel
 * writes them. CREATOR is the entry point the framework uses to rebuild instances.
 */
package com.peldano.model.Intramural;

import android.os.Parcel;
import android.os.Parcelable;

public class IntramuralTimes implements Parcelable {

    public String date;
    public String startTime;
    public String endTime;
    public String venue;
    public String isCancelled;

    protected IntramuralTimes(Parcel in) {

        date = in.readString();
        startTime = in.readString();
        endTime = in.readString();
        venue = in.readString();
        isCancelled = in.readString();

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(date);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeString(venue);
        dest.writeString(isCancelled);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<IntramuralTimes> CREATOR = new Creator<IntramuralTimes>() {
        @Override
        public IntramuralTimes createFromParcel(Parcel in) {
            return new IntramuralTimes(in);
        }

        @Override
        public IntramuralTimes[] newArray(int size) {
            return new IntramuralTimes[size];
        }
    };

}
