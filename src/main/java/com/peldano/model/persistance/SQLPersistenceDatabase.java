/*
 * Room database that holds the two entity tables at schema version 4 and exposes its data access
 * object through databaseAccess.
 */
package com.peldano.model.persistance;

import androidx.room.Database;
import androidx.room.RoomDatabase;

@Database(entities = {OccupanciesEntity.class, NotificationsEntity.class},version = 4)
public abstract class SQLPersistenceDatabase extends RoomDatabase {

    public abstract DataPersistanceAccess databaseAccess();

}
