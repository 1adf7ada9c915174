package com.peldano.fragment.notifications;

import android.content.Context;

import androidx.room.Room;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.peldano.model.persistance.NotificationsEntity;
import com.peldano.model.persistance.SQLPersistenceDatabase;
import com.peldano.util.Guard;

public class NotificationDbToolbox {
    private static final String DATABASE_NAME = "notifications_db";

    public static SQLPersistenceDatabase getNotificationDb(Context context) {
        { Guard.AssertIsNotNull(context); }
        return Room.databaseBuilder(
                context,
                SQLPersistenceDatabase.class,
                DATABASE_NAME)
                .addMigrations(MIGRATION_3_4)
                .build();
    }

    public static boolean queryNotificationState (SQLPersistenceDatabase notificationsDatabase, String notificationId) {
        { Guard.AssertIsNotNull(notificationsDatabase); }

        NotificationsEntity notification = notificationsDatabase.databaseAccess().fetchOneNotificationsEntitybyNotificationId(notificationId);
        if (notification != null){
            return notification.getNotificationState();
        }

        return false;
    }

    public static Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL("CREATE TABLE OccupanciesEntity (" +
                    "facilityId TEXT NOT NULL, " +
                    "PRIMARY KEY(facilityId))");
        }
    };
}
