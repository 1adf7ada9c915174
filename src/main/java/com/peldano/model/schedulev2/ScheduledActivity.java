/*
 * Holds one activity's fields as strings and passes them between screens as a Parcel of eight
 * strings in a fixed order.
 */
package com.peldano.model.schedulev2;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One scheduled activity. Times are "HH:mm:ss", isCancelled is "0" when it goes ahead, and
 * detailUrl is the registration page.
 */
public class ScheduledActivity implements Parcelable {

    private String activityID;
    private String activity;
    private String description;
    private String location;
    private String startTime;
    private String endTime;
    private String isCancelled;
    private String detailUrl;

    /**
     * Reads the strings in the order writeToParcel writes them.
     */
    protected ScheduledActivity(Parcel in) {
        activityID = in.readString();
        activity = in.readString();
        description = in.readString();
        location = in.readString();
        startTime = in.readString();
        endTime = in.readString();
        isCancelled = in.readString();
        detailUrl = in.readString();
    }

    /**
     * Android finds this factory by the name CREATOR and uses it to rebuild activities, and arrays
     * of them, from a parcel.
     */
    public static final Creator<ScheduledActivity> CREATOR = new Creator<ScheduledActivity>() {
        @Override
        public ScheduledActivity createFromParcel(Parcel in) {
            return new ScheduledActivity(in);
        }

        @Override
        public ScheduledActivity[] newArray(int size) {
            return new ScheduledActivity[size];
        }
    };

    public String getActivityID() {
        return activityID;
    }

    public String getActivity() {
        return activity;
    }

    public String getDescription() {
        return description;
    }

    public String getLocation() {
        return location;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    /**
     * The flag is kept as text, not parsed to a boolean.
     */
    public String getIsCancelled() {
        return isCancelled;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the Parcel constructor field for field, so a new field must
        // be added at the same place in both.
        dest.writeString(activityID);
        dest.writeString(activity);
        dest.writeString(description);
        dest.writeString(location);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeString(isCancelled);
        dest.writeString(detailUrl);
    }
}
