package com.peldano.fragment.notifications;

import com.peldano.model.persistance.NotificationsEntity;
import com.peldano.model.persistance.SQLPersistenceDatabase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetSavedNotifications implements Runnable {

    private SQLPersistenceDatabase notificationsDatabase;
    private Map<String, Boolean> returnNotifications;

    GetSavedNotifications(SQLPersistenceDatabase db) {
        notificationsDatabase = db;
    }

    @Override
    public void run() {
        List<NotificationsEntity> notifications = notificationsDatabase.databaseAccess().fetchAllNotificationEntitys();

        Map<String, Boolean> saved = new HashMap<>();
        for (NotificationsEntity n : notifications) {
            saved.put(n.getNotificationId(), n.getNotificationState());
        }
        returnNotifications = saved;
    }

    public Map<String, Boolean> getSavedNotifications() {
        return returnNotifications;
    }
}
