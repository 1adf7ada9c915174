/*
 * Holds the details of one facility as strings and moves them between Android components as a
 * Parcelable: name, address, coordinates, contact details, seven hours fields and an update
 * marker. The parcel constructor and writeToParcel handle the seventeen fields in the same fixed
 * order. Parcel stores values by position, so a field that is added to only one of the two
 * methods, or moved in one of them, shifts every later value into the wrong field.
 */
package com.peldano.model.facilities;

import android.os.Parcel;
import android.os.Parcelable;

public class Facility implements Parcelable{


    public String id;
    public String facilityname;
    public String facilityaddress;
    /**
     * The coordinates stay as strings, so any consumer that needs numbers has to parse them and
     * handle values that are null or can't be parsed.
     */
    public String latitude;
    public String longitude;
    public String title;
    public String phonecall;
    public String email;
    public String website;
    /**
     * hours1 through hours7 are seven separate fields, not a list, and each is parceled on its own
     * between website and updated.
     */
    public String hours1;
    public String hours2;
    public String hours3;
    public String hours4;
    public String hours5;
    public String hours6;
    public String hours7;
    public String updated;

    protected Facility(Parcel in) {
        id = in.readString();
        facilityname = in.readString();
        facilityaddress = in.readString();
        latitude = in.readString();
        longitude = in.readString();
        title = in.readString();
        phonecall = in.readString();
        email = in.readString();
        website = in.readString();
        hours1 = in.readString();
        hours2 = in.readString();
        hours3 = in.readString();
        hours4 = in.readString();
        hours5 = in.readString();
        hours6 = in.readString();
        hours7 = in.readString();
        updated = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(facilityname);
        dest.writeString(facilityaddress);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeString(title);
        dest.writeString(phonecall);
        dest.writeString(email);
        dest.writeString(website);
        dest.writeString(hours1);
        dest.writeString(hours2);
        dest.writeString(hours3);
        dest.writeString(hours4);
        dest.writeString(hours5);
        dest.writeString(hours6);
        dest.writeString(hours7);
        dest.writeString(updated);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Facility> CREATOR = new Creator<Facility>() {
        @Override
        public Facility createFromParcel(Parcel in) {
            return new Facility(in);
        }

        @Override
        public Facility[] newArray(int size) {
            return new Facility[size];
        }
    };
}
