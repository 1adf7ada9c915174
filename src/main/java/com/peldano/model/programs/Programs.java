/*
 * Parcelable description of one program: its text, a detail link, the ids and names of its type
 * and semester, and its list of ProgramTimes. ProgramCategory nests a list of these and each one
 * nests its times, so a full category is parcelled as one tree through the chain of CREATOR
 * objects. Reading mirrors writing field for field.
 */
package com.peldano.model.programs;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Programs implements Parcelable {
    public String id;
    public String program;
    public String description;
    public String detailLink;
    public String programTypeId;
    public String programTypeName;
    public String semesterId;
    public String semesterName;
    public List<ProgramTimes> times;

    /**
     * Reads eight strings and then the typed list, in the same order that writeToParcel writes
     * them.
     */
    protected Programs(Parcel in) {
        id = in.readString();
        program = in.readString();
        description = in.readString();
        detailLink = in.readString();
        programTypeId = in.readString();
        programTypeName = in.readString();
        semesterId = in.readString();
        semesterName = in.readString();
        // ProgramTimes.CREATOR rebuilds each list element; the list is written last, so it must
        // also be read last.
        times = in.createTypedArrayList(ProgramTimes.CREATOR);
    }

    public static final Creator<Programs> CREATOR = new Creator<Programs>() {
        @Override
        public Programs createFromParcel(Parcel in) {
            return new Programs(in);
        }

        @Override
        public Programs[] newArray(int size) {
            return new Programs[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(program);
        dest.writeString(description);
        dest.writeString(detailLink);
        dest.writeString(programTypeId);
        dest.writeString(programTypeName);
        dest.writeString(semesterId);
        dest.writeString(semesterName);
        // A null times list is written as null and comes back as null from createTypedArrayList.
        dest.writeTypedList(times);
    }
}
