/*
 * Stores and reads FirmCacheEntity rows in firm_cache_table through a RoomDatabase. The
 * constructor builds three entity adapters (upsert, delete by key, update by key) and two reusable
 * statements, all bound to the same database. Each write method wraps one adapter or statement
 * call in beginTransaction, setTransactionSuccessful and endTransaction, so a call's rows are
 * committed together or rolled back together. Each read method acquires a RoomSQLiteQuery, binds
 * its arguments, copies cursor rows into entities, and closes the cursor and releases the query in
 * finally. Each entity is built from key, value and the three time columns, then its size is set
 * separately.
 */
package com.syvinix.webplugins.db.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import com.syvinix.webplugins.db.entity.FirmCacheEntity;
import com.syvinix.webplugins.db.inter.ICache;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class FirmDao_Impl implements FirmDao {
  /**
   * Database that every adapter and statement below is bound to, and whose transaction calls
   * bracket each write.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<FirmCacheEntity> __insertionAdapterOfFirmCacheEntity;

  private final EntityDeletionOrUpdateAdapter<FirmCacheEntity> __deletionAdapterOfFirmCacheEntity;

  private final EntityDeletionOrUpdateAdapter<FirmCacheEntity> __updateAdapterOfFirmCacheEntity;

  /**
   * Reused across calls through acquire and release instead of being rebuilt for each delete.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByKey;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public FirmDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFirmCacheEntity = new EntityInsertionAdapter<FirmCacheEntity>(__db) {
      @Override
      public void bind(SupportSQLiteStatement statement, FirmCacheEntity value) {
        // Argument positions 1 to 6 follow the column order in createQuery, so a change on one
        // side has to be made on the other side too; the four numeric fields are primitives and
        // are always bound with bindLong.
        if (value.getKey() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getKey());
        }
        if (value.getValue() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getValue());
        }
        statement.bindLong(3, value.getSize());
        statement.bindLong(4, value.getInsertTime());
        statement.bindLong(5, value.getLastModify());
        statement.bindLong(6, value.getExpireTime());
      }

      @Override
      public String createQuery() {
        // OR REPLACE removes a row that clashes on a unique constraint before writing the new one,
        // so insert also overwrites an existing entry.
        return "INSERT OR REPLACE INTO `firm_cache_table` (`key`,`value`,`size`,`insertTime`,`lastModify`,`expireTime`) VALUES (?,?,?,?,?,?)";
      }
    };
    this.__deletionAdapterOfFirmCacheEntity = new EntityDeletionOrUpdateAdapter<FirmCacheEntity>(__db) {
      @Override
      public void bind(SupportSQLiteStatement statement, FirmCacheEntity value) {
        // Only the key is bound, because the delete matches on key alone; the other fields of the
        // entity play no part.
        if (value.getKey() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getKey());
        }
      }

      @Override
      public String createQuery() {
        return "DELETE FROM `firm_cache_table` WHERE `key` = ?";
      }
    };
    // Binds seven arguments: the six columns for SET, then the key again for WHERE, so each entity
    // rewrites the row whose key equals its own key.
    this.__updateAdapterOfFirmCacheEntity = new EntityDeletionOrUpdateAdapter<FirmCacheEntity>(__db) {
      @Override
      public void bind(SupportSQLiteStatement statement, FirmCacheEntity value) {
        if (value.getKey() == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, value.getKey());
        }
        if (value.getValue() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, value.getValue());
        }
        statement.bindLong(3, value.getSize());
        statement.bindLong(4, value.getInsertTime());
        statement.bindLong(5, value.getLastModify());
        statement.bindLong(6, value.getExpireTime());
        if (value.getKey() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, value.getKey());
        }
      }

      @Override
      public String createQuery() {
        // OR ABORT stops the statement and throws on a constraint conflict; update then leaves its
        // transaction without setTransactionSuccessful, which rolls back rows already updated in
        // that call.
        return "UPDATE OR ABORT `firm_cache_table` SET `key` = ?,`value` = ?,`size` = ?,`insertTime` = ?,`lastModify` = ?,`expireTime` = ? WHERE `key` = ?";
      }
    };
    this.__preparedStmtOfDeleteByKey = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM FIRM_CACHE_TABLE WHERE `key` = ? ";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM FIRM_CACHE_TABLE";
        return _query;
      }
    };
  }

  @Override
  public void insert(final FirmCacheEntity value) {
    // Room's check runs first, before any transaction or statement is opened.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfFirmCacheEntity.insert(value);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(final FirmCacheEntity... values) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All entities are inserted in one transaction. If the third of five throws,
      // setTransactionSuccessful is skipped and endTransaction rolls back the first two.
      __insertionAdapterOfFirmCacheEntity.insert(values);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final FirmCacheEntity... values) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The delete is run once per entity. A key that matches no row deletes nothing and raises no
      // error.
      __deletionAdapterOfFirmCacheEntity.handleMultiple(values);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final FirmCacheEntity... values) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each entity is updated in turn inside the same transaction, so a conflict on any one of
      // them undoes the whole batch.
      __updateAdapterOfFirmCacheEntity.handleMultiple(values);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final FirmCacheEntity value) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfFirmCacheEntity.handle(value);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final FirmCacheEntity value) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfFirmCacheEntity.handle(value);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByKey(final String key) {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in finally after
    // endTransaction, so it is handed back even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByKey.acquire();
    int _argIndex = 1;
    // A null key is bound as NULL. In SQL, `key` = NULL is never true, so this deletes nothing.
    if (key == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, key);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByKey.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Deletes every row at once; there is no argument to bind.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public long getSize() {
    // Sums size over all rows. For example, rows of size 100 and 250 give 350.
    final String _sql = "SELECT sum(size) FROM FIRM_CACHE_TABLE";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      // An aggregate query returns a single row, and its one column is read at index 0.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public FirmCacheEntity queryEntityByKey(final String key) {
    // LIMIT 1 yields at most one entity even if several rows match. A null key binds NULL, which
    // matches no row, so the result is null.
    final String _sql = "SELECT * FROM FIRM_CACHE_TABLE WHERE `key` = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before any row is read. A missing column
      // throws here, and SELECT * works whatever the table's column order.
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfInsertTime = CursorUtil.getColumnIndexOrThrow(_cursor, "insertTime");
      final int _cursorIndexOfLastModify = CursorUtil.getColumnIndexOrThrow(_cursor, "lastModify");
      final int _cursorIndexOfExpireTime = CursorUtil.getColumnIndexOrThrow(_cursor, "expireTime");
      final FirmCacheEntity _result;
      if (_cursor.moveToFirst()) {
        final String _tmpKey;
        if (_cursor.isNull(_cursorIndexOfKey)) {
          _tmpKey = null;
        } else {
          _tmpKey = _cursor.getString(_cursorIndexOfKey);
        }
        final String _tmpValue;
        if (_cursor.isNull(_cursorIndexOfValue)) {
          _tmpValue = null;
        } else {
          _tmpValue = _cursor.getString(_cursorIndexOfValue);
        }
        final long _tmpInsertTime;
        _tmpInsertTime = _cursor.getLong(_cursorIndexOfInsertTime);
        final long _tmpLastModify;
        _tmpLastModify = _cursor.getLong(_cursorIndexOfLastModify);
        final long _tmpExpireTime;
        _tmpExpireTime = _cursor.getLong(_cursorIndexOfExpireTime);
        // The constructor takes key, value and the three times; size comes from its own column and
        // is set afterwards with setSize.
        _result = new FirmCacheEntity(_tmpKey,_tmpValue,_tmpInsertTime,_tmpLastModify,_tmpExpireTime);
        final int _tmpSize;
        _tmpSize = _cursor.getInt(_cursorIndexOfSize);
        _result.setSize(_tmpSize);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<FirmCacheEntity> queryByKeys(final String[] keys) {
    // The IN list gets one placeholder per key. For example, three keys produce `in (?,?,?)`, with
    // the keys bound at positions 1 to 3 in array order.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM FIRM_CACHE_TABLE WHERE `key` in (");
    // A null array throws NullPointerException here, before any query runs.
    final int _inputSize = keys.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : keys) {
      // A null element binds NULL and matches nothing. Duplicate keys still return each matching
      // row only once, and rows come back in database order, not array order.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfInsertTime = CursorUtil.getColumnIndexOrThrow(_cursor, "insertTime");
      final int _cursorIndexOfLastModify = CursorUtil.getColumnIndexOrThrow(_cursor, "lastModify");
      final int _cursorIndexOfExpireTime = CursorUtil.getColumnIndexOrThrow(_cursor, "expireTime");
      // The list is sized from the cursor's row count, then filled one entity per row.
      final List<FirmCacheEntity> _result = new ArrayList<FirmCacheEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FirmCacheEntity _item_1;
        final String _tmpKey;
        if (_cursor.isNull(_cursorIndexOfKey)) {
          _tmpKey = null;
        } else {
          _tmpKey = _cursor.getString(_cursorIndexOfKey);
        }
        final String _tmpValue;
        if (_cursor.isNull(_cursorIndexOfValue)) {
          _tmpValue = null;
        } else {
          _tmpValue = _cursor.getString(_cursorIndexOfValue);
        }
        final long _tmpInsertTime;
        _tmpInsertTime = _cursor.getLong(_cursorIndexOfInsertTime);
        final long _tmpLastModify;
        _tmpLastModify = _cursor.getLong(_cursorIndexOfLastModify);
        final long _tmpExpireTime;
        _tmpExpireTime = _cursor.getLong(_cursorIndexOfExpireTime);
        _item_1 = new FirmCacheEntity(_tmpKey,_tmpValue,_tmpInsertTime,_tmpLastModify,_tmpExpireTime);
        final int _tmpSize;
        _tmpSize = _cursor.getInt(_cursorIndexOfSize);
        _item_1.setSize(_tmpSize);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<FirmCacheEntity> queryAll() {
    // Loads the whole table into memory; an empty table gives an empty list.
    final String _sql = "SELECT * FROM FIRM_CACHE_TABLE";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfInsertTime = CursorUtil.getColumnIndexOrThrow(_cursor, "insertTime");
      final int _cursorIndexOfLastModify = CursorUtil.getColumnIndexOrThrow(_cursor, "lastModify");
      final int _cursorIndexOfExpireTime = CursorUtil.getColumnIndexOrThrow(_cursor, "expireTime");
      final List<FirmCacheEntity> _result = new ArrayList<FirmCacheEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final FirmCacheEntity _item;
        final String _tmpKey;
        if (_cursor.isNull(_cursorIndexOfKey)) {
          _tmpKey = null;
        } else {
          _tmpKey = _cursor.getString(_cursorIndexOfKey);
        }
        final String _tmpValue;
        if (_cursor.isNull(_cursorIndexOfValue)) {
          _tmpValue = null;
        } else {
          _tmpValue = _cursor.getString(_cursorIndexOfValue);
        }
        final long _tmpInsertTime;
        _tmpInsertTime = _cursor.getLong(_cursorIndexOfInsertTime);
        final long _tmpLastModify;
        _tmpLastModify = _cursor.getLong(_cursorIndexOfLastModify);
        final long _tmpExpireTime;
        _tmpExpireTime = _cursor.getLong(_cursorIndexOfExpireTime);
        _item = new FirmCacheEntity(_tmpKey,_tmpValue,_tmpInsertTime,_tmpLastModify,_tmpExpireTime);
        final int _tmpSize;
        _tmpSize = _cursor.getInt(_cursorIndexOfSize);
        _item.setSize(_tmpSize);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public FirmCacheEntity queryByKey(final String key) {
    // This fulfils the IDao interface method by delegating to the concrete entity query.
    return queryEntityByKey(key);
  }

  /**
   * Returns an empty list, because every bound field is a String or a number and needs no type
   * converter.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
