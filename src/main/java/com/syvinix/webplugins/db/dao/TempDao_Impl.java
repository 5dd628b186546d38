/*
 * Implements TempDao over a RoomDatabase for the temp cache table. The constructor builds three
 * reusable adapters (insert-or-replace, delete-by-key, update-by-key) and two shared delete
 * statements. Each write method wraps one adapter or statement call in a transaction, and that
 * transaction is committed only if the call returns normally. Each read binds its parameters to a
 * RoomSQLiteQuery, runs it through DBUtil.query and maps cursor rows to TempCacheEntity objects,
 * closing the cursor and releasing the query in finally. Every method that touches the database
 * starts with assertNotSuspendingTransaction, queryByKey reaching it through queryEntityByKey.
 */
package com.syvinix.webplugins.db.dao;

import android.database.Cursor;

import androidx.room.RoomDatabase;

import com.syvinix.webplugins.db.entity.TempCacheEntity;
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

@SuppressWarnings({"unchecked", "deprecation"})
public final class TempDao_Impl implements TempDao {
  // The one database shared by all adapters and statements below. Every transaction is begun and
  // ended on it.
  private final RoomDatabase __db;

  // INSERT OR REPLACE makes a row that conflicts on a unique constraint be replaced instead of
  // making the insert fail.
  private final EntityInsertionAdapter<TempCacheEntity> __insertionAdapterOfTempCacheEntity;

  // Identifies rows by key alone, so the other fields of the entity passed in play no part in what
  // gets deleted.
  private final EntityDeletionOrUpdateAdapter<TempCacheEntity> __deletionAdapterOfTempCacheEntity;

  private final EntityDeletionOrUpdateAdapter<TempCacheEntity> __updateAdapterOfTempCacheEntity;

  // Shared statements are borrowed with acquire and must be handed back with release after each
  // use. Both delete methods do this in finally so a failed execution still returns the statement.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByKey;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public TempDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTempCacheEntity = new EntityInsertionAdapter<TempCacheEntity>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the bind indexes 1 to 6 in bind below. Adding or reordering
        // a column means changing both places together.
        return "INSERT OR REPLACE INTO `temp_cache_table` (`key`,`value`,`size`,`insertTime`,`lastModify`,`expireTime`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TempCacheEntity value) {
        // Null strings must go through bindNull. Only non-null key and value are bound as text.
        if (value.getKey() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getKey());
        }
        if (value.getValue() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getValue());
        }
        // The four numeric fields are always bound with bindLong, so they are never stored as NULL
        // by this adapter.
        stmt.bindLong(3, value.getSize());
        stmt.bindLong(4, value.getInsertTime());
        stmt.bindLong(5, value.getLastModify());
        stmt.bindLong(6, value.getExpireTime());
      }
    };
    this.__deletionAdapterOfTempCacheEntity = new EntityDeletionOrUpdateAdapter<TempCacheEntity>(__db) {
      @Override
      public String createQuery() {
        // Only slot 1 exists, and it is filled from the entity's key.
        return "DELETE FROM `temp_cache_table` WHERE `key` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TempCacheEntity value) {
        // A null key binds NULL, and `key` = NULL is never true in SQL, so deleting an entity with
        // a null key removes nothing.
        if (value.getKey() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getKey());
        }
      }
    };
    this.__updateAdapterOfTempCacheEntity = new EntityDeletionOrUpdateAdapter<TempCacheEntity>(__db) {
      @Override
      public String createQuery() {
        // Slots 1 to 6 rewrite every column and slot 7 is the WHERE key. OR ABORT makes a
        // constraint violation abort this statement with an exception.
        return "UPDATE OR ABORT `temp_cache_table` SET `key` = ?,`value` = ?,`size` = ?,`insertTime` = ?,`lastModify` = ?,`expireTime` = ? WHERE `key` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TempCacheEntity value) {
        if (value.getKey() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getKey());
        }
        if (value.getValue() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getValue());
        }
        stmt.bindLong(3, value.getSize());
        stmt.bindLong(4, value.getInsertTime());
        stmt.bindLong(5, value.getLastModify());
        stmt.bindLong(6, value.getExpireTime());
        // Slot 7 reads the same getter as slot 1, so an update can only rewrite the row that
        // already has this key and never moves a row to a new key. A null key matches no row.
        if (value.getKey() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getKey());
        }
      }
    };
    this.__preparedStmtOfDeleteByKey = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // SQLite table names are case-insensitive, so this upper-case name hits the same table the
        // adapters write to.
        final String _query = "DELETE FROM TEMP_CACHE_TABLE WHERE `key` = ? ";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM TEMP_CACHE_TABLE";
        return _query;
      }
    };
  }

  // None of this DAO's columns need type converters.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // The affected-row count is discarded, so clearing an already empty table is not an error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      // Ending without setTransactionSuccessful rolls back, so an exception from the delete leaves
      // the table untouched.
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void deleteByKey(final String key) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByKey.acquire();
    int _argIndex = 1;
    // Binding NULL when the key is null makes the WHERE clause match nothing, so deleteByKey(null)
    // is a no-op rather than an error.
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
  public long getSize() {
    // An aggregate always yields one row, even on an empty table, where sum is SQL NULL. getLong
    // reads that NULL as 0, so the else branch is only a fallback. Example: stored sizes 10 and 32
    // give 42.
    final String _sql = "SELECT sum(size) FROM TEMP_CACHE_TABLE";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<TempCacheEntity> queryAll() {
    final String _sql = "SELECT * FROM TEMP_CACHE_TABLE";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once by name before the loop. getColumnIndexOrThrow fails
      // at once if any of the six columns is missing.
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfInsertTime = CursorUtil.getColumnIndexOrThrow(_cursor, "insertTime");
      final int _cursorIndexOfLastModify = CursorUtil.getColumnIndexOrThrow(_cursor, "lastModify");
      final int _cursorIndexOfExpireTime = CursorUtil.getColumnIndexOrThrow(_cursor, "expireTime");
      // The list is presized from the row count. An empty table returns an empty list, never null.
      final List<TempCacheEntity> _result = new ArrayList<TempCacheEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TempCacheEntity _item;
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
        // Size is not a constructor argument, so each entity is built from key, value and the
        // three times first and gets its size through setSize afterwards.
        _item = new TempCacheEntity(_tmpKey,_tmpValue,_tmpInsertTime,_tmpLastModify,_tmpExpireTime);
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
  public ICache queryByKey(final String key) {
    // Returns the same entity queryEntityByKey finds, typed as ICache, or null when no row has the
    // key.
    return queryEntityByKey(key);
  }

  @Override
  public List<TempCacheEntity> queryByKeys(final String[] keys) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The SQL text is rebuilt on every call with one placeholder per key. For example, three keys
    // give `in (?,?,?)` bound at indexes 1 to 3.
    _stringBuilder.append("SELECT * FROM TEMP_CACHE_TABLE WHERE `key` in (");
    final int _inputSize = keys.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The argument count equals the key count because the query has no other parameters.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // The index advances for null and non-null keys alike, so each key keeps its own slot. Null
    // keys match no row.
    for (String _item : keys) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    // SQL IN returns each matching row once, in no promised order. Duplicate keys therefore do not
    // produce duplicate entities, and callers must not rely on the result following the order of
    // keys.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final int _cursorIndexOfSize = CursorUtil.getColumnIndexOrThrow(_cursor, "size");
      final int _cursorIndexOfInsertTime = CursorUtil.getColumnIndexOrThrow(_cursor, "insertTime");
      final int _cursorIndexOfLastModify = CursorUtil.getColumnIndexOrThrow(_cursor, "lastModify");
      final int _cursorIndexOfExpireTime = CursorUtil.getColumnIndexOrThrow(_cursor, "expireTime");
      final List<TempCacheEntity> _result = new ArrayList<TempCacheEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TempCacheEntity _item_1;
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
        _item_1 = new TempCacheEntity(_tmpKey,_tmpValue,_tmpInsertTime,_tmpLastModify,_tmpExpireTime);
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
  public void insert(final TempCacheEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // With insert-or-replace, inserting an entity that conflicts with an existing row overwrites
      // that row rather than throwing.
      __insertionAdapterOfTempCacheEntity.insert(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertAll(final TempCacheEntity... entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All entities are written inside one transaction. If any single insert throws, the ones
      // before it in this call are rolled back as well.
      __insertionAdapterOfTempCacheEntity.insert(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public TempCacheEntity queryEntityByKey(final String key) {
    // LIMIT 1 stops at the first match. When nothing matches, moveToFirst fails and null is
    // returned.
    final String _sql = "SELECT * FROM TEMP_CACHE_TABLE WHERE `key` = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null key binds NULL, which equals no stored key, so queryEntityByKey(null) always returns
    // null.
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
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
      final TempCacheEntity _result;
      if(_cursor.moveToFirst()) {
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
        _result = new TempCacheEntity(_tmpKey,_tmpValue,_tmpInsertTime,_tmpLastModify,_tmpExpireTime);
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
  public void delete(final TempCacheEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Deleting an entity whose key has no row affects zero rows and does not throw.
      __deletionAdapterOfTempCacheEntity.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final TempCacheEntity entity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Rows are matched by key, so an entity that was never inserted updates nothing and is not
      // added.
      __updateAdapterOfTempCacheEntity.handle(entity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final TempCacheEntity... entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each entity gets its own delete, all inside this one transaction. Either every delete of
      // the call is committed or none is.
      __deletionAdapterOfTempCacheEntity.handleMultiple(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final TempCacheEntity... entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If one update aborts on a constraint, the exception skips setTransactionSuccessful and the
      // updates already run in this call are rolled back.
      __updateAdapterOfTempCacheEntity.handleMultiple(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
}
