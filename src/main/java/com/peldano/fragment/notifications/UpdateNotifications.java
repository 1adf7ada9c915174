/*
 * Marks one notification's stored state as true on whatever thread runs it. The database is opened
 * in the constructor and closed right after the single update.
 */
package com.peldano.fragment.notifications;

import android.content.Context;

import com.peldano.model.persistance.NotificationsEntity;
import com.peldano.model.persistance.SQLPersistenceDatabase;

public class UpdateNotifications implements Runnable {

    public static final String FEATURE_TAG = "Notifications";
    private SQLPersistenceDatabase notificationsDatabase;
    private String IDToUpdate;

    public UpdateNotifications(Context applicationContext, String notificationId){
        notificationsDatabase = NotificationDbToolbox.getNotificationDb(applicationContext);
        this.IDToUpdate = notificationId;
    }

    @Override
    public void run() {
        // The entity carries only the id and the new state, and it goes to updateNotification
        // rather than to an insert.
        NotificationsEntity entityToUpdate = new NotificationsEntity();
        entityToUpdate.setNotificationId(IDToUpdate);
        entityToUpdate.setNotificationState(true);
        notificationsDatabase.databaseAccess().updateNotification(entityToUpdate);
        notificationsDatabase.close();
    }
}
