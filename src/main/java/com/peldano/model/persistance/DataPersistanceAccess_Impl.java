/*
 * Implements the data access interface on top of a RoomDatabase. Each write runs a prepared
 * statement through an adapter inside its own transaction, and each query binds its arguments,
 * walks a Cursor and maps columns to entity setters. The five adapters are built once in the
 * constructor and reused. They turn entity fields into statement parameters and store the Boolean
 * notification state as 1, 0 or NULL. Reads apply the reverse mapping, so a state written as true
 * comes back true and a missing state stays null.
 */
package com.peldano.model.persistance;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DataPersistanceAccess_Impl implements DataPersistanceAccess {
  // Every adapter and query goes through this database, and transactions begin and end on it.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter __insertionAdapterOfNotificationsEntity;

  private final EntityInsertionAdapter __insertionAdapterOfOccupanciesEntity;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfNotificationsEntity;

  private final EntityDeletionOrUpdateAdapter __deletionAdapterOfOccupanciesEntity;

  private final EntityDeletionOrUpdateAdapter __updateAdapterOfNotificationsEntity;

  public DataPersistanceAccess_Impl(RoomDatabase __db) {
    this.__db = __db;
    // OR ABORT makes a duplicate notificationId raise a constraint error instead of overwriting
    // the existing row.
    this.__insertionAdapterOfNotificationsEntity = new EntityInsertionAdapter<NotificationsEntity>(__db) {
      public String createQuery() {
        return "INSERT OR ABORT INTO `NotificationsEntity`(`notificationId`,`notificationState`) VALUES (?,?)";
      }

      public void bind(SupportSQLiteStatement stmt, NotificationsEntity value) {
        if (value.getNotificationId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getNotificationId());
        }

        final Integer _tmp;
        // Maps the nullable Boolean to SQL: true becomes 1 and false becomes 0. Null stays null,
        // so the column can record an unknown state.
        _tmp = value.getNotificationState() == null ? null : (value.getNotificationState() ? 1 : 0);
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
      }
    };
    // Occupancies follow the same pattern with facilityId as the only column, so a batch that
    // repeats an id already stored aborts.
    this.__insertionAdapterOfOccupanciesEntity = new EntityInsertionAdapter<OccupanciesEntity>(__db) {
      public String createQuery() {
        return "INSERT OR ABORT INTO `OccupanciesEntity`(`facilityId`) VALUES (?)";
      }

      public void bind(SupportSQLiteStatement stmt, OccupanciesEntity value) {
        if (value.getFacilityId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getFacilityId());
        }
      }
    };
    // Deletion matches only on the primary key, and the passed entity's notificationState plays no
    // part.
    this.__deletionAdapterOfNotificationsEntity = new EntityDeletionOrUpdateAdapter<NotificationsEntity>(__db) {
      public String createQuery() {
        return "DELETE FROM `NotificationsEntity` WHERE `notificationId` = ?";
      }

      public void bind(SupportSQLiteStatement stmt, NotificationsEntity value) {
        if (value.getNotificationId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getNotificationId());
        }
      }
    };
    // Removes the occupancy row whose facilityId equals the entity's; if no such row exists,
    // nothing is affected.
    this.__deletionAdapterOfOccupanciesEntity = new EntityDeletionOrUpdateAdapter<OccupanciesEntity>(__db) {
      public String createQuery() {
        return "DELETE FROM `OccupanciesEntity` WHERE `facilityId` = ?";
      }

      public void bind(SupportSQLiteStatement stmt, OccupanciesEntity value) {
        if (value.getFacilityId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getFacilityId());
        }
      }
    };
    this.__updateAdapterOfNotificationsEntity = new EntityDeletionOrUpdateAdapter<NotificationsEntity>(__db) {
      public String createQuery() {
        // The key is bound to both the SET list and the WHERE clause. An update therefore rewrites
        // the notificationState of the row with the same id and can never change a row's id.
        return "UPDATE OR ABORT `NotificationsEntity` SET `notificationId` = ?,`notificationState` = ? WHERE `notificationId` = ?";
      }

      public void bind(SupportSQLiteStatement stmt, NotificationsEntity value) {
        if (value.getNotificationId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getNotificationId());
        }

        final Integer _tmp;
        _tmp = value.getNotificationState() == null ? null : (value.getNotificationState() ? 1 : 0);
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindLong(2, _tmp);
        }
        // The third placeholder is the WHERE key and repeats the value bound at position 1.
        if (value.getNotificationId() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getNotificationId());
        }
      }
    };
  }

  @Override
  public void insertMultipleNotificationEntitys(List<NotificationsEntity> notifications) {
    // The transaction wraps the whole list. If any row fails, endTransaction runs without
    // setTransactionSuccessful, so every row in the batch is rolled back and the exception passes
    // to the caller.
    __db.beginTransaction();
    try {
      __insertionAdapterOfNotificationsEntity.insert(notifications);
      // Marking the transaction successful before endTransaction is what makes it commit. Without
      // this call, the transaction rolls back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertMultipleOccupancyEntities(List<OccupanciesEntity> occupancies) {
    __db.beginTransaction();
    try {
      __insertionAdapterOfOccupanciesEntity.insert(occupancies);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteNotification(NotificationsEntity notification) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfNotificationsEntity.handle(notification);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteOccupancy(OccupanciesEntity occupancy) {
    __db.beginTransaction();
    try {
      __deletionAdapterOfOccupanciesEntity.handle(occupancy);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateNotification(NotificationsEntity notification) {
    __db.beginTransaction();
    try {
      // If no row has this id, the update changes nothing, and no row is inserted.
      __updateAdapterOfNotificationsEntity.handle(notification);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public NotificationsEntity fetchOneNotificationsEntitybyNotificationId(String notificationId) {
    final String _sql = "SELECT * FROM NotificationsEntity WHERE notificationId = ?";
    // Borrows a pooled statement sized for one argument. It must be released in finally so the
    // pool gets it back.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL. Because = never matches NULL in SQL, the query then finds no row and
    // the method returns null.
    if (notificationId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, notificationId);
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfNotificationId = _cursor.getColumnIndexOrThrow("notificationId");
      final int _cursorIndexOfNotificationState = _cursor.getColumnIndexOrThrow("notificationState");
      final NotificationsEntity _result;
      // Only the first row is read, and with notificationId as the primary key at most one row can
      // match.
      if(_cursor.moveToFirst()) {
        _result = new NotificationsEntity();
        final String _tmpNotificationId;
        _tmpNotificationId = _cursor.getString(_cursorIndexOfNotificationId);
        _result.setNotificationId(_tmpNotificationId);
        final Boolean _tmpNotificationState;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfNotificationState)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfNotificationState);
        }
        // Any nonzero stored value reads as true, zero reads as false, and SQL NULL reads as a
        // null Boolean. For example, a stored 1 gives Boolean.TRUE.
        _tmpNotificationState = _tmp == null ? null : _tmp != 0;
        _result.setNotificationState(_tmpNotificationState);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the statement released even if the column lookup throws;
      // getColumnIndexOrThrow fails when the table lacks the named column.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<NotificationsEntity> fetchAllNotificationEntitys() {
    final String _sql = "SELECT * FROM NotificationsEntity";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfNotificationId = _cursor.getColumnIndexOrThrow("notificationId");
      final int _cursorIndexOfNotificationState = _cursor.getColumnIndexOrThrow("notificationState");
      // The list is presized to the row count. An empty table returns an empty list, never null.
      final List<NotificationsEntity> _result = new ArrayList<NotificationsEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final NotificationsEntity _item;
        _item = new NotificationsEntity();
        final String _tmpNotificationId;
        _tmpNotificationId = _cursor.getString(_cursorIndexOfNotificationId);
        _item.setNotificationId(_tmpNotificationId);
        final Boolean _tmpNotificationState;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfNotificationState)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfNotificationState);
        }
        _tmpNotificationState = _tmp == null ? null : _tmp != 0;
        _item.setNotificationState(_tmpNotificationState);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<OccupanciesEntity> fetchAllSavedOccupancies() {
    final String _sql = "SELECT * FROM OccupanciesEntity";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfFacilityId = _cursor.getColumnIndexOrThrow("facilityId");
      // Each row becomes an entity holding only its facilityId. Rows come in cursor order, which
      // this query leaves unspecified because it has no ORDER BY.
      final List<OccupanciesEntity> _result = new ArrayList<OccupanciesEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final OccupanciesEntity _item;
        _item = new OccupanciesEntity();
        final String _tmpFacilityId;
        _tmpFacilityId = _cursor.getString(_cursorIndexOfFacilityId);
        _item.setFacilityId(_tmpFacilityId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
