/*
 * Parcelable holder for a category id, its name and its list of Programs, so a whole category tree
 * can be passed between Android components. The Parcel constructor reads the fields in the order
 * writeToParcel writes them, and nested programs are rebuilt through Programs.CREATOR.
 */
package com.peldano.model.programs;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ProgramCategory implements Parcelable {
    public String id;
    public String category;
    public List<Programs> programs;

    /**
     * The read order must match writeToParcel; swapping two readString lines would silently swap
     * id and category.
     */
    protected ProgramCategory(Parcel in) {
        id = in.readString();
        category = in.readString();
        programs = in.createTypedArrayList(Programs.CREATOR);
    }

    public static final Creator<ProgramCategory> CREATOR = new Creator<ProgramCategory>() {
        @Override
        public ProgramCategory createFromParcel(Parcel in) {
            return new ProgramCategory(in);
        }

        @Override
        public ProgramCategory[] newArray(int size) {
            return new ProgramCategory[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(category);
        // A null list is written as null, and createTypedArrayList then reads it back as null.
        dest.writeTypedList(programs);
    }
}
