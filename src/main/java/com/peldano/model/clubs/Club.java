/*
 * Carries one club's details as strings, written to and read from a Parcel in one fixed order.
 */
package com.peldano.model.clubs;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One recreation club, passed to its details screen as a parcel.
 */
public class Club implements Parcelable {

    public String name;
    public String fee;
    public String description;
    public String contact;
    public String practice_times;

    /**
     * Reads the strings in the order writeToParcel writes them.
     */
    protected Club(Parcel in) {
        name = in.readString();
        fee = in.readString();
        description = in.readString();
        contact = in.readString();
        practice_times = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor; a change to one needs the same change in
        // the other.
        dest.writeString(name);
        dest.writeString(fee);
        dest.writeString(description);
        dest.writeString(contact);
        dest.writeString(practice_times);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android finds this factory by the name CREATOR and uses it to rebuild clubs, and arrays of
     * them, from a parcel.
     */
    public static final Creator<Club> CREATOR = new Creator<Club>() {
        @Override
        public Club createFromParcel(Parcel in) {
            return new Club(in);
        }

        @Override
        public Club[] newArray(int size) {
            return new Club[size];
        }
    };
}
