/*
 * Declares the Room data access operations for the two stored tables. These are batch inserts,
 * single-row deletes and a notification update keyed by primary key, plus queries that read rows
 * back.
 */
package com.peldano.model.persistance;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

@Dao
public interface DataPersistanceAccess {

    @Insert
    void insertMultipleNotificationEntitys(List<NotificationsEntity> notifications);

    @Insert
    void insertMultipleOccupancyEntities(List<OccupanciesEntity> occupancies);

    @Delete
    void deleteNotification(NotificationsEntity notification);

    @Delete
    void deleteOccupancy(OccupanciesEntity occupancy);

    @Update
    void updateNotification(NotificationsEntity notification);

    /**
     * Returns the single row whose primary key matches, or null when no such row exists.
     */
    @Query("SELECT * FROM NotificationsEntity WHERE notificationId = :notificationId")
    NotificationsEntity fetchOneNotificationsEntitybyNotificationId(String notificationId);

    @Query("SELECT * FROM NotificationsEntity")
    List<NotificationsEntity> fetchAllNotificationEntitys();

    /**
     * Returns every stored facilityId, since the table holds no other column.
     */
    @Query("SELECT * FROM OccupanciesEntity")
    List<OccupanciesEntity> fetchAllSavedOccupancies();

}
