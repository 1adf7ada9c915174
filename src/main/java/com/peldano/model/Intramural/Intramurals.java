/*
 * Describes one intramural activity by id, name and description, along with its list of session
 * times. It travels between components as a Parcelable, and its nested IntramuralTimes entries are
 * written and read as a typed list.
 */
package com.peldano.model.Intramural;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Intramurals implements Parcelable {

    public String id;
    public String intramural;
    public String description;
    public List<IntramuralTimes> times;

    protected Intramurals(Parcel in) {

        id = in.readString();
        intramural = in.readString();
        description = in.readString();
        // The list is rebuilt with IntramuralTimes.CREATOR, so it must stay the fourth value,
        // matching the writeTypedList call. A times list that was null when written reads back as
        // null.
        times = in.createTypedArrayList(IntramuralTimes.CREATOR);

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(id);
        dest.writeString(intramural);
        dest.writeString(description);
        dest.writeTypedList(times);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Intramurals> CREATOR = new Creator<Intramurals>() {
        @Override
        public Intramurals createFromParcel(Parcel in) {
            return new Intramurals(in);
        }

        @Override
        public Intramurals[] newArray(int size) {
            return new Intramurals[size];
        }
    };


}
