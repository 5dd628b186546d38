package com.syvinix.webplugins.db;

import androidx.annotation.NonNull;
import androidx.room.k_2;

import com.syvinix.webplugins.db.dao.AnswerDao;
import com.syvinix.webplugins.db.dao.AnswerDao_Impl;
import com.syvinix.webplugins.db.dao.FirmDao;
import com.syvinix.webplugins.db.dao.FirmDao_Impl;
import com.syvinix.webplugins.db.dao.TempDao;
import com.syvinix.webplugins.db.dao.TempDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import m0.g_2;
import m0.h_2;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CacheDatabase_Impl extends CacheDatabase {
  private volatile AnswerDao _answerDao;

  private volatile FirmDao _firmDao;

  private volatile TempDao _tempDao;

  @Override
  public h_2 createOpenHelper(androidx.room.a_2 configuration) {
    // The 1 passed here is the schema version and must match the version in the @Database
    // annotation on CacheDatabase.
    final k_2 _openCallback = new k_2(configuration, new k_2.a_2(1) {
      @Override
      public void createAllTables(g_2 _db) {
        _db.j("CREATE TABLE IF NOT EXISTS `answer_cache_table` (`key` TEXT NOT NULL, `value` TEXT, `size` INTEGER NOT NULL, `insertTime` INTEGER NOT NULL, `lastModify` INTEGER NOT NULL, `expireTime` INTEGER NOT NULL, PRIMARY KEY(`key`))");
        _db.j("CREATE TABLE IF NOT EXISTS `firm_cache_table` (`key` TEXT NOT NULL, `value` TEXT, `size` INTEGER NOT NULL, `insertTime` INTEGER NOT NULL, `lastModify` INTEGER NOT NULL, `expireTime` INTEGER NOT NULL, PRIMARY KEY(`key`))");
        _db.j("CREATE TABLE IF NOT EXISTS `temp_cache_table` (`key` TEXT NOT NULL, `value` TEXT, `size` INTEGER NOT NULL, `insertTime` INTEGER NOT NULL, `lastModify` INTEGER NOT NULL, `expireTime` INTEGER NOT NULL, PRIMARY KEY(`key`))");
        _db.j("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The identity hash stored here is compared with the hashes passed to the open callback
        // below. Editing the tables without updating both hashes makes opening an existing file
        // fail.
        _db.j("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '39136500c7d87d913562c0f439c9877c')");
      }

      @Override
      public void dropAllTables(g_2 _db) {
        _db.j("DROP TABLE IF EXISTS `answer_cache_table`");
        _db.j("DROP TABLE IF EXISTS `firm_cache_table`");
        _db.j("DROP TABLE IF EXISTS `temp_cache_table`");
        // Registered callbacks are told after the three tables are dropped, so they see an empty
        // schema.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).b(_db);
          }
        }
      }

      @Override
      public void onCreate(g_2 _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).a(_db);
          }
        }
      }

      @Override
      public void onOpen(g_2 _db) {
        // The opened handle is stored before invalidation tracking starts and before callbacks
        // run, because both go through this database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).c(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(g_2 _db) {
        l0.c_2.a(_db);
      }

      @Override
      public void onPostMigrate(g_2 _db) {
      }

      @Override
      public k_2.b_2 onValidateSchema(g_2 _db) {
        // Each expected column is described as name, type, not-null flag and primary-key position;
        // only `key` has position 1. `value` is the one nullable column, matching the CREATE TABLE
        // statements above.
        final HashMap<String, l0.g_2.a_2> _columnsAnswerCacheTable = new HashMap<String, l0.g_2.a_2>(6);
        _columnsAnswerCacheTable.put("key", new l0.g_2.a_2("key", "TEXT", true, 1, null, 1));
        _columnsAnswerCacheTable.put("value", new l0.g_2.a_2("value", "TEXT", false, 0, null, 1));
        _columnsAnswerCacheTable.put("size", new l0.g_2.a_2("size", "INTEGER", true, 0, null, 1));
        _columnsAnswerCacheTable.put("insertTime", new l0.g_2.a_2("insertTime", "INTEGER", true, 0, null, 1));
        _columnsAnswerCacheTable.put("lastModify", new l0.g_2.a_2("lastModify", "INTEGER", true, 0, null, 1));
        _columnsAnswerCacheTable.put("expireTime", new l0.g_2.a_2("expireTime", "INTEGER", true, 0, null, 1));
        final HashSet<l0.g_2.b_2> _foreignKeysAnswerCacheTable = new HashSet<l0.g_2.b_2>(0);
        final HashSet<l0.g_2.d_2> _indicesAnswerCacheTable = new HashSet<l0.g_2.d_2>(0);
        final l0.g_2 _infoAnswerCacheTable = new l0.g_2("answer_cache_table", _columnsAnswerCacheTable, _foreignKeysAnswerCacheTable, _indicesAnswerCacheTable);
        final l0.g_2 _existingAnswerCacheTable = l0.g_2.a(_db, "answer_cache_table");
        // The live table must equal the expected description exactly. The first mismatch returns
        // false with both layouts in the message, and the remaining tables are not checked.
        if (!_infoAnswerCacheTable.equals(_existingAnswerCacheTable)) {
          return new k_2.b_2(false, "answer_cache_table(com.syvinix.webplugins.db.entity.AnswerCacheEntity).\n"
                  + " Expected:\n" + _infoAnswerCacheTable + "\n"
                  + " Found:\n" + _existingAnswerCacheTable);
        }
        final HashMap<String, l0.g_2.a_2> _columnsFirmCacheTable = new HashMap<String, l0.g_2.a_2>(6);
        _columnsFirmCacheTable.put("key", new l0.g_2.a_2("key", "TEXT", true, 1, null, 1));
        _columnsFirmCacheTable.put("value", new l0.g_2.a_2("value", "TEXT", false, 0, null, 1));
        _columnsFirmCacheTable.put("size", new l0.g_2.a_2("size", "INTEGER", true, 0, null, 1));
        _columnsFirmCacheTable.put("insertTime", new l0.g_2.a_2("insertTime", "INTEGER", true, 0, null, 1));
        _columnsFirmCacheTable.put("lastModify", new l0.g_2.a_2("lastModify", "INTEGER", true, 0, null, 1));
        _columnsFirmCacheTable.put("expireTime", new l0.g_2.a_2("expireTime", "INTEGER", true, 0, null, 1));
        final HashSet<l0.g_2.b_2> _foreignKeysFirmCacheTable = new HashSet<l0.g_2.b_2>(0);
        final HashSet<l0.g_2.d_2> _indicesFirmCacheTable = new HashSet<l0.g_2.d_2>(0);
        final l0.g_2 _infoFirmCacheTable = new l0.g_2("firm_cache_table", _columnsFirmCacheTable, _foreignKeysFirmCacheTable, _indicesFirmCacheTable);
        final l0.g_2 _existingFirmCacheTable = l0.g_2.a(_db, "firm_cache_table");
        if (!_infoFirmCacheTable.equals(_existingFirmCacheTable)) {
          return new k_2.b_2(false, "firm_cache_table(com.syvinix.webplugins.db.entity.FirmCacheEntity).\n"
                  + " Expected:\n" + _infoFirmCacheTable + "\n"
                  + " Found:\n" + _existingFirmCacheTable);
        }
        final HashMap<String, l0.g_2.a_2> _columnsTempCacheTable = new HashMap<String, l0.g_2.a_2>(6);
        _columnsTempCacheTable.put("key", new l0.g_2.a_2("key", "TEXT", true, 1, null, 1));
        _columnsTempCacheTable.put("value", new l0.g_2.a_2("value", "TEXT", false, 0, null, 1));
        _columnsTempCacheTable.put("size", new l0.g_2.a_2("size", "INTEGER", true, 0, null, 1));
        _columnsTempCacheTable.put("insertTime", new l0.g_2.a_2("insertTime", "INTEGER", true, 0, null, 1));
        _columnsTempCacheTable.put("lastModify", new l0.g_2.a_2("lastModify", "INTEGER", true, 0, null, 1));
        _columnsTempCacheTable.put("expireTime", new l0.g_2.a_2("expireTime", "INTEGER", true, 0, null, 1));
        final HashSet<l0.g_2.b_2> _foreignKeysTempCacheTable = new HashSet<l0.g_2.b_2>(0);
        final HashSet<l0.g_2.d_2> _indicesTempCacheTable = new HashSet<l0.g_2.d_2>(0);
        final l0.g_2 _infoTempCacheTable = new l0.g_2("temp_cache_table", _columnsTempCacheTable, _foreignKeysTempCacheTable, _indicesTempCacheTable);
        final l0.g_2 _existingTempCacheTable = l0.g_2.a(_db, "temp_cache_table");
        if (!_infoTempCacheTable.equals(_existingTempCacheTable)) {
          return new k_2.b_2(false, "temp_cache_table(com.syvinix.webplugins.db.entity.TempCacheEntity).\n"
                  + " Expected:\n" + _infoTempCacheTable + "\n"
                  + " Found:\n" + _existingTempCacheTable);
        }
        // Reached only when all three tables match.
        return new k_2.b_2(true, null);
      }
    }, "39136500c7d87d913562c0f439c9877c", "13821f1f76393deb6234f79dc2206f5a");
    // The helper is built with the configured context, the database name and the open callback, so
    // the schema checks above run whenever the file is opened.
    final h_2.b_2 _sqliteConfig = h_2.b_2.a(configuration.b)
        .c(configuration.c)
        .b(_openCallback)
        .a();
    final h_2 _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  public androidx.room.d_2 createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only these three tables are watched for change notifications. There are no views or shadow
    // tables to map.
    return new androidx.room.d_2(this, _shadowTablesMap, _viewTables, "answer_cache_table","firm_cache_table","temp_cache_table");
  }

  @Override
  public void clearAllTables() {
    // Deleting rows and vacuuming is blocking disk work, so calling this on the main thread is
    // rejected.
    super.assertNotMainThread();
    final g_2 _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All three deletes share one transaction, so either every table is emptied or none is.
      super.beginTransaction();
      _db.j("DELETE FROM `answer_cache_table`");
      _db.j("DELETE FROM `firm_cache_table`");
      _db.j("DELETE FROM `temp_cache_table`");
      super.setTransactionSuccessful();
    } finally {
      // These steps sit in finally, so they run even when a delete throws. The checkpoint writes
      // the WAL back into the main file before VACUUM shrinks it.
      super.endTransaction();
      _db.u("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM is skipped while a transaction is still open, because SQLite does not allow it
      // inside one.
      if (!_db.B()) {
        _db.j("VACUUM");
      }
    }
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(AnswerDao.class, AnswerDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(FirmDao.class, FirmDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TempDao.class, TempDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends k0.a_2>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends k0.a_2>> _autoMigrationSpecsSet = new HashSet<Class<? extends k0.a_2>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<k0.b_2> getAutoMigrations(
      @NonNull Map<Class<? extends k0.a_2>, k0.a_2> autoMigrationSpecs) {
    // No auto-migrations are declared, which is consistent with a schema still at version 1.
    return Arrays.asList();
  }

  @Override
  public AnswerDao answerDao() {
    // The DAO fields are volatile, so the unlocked fast path never sees a half-built object. The
    // lock is taken only on first use. The same pattern is repeated in firmDao and tempDao.
    if (_answerDao != null) {
      return _answerDao;
    } else {
      synchronized(this) {
        if(_answerDao == null) {
          _answerDao = new AnswerDao_Impl(this);
        }
        return _answerDao;
      }
    }
  }

  @Override
  public FirmDao firmDao() {
    if (_firmDao != null) {
      return _firmDao;
    } else {
      synchronized(this) {
        if(_firmDao == null) {
          _firmDao = new FirmDao_Impl(this);
        }
        return _firmDao;
      }
    }
  }

  @Override
  public TempDao tempDao() {
    if (_tempDao != null) {
      return _tempDao;
    } else {
      synchronized(this) {
        if(_tempDao == null) {
          _tempDao = new TempDao_Impl(this);
        }
        return _tempDao;
      }
    }
  }
}
