/*
 * Room entity for one row of the NotificationsEntity table, with the notification id as primary
 * key and a nullable Boolean state. Room's mapping code reads and writes the row through these
 * getters and setters.
 */
package com.peldano.model.persistance;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity
public class NotificationsEntity {

    @NonNull
    @PrimaryKey
    private String notificationId;
    private Boolean notificationState;

    public String getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public Boolean getNotificationState() {
        return notificationState;
    }

    public void setNotificationState(Boolean notificationState) {
        this.notificationState = notificationState;
    }
}
