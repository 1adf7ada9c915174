/*
 * Mutable Parcelable holding the nearest occurrence of a schedule event: its date, start and end
 * time, location and a cancellation flag, all as strings. Unlike the program classes, its fields
 * are private behind getters and setters, and a public no-argument constructor lets callers fill
 * it one field at a time. The Parcel constructor and writeToParcel agree on the order of the five
 * strings.
 */
package com.peldano.model.schedule;

import android.os.Parcel;
import android.os.Parcelable;

public class NearestEventTimes implements Parcelable {
    /**
     * The setter's parameter differs from this field only in the case of its first letter, so a
     * plain assignment without this. still reaches the field.
     */
    private String TimeAndPlaceDate;
    private String nearestStartTime;
    private String nearestEndTime;
    private String location;
    private String isCancelled;

    /**
     * All five fields stay null until the setters run; writeString accepts null, so an unfilled
     * instance can still be parcelled.
     */
    public NearestEventTimes() {

    }

    /**
     * Public, so this class can also be rebuilt from a Parcel directly and not only through
     * CREATOR; it reads the five strings in the order writeToParcel writes them.
     */
    public NearestEventTimes(Parcel in) {
        TimeAndPlaceDate = in.readString();
        nearestStartTime = in.readString();
        nearestEndTime = in.readString();
        location = in.readString();
        isCancelled = in.readString();
    }

    public static final Creator<NearestEventTimes> CREATOR = new Creator<NearestEventTimes>() {
        @Override
        public NearestEventTimes createFromParcel(Parcel in) {
            return new NearestEventTimes(in);
        }

        @Override
        public NearestEventTimes[] newArray(int size) {
            return new NearestEventTimes[size];
        }
    };

    public String getTimeAndPlaceDate() {
        return TimeAndPlaceDate;
    }

    public void setTimeAndPlaceDate(String timeAndPlaceDate) {
        TimeAndPlaceDate = timeAndPlaceDate;
    }

    public String getNearestStartTime() {
        return nearestStartTime;
    }

    public void setNearestStartTime(String nearestStartTime) {
        this.nearestStartTime = nearestStartTime;
    }

    public String getNearestEndTime() {
        return nearestEndTime;
    }

    public void setNearestEndTime(String nearestEndTime) {
        this.nearestEndTime = nearestEndTime;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getIsCancelled() {
        return isCancelled;
    }

    /**
     * There is no validation, so any string or null is stored as is.
     */
    public void setIsCancelled(String isCancelled) {
        this.isCancelled = isCancelled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the only contract with the Parcel constructor; changing one side alone
        // shifts every later field.
        dest.writeString(TimeAndPlaceDate);
        dest.writeString(nearestStartTime);
        dest.writeString(nearestEndTime);
        dest.writeString(location);
        dest.writeString(isCancelled);
    }
}
