package com.peldano.model.notifications;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One notification: notification is its HTML body, datetime_sent is "yyyy-MM-dd HH:mm:ss". It is
 * Parcelable for the details screen and Serializable for the cache.
 */
public class Notification implements Parcelable, Serializable {

    /**
     * No serialVersionUID is declared. Changing the fields changes the computed one, which makes
     * disk-cached notifications unreadable.
     */
    public String id;
    public String notification;
    public String datetime_sent;

    /**
     * Reads the strings in the order writeToParcel writes them.
     */
    protected Notification(Parcel in) {
        id = in.readString();
        notification = in.readString();
        datetime_sent = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must be written in the order the Parcel constructor reads; a change here needs the same
        // change there.
        dest.writeString(id);
        dest.writeString(notification);
        dest.writeString(datetime_sent);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this public static field named CREATOR to rebuild a Notification.
     */
    public static final Creator<Notification> CREATOR = new Creator<Notification>() {
        @Override
        public Notification createFromParcel(Parcel in) {
            return new Notification(in);
        }

        @Override
        public Notification[] newArray(int size) {
            return new Notification[size];
        }
    };
}
