/*
 * Holds one notification category as received from the backend: its display name, category code,
 * whether notifications are accepted, and whether the user may opt out. It is Parcelable. The
 * Parcel constructor reads two strings and then two ints in the same order that writeToParcel
 * writes them. Each boolean travels as 1 or 0, and CREATOR rebuilds instances from a Parcel.
 */
package com.peldano.fragment.drawerfragments;

import android.os.Parcel;
import android.os.Parcelable;

public class NotificationDataReceiveModel implements Parcelable{
    private String notification_category_name;
    private String notification_category_code;
    private Boolean accept_notifications;
    private Boolean can_opt_out_yesno;

    public NotificationDataReceiveModel(String name, String code, Boolean accept, Boolean opt_out) {
        notification_category_name = name;
        notification_category_code = code;
        accept_notifications = accept;
        can_opt_out_yesno = opt_out;
    }

    public NotificationDataReceiveModel(Parcel in) {
        notification_category_name = in.readString();
        notification_category_code = in.readString();
        // Only the value 1 becomes true; any other int, 0 included, reads back as false.
        accept_notifications = in.readInt() == 1;
        can_opt_out_yesno = in.readInt() == 1;
    }

    public String getNotificationName() {
        return notification_category_name;
    }
    public String getCategoryCode() {
        return notification_category_code;
    }

    public Boolean getAcceptNotificationStatus() {
        return accept_notifications;
    }

    public Boolean getOptStatus() {
        return can_opt_out_yesno;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        out.writeString(notification_category_name);
        out.writeString(notification_category_code);
        // Comparing a Boolean with true unboxes it, so a null flag throws NullPointerException
        // here; both flags must be set before parceling.
        out.writeInt(accept_notifications == true ? 1 : 0);
        out.writeInt(can_opt_out_yesno == true ? 1 : 0) ;
    }

    public static final Parcelable.Creator<NotificationDataReceiveModel> CREATOR = new Parcelable.Creator<NotificationDataReceiveModel>() {

        @Override
        public NotificationDataReceiveModel createFromParcel(Parcel parcel) {
            return new NotificationDataReceiveModel(parcel);
        }

        @Override
        public NotificationDataReceiveModel[] newArray(int size) {
            return new NotificationDataReceiveModel[size];
        }
    };
}
