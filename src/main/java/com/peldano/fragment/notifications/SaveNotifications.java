package com.peldano.fragment.notifications;

import com.peldano.model.persistance.NotificationsEntity;
import com.peldano.model.persistance.SQLPersistenceDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds one entity per ID, each marked false, and writes them in a single batch insert.
 */
public class SaveNotifications implements Runnable {

    private SQLPersistenceDatabase notificationsDatabase;
    private List<String> IDsToSave;

    /**
     * Class used to save notifications into the SQLite database,
     * each with its notification state set to false.
     *
     * @param savedNotificationIds the notification IDs to save.
     * @param notificationsDatabase the database the notifications are written to.
     */

    SaveNotifications(List<String> savedNotificationIds, SQLPersistenceDatabase notificationsDatabase){
        this.notificationsDatabase = notificationsDatabase;
        this.IDsToSave = savedNotificationIds;
    }

    @Override
    public void run() {
        // An empty ID list still reaches the insert call, with an empty batch.
        List<NotificationsEntity> notificationsToSave = new ArrayList<>();
        for(String id: IDsToSave ){
            NotificationsEntity newEntity = new NotificationsEntity();
            newEntity.setNotificationId(id);
            newEntity.setNotificationState(false);
            notificationsToSave.add(newEntity);
        }
        // Unlike the query and update tasks, this never closes the database, so the caller keeps
        // ownership of it.
        notificationsDatabase.databaseAccess().insertMultipleNotificationEntitys(notificationsToSave);
    }
}
