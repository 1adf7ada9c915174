/*
 * Reads the stored state of one notification on whatever thread runs it, then closes the database
 * it opened in the constructor. Callers read the result through getNotificationState once run has
 * finished.
 */
package com.peldano.fragment.notifications;

import android.content.Context;

import com.peldano.model.persistance.SQLPersistenceDatabase;

public class QueryNotifications implements Runnable {

    public static final String FEATURE_TAG = "Notifications";
    private SQLPersistenceDatabase notificationsDatabase;
    private String IDToQuery;
    /**
     * Stays false until run stores the query result, so a read before the thread finishes gives
     * false.
     */
    private Boolean notificationState = false;


    public QueryNotifications(Context applicationContext, String notificationId) {
        notificationsDatabase = NotificationDbToolbox.getNotificationDb(applicationContext);
        this.IDToQuery = notificationId;
    }

    @Override
    public void run() {
        notificationState = NotificationDbToolbox.queryNotificationState(notificationsDatabase, IDToQuery);
        notificationsDatabase.close();
    }

    public Boolean getNotificationState(){
        return notificationState;
    }
}
