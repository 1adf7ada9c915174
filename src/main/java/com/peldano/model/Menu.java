/*
 * Represents one menu entry that may hold nested submenu entries, and it can be passed as a
 * Parcelable or through Java serialization. Parcel round trips carry only title, image_identifier,
 * link and the nested menu list, so disabled and functionality_type come back null after
 * unparceling. Java serialization keeps every field.
 */
package com.peldano.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

public class Menu implements Parcelable, Serializable {

    public String title;
    public String disabled;
    public String image_identifier;
    public String link;
    public ArrayList<Menu> menu;
    public Integer functionality_type;

    /**
     * Builds an entry from code, and link, disabled and the submenu list start as null.
     */
    public Menu(String title, String image_identifier, Integer functionality_type){

        this.title = title;
        this.image_identifier = image_identifier;
        this.functionality_type = functionality_type;

    }

    protected Menu(Parcel in) {
        title = in.readString();
        image_identifier = in.readString();
        link = in.readString();
        // Nested entries are read through this class's own CREATOR, so each submenu goes through
        // this same constructor and field order.
        menu = in.createTypedArrayList(CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(image_identifier);
        dest.writeString(link);
        dest.writeTypedList(menu);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Menu> CREATOR = new Creator<Menu>() {
        @Override
        public Menu createFromParcel(Parcel in) {
            return new Menu(in);
        }

        @Override
        public Menu[] newArray(int size) {
            return new Menu[size];
        }
    };
}
