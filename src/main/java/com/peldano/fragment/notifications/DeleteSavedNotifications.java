package com.peldano.fragment.notifications;

import com.peldano.model.persistance.NotificationsEntity;
import com.peldano.model.persistance.SQLPersistenceDatabase;

import java.util.List;

public class DeleteSavedNotifications implements Runnable {

    private List<String> IDsToDelete;
    private SQLPersistenceDatabase notificationsDatabase;

    DeleteSavedNotifications(List<String> idsToDelete, SQLPersistenceDatabase db) {
        notificationsDatabase = db;
        IDsToDelete = idsToDelete;
    }

    public void run() {
        for (String uuid : IDsToDelete) {
            NotificationsEntity n = new NotificationsEntity();
            n.setNotificationId(uuid);

            notificationsDatabase.databaseAccess().deleteNotification(n);
        }
    }
}
