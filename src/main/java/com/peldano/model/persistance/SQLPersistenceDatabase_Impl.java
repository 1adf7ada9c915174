/*
 * Opens the app's SQLite database through Room and manages its two tables: OccupanciesEntity,
 * keyed by facilityId, and NotificationsEntity, keyed by notificationId with a nullable integer
 * state. createOpenHelper hands RoomOpenHelper a delegate for schema version 4 that creates, drops
 * and checks both tables. Its onOpen stores the database and starts the invalidation tracker
 * before calling any registered callbacks. clearAllTables empties both tables in one transaction.
 * databaseAccess lazily builds a single DataPersistanceAccess_Impl that is shared by all callers.
 */
package com.peldano.model.persistance;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("ALL")
public final class SQLPersistenceDatabase_Impl extends SQLPersistenceDatabase {
  /**
   * Volatile so that the double-checked locking in databaseAccess hands other threads a fully
   * built instance.
   */
  private volatile DataPersistanceAccess _dataPersistanceAccess;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The first hash string passed here is the same value that createAllTables writes into
    // room_master_table; RoomOpenHelper compares the two on open to detect a schema that does not
    // match.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // IF NOT EXISTS leaves an existing table and its rows untouched instead of failing.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `OccupanciesEntity` (`facilityId` TEXT NOT NULL, PRIMARY KEY(`facilityId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `NotificationsEntity` (`notificationId` TEXT NOT NULL, `notificationState` INTEGER, PRIMARY KEY(`notificationId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps one row for the fixed id, overwriting an earlier hash rather
        // than failing on the primary key.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"762100eee11810b26a92bcfd05e8eaef\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the two entity tables are dropped; room_master_table stays, because createAllTables
        // rewrites its row anyway.
        _db.execSQL("DROP TABLE IF EXISTS `OccupanciesEntity`");
        _db.execSQL("DROP TABLE IF EXISTS `NotificationsEntity`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // The null check covers the case where no callback list is present.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is assigned before the tracker is set up and the callbacks run, so both
        // already see the open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Expected layout: facilityId is TEXT, not null, and the first primary-key column, with no
        // foreign keys or indices; TableInfo.read builds the same description from the live file
        // so that equals can compare them.
        final HashMap<String, TableInfo.Column> _columnsOccupanciesEntity = new HashMap<String, TableInfo.Column>(1);
        _columnsOccupanciesEntity.put("facilityId", new TableInfo.Column("facilityId", "TEXT", true, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysOccupanciesEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesOccupanciesEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoOccupanciesEntity = new TableInfo("OccupanciesEntity", _columnsOccupanciesEntity, _foreignKeysOccupanciesEntity, _indicesOccupanciesEntity);
        final TableInfo _existingOccupanciesEntity = TableInfo.read(_db, "OccupanciesEntity");
        // Any difference aborts the open with an exception that prints both the expected and the
        // found layout.
        if (! _infoOccupanciesEntity.equals(_existingOccupanciesEntity)) {
          throw new IllegalStateException("Migration didn't properly handle OccupanciesEntity(com.peldano.model.persistance.OccupanciesEntity).\n"
                  + " Expected:\n" + _infoOccupanciesEntity + "\n"
                  + " Found:\n" + _existingOccupanciesEntity);
        }
        final HashMap<String, TableInfo.Column> _columnsNotificationsEntity = new HashMap<String, TableInfo.Column>(2);
        _columnsNotificationsEntity.put("notificationId", new TableInfo.Column("notificationId", "TEXT", true, 1));
        // false and 0 mark notificationState as nullable and outside the primary key.
        _columnsNotificationsEntity.put("notificationState", new TableInfo.Column("notificationState", "INTEGER", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysNotificationsEntity = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesNotificationsEntity = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoNotificationsEntity = new TableInfo("NotificationsEntity", _columnsNotificationsEntity, _foreignKeysNotificationsEntity, _indicesNotificationsEntity);
        final TableInfo _existingNotificationsEntity = TableInfo.read(_db, "NotificationsEntity");
        if (! _infoNotificationsEntity.equals(_existingNotificationsEntity)) {
          throw new IllegalStateException("Migration didn't properly handle NotificationsEntity(com.peldano.model.persistance.NotificationsEntity).\n"
                  + " Expected:\n" + _infoNotificationsEntity + "\n"
                  + " Found:\n" + _existingNotificationsEntity);
        }
      }
    }, "762100eee11810b26a92bcfd05e8eaef", "c5134fe80059897bda59b27cd8690ad5");
    // Only the context, the name and the callback are taken from the configuration; the factory
    // decides how the file is actually opened.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Observers registered with the tracker are notified of writes to these two tables.
    return new InvalidationTracker(this, "OccupanciesEntity","NotificationsEntity");
  }

  @Override
  public void clearAllTables() {
    // Blocking disk work, so it is rejected on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // Both deletes share one transaction, so either both tables are emptied or neither is.
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `OccupanciesEntity`");
      _db.execSQL("DELETE FROM `NotificationsEntity`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The full checkpoint moves WAL pages into the main file so VACUUM can shrink it; the cursor
      // is closed at once because only the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction is
      // still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public DataPersistanceAccess databaseAccess() {
    // Fast path without the lock; the second null check inside the lock stops two racing threads
    // from each creating an instance.
    if (_dataPersistanceAccess != null) {
      return _dataPersistanceAccess;
    } else {
      synchronized(this) {
        if(_dataPersistanceAccess == null) {
          _dataPersistanceAccess = new DataPersistanceAccess_Impl(this);
        }
        return _dataPersistanceAccess;
      }
    }
  }
}
