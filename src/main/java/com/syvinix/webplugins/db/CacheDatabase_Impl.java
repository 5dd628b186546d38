/*
 * Concrete Room database behind CacheDatabase, supplying the open helper, invalidation tracker,
 * table clearing and DAO instances. When the database file is opened, the RoomOpenHelper delegate
 * creates the three cache tables and the master table on a new file. On an existing file it checks
 * the live schema against the expected one. Opening then stores the database handle and starts
 * change tracking before user callbacks run. The three tables share one column layout, so a change
 * to it has to be made in the CREATE statements, in onValidateSchema and in the entities alike.
 */
package com.syvinix.webplugins.db;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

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

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CacheDatabase_Impl extends CacheDatabase {
  // Each DAO field stays null until its accessor is first called; volatile lets the unsynchronized
  // fast-path read in the accessors see a fully built instance.
  private volatile AnswerDao _answerDao;

  private volatile FirmDao _firmDao;

  private volatile TempDao _tempDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 passed to the Delegate must match the version in the @Database annotation, or
    // RoomOpenHelper treats the file as needing a migration.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Each table has a text primary key, a nullable text value and four non-null integers; `IF
        // NOT EXISTS` leaves an existing table untouched.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `answer_cache_table` (`key` TEXT NOT NULL, `value` TEXT, `size` INTEGER NOT NULL, `insertTime` INTEGER NOT NULL, `lastModify` INTEGER NOT NULL, `expireTime` INTEGER NOT NULL, PRIMARY KEY(`key`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `firm_cache_table` (`key` TEXT NOT NULL, `value` TEXT, `size` INTEGER NOT NULL, `insertTime` INTEGER NOT NULL, `lastModify` INTEGER NOT NULL, `expireTime` INTEGER NOT NULL, PRIMARY KEY(`key`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `temp_cache_table` (`key` TEXT NOT NULL, `value` TEXT, `size` INTEGER NOT NULL, `insertTime` INTEGER NOT NULL, `lastModify` INTEGER NOT NULL, `expireTime` INTEGER NOT NULL, PRIMARY KEY(`key`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The single master row stores the same hash string that is passed to RoomOpenHelper
        // below, which compares the two on later opens to detect a schema that changed without a
        // version change.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '39136500c7d87d913562c0f439c9877c')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the cache tables are dropped, leaving room_master_table in place; registered
        // callbacks then learn that data was destroyed.
        _db.execSQL("DROP TABLE IF EXISTS `answer_cache_table`");
        _db.execSQL("DROP TABLE IF EXISTS `firm_cache_table`");
        _db.execSQL("DROP TABLE IF EXISTS `temp_cache_table`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The handle is stored and the tracker set up before the user callbacks run, so a callback
        // that queries here already sees a working database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes any full-text-search sync triggers before a migration runs; none of these three
        // tables is a full-text table.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Column arguments are name, type, not-null flag, primary-key position, default value and
        // origin; for example "key" is not-null with position 1, and "value" is nullable with
        // position 0, meaning not part of the key.
        final HashMap<String, TableInfo.Column> _columnsAnswerCacheTable = new HashMap<String, TableInfo.Column>(6);
        _columnsAnswerCacheTable.put("key", new TableInfo.Column("key", "TEXT", true, 1, null, 1));
        _columnsAnswerCacheTable.put("value", new TableInfo.Column("value", "TEXT", false, 0, null, 1));
        _columnsAnswerCacheTable.put("size", new TableInfo.Column("size", "INTEGER", true, 0, null, 1));
        _columnsAnswerCacheTable.put("insertTime", new TableInfo.Column("insertTime", "INTEGER", true, 0, null, 1));
        _columnsAnswerCacheTable.put("lastModify", new TableInfo.Column("lastModify", "INTEGER", true, 0, null, 1));
        _columnsAnswerCacheTable.put("expireTime", new TableInfo.Column("expireTime", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAnswerCacheTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAnswerCacheTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAnswerCacheTable = new TableInfo("answer_cache_table", _columnsAnswerCacheTable, _foreignKeysAnswerCacheTable, _indicesAnswerCacheTable);
        final TableInfo _existingAnswerCacheTable = TableInfo.read(_db, "answer_cache_table");
        // The first table that differs ends validation with a failure naming the entity and
        // showing the expected and found layouts; a failed result makes opening fail instead of
        // using a mismatched table.
        if (!_infoAnswerCacheTable.equals(_existingAnswerCacheTable)) {
          return new RoomOpenHelper.ValidationResult(false, "answer_cache_table(com.syvinix.webplugins.db.entity.AnswerCacheEntity).\n"
                  + " Expected:\n" + _infoAnswerCacheTable + "\n"
                  + " Found:\n" + _existingAnswerCacheTable);
        }
        final HashMap<String, TableInfo.Column> _columnsFirmCacheTable = new HashMap<String, TableInfo.Column>(6);
        _columnsFirmCacheTable.put("key", new TableInfo.Column("key", "TEXT", true, 1, null, 1));
        _columnsFirmCacheTable.put("value", new TableInfo.Column("value", "TEXT", false, 0, null, 1));
        _columnsFirmCacheTable.put("size", new TableInfo.Column("size", "INTEGER", true, 0, null, 1));
        _columnsFirmCacheTable.put("insertTime", new TableInfo.Column("insertTime", "INTEGER", true, 0, null, 1));
        _columnsFirmCacheTable.put("lastModify", new TableInfo.Column("lastModify", "INTEGER", true, 0, null, 1));
        _columnsFirmCacheTable.put("expireTime", new TableInfo.Column("expireTime", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFirmCacheTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFirmCacheTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFirmCacheTable = new TableInfo("firm_cache_table", _columnsFirmCacheTable, _foreignKeysFirmCacheTable, _indicesFirmCacheTable);
        final TableInfo _existingFirmCacheTable = TableInfo.read(_db, "firm_cache_table");
        if (!_infoFirmCacheTable.equals(_existingFirmCacheTable)) {
          return new RoomOpenHelper.ValidationResult(false, "firm_cache_table(com.syvinix.webplugins.db.entity.FirmCacheEntity).\n"
                  + " Expected:\n" + _infoFirmCacheTable + "\n"
                  + " Found:\n" + _existingFirmCacheTable);
        }
        final HashMap<String, TableInfo.Column> _columnsTempCacheTable = new HashMap<String, TableInfo.Column>(6);
        _columnsTempCacheTable.put("key", new TableInfo.Column("key", "TEXT", true, 1, null, 1));
        _columnsTempCacheTable.put("value", new TableInfo.Column("value", "TEXT", false, 0, null, 1));
        _columnsTempCacheTable.put("size", new TableInfo.Column("size", "INTEGER", true, 0, null, 1));
        _columnsTempCacheTable.put("insertTime", new TableInfo.Column("insertTime", "INTEGER", true, 0, null, 1));
        _columnsTempCacheTable.put("lastModify", new TableInfo.Column("lastModify", "INTEGER", true, 0, null, 1));
        _columnsTempCacheTable.put("expireTime", new TableInfo.Column("expireTime", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTempCacheTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTempCacheTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTempCacheTable = new TableInfo("temp_cache_table", _columnsTempCacheTable, _foreignKeysTempCacheTable, _indicesTempCacheTable);
        final TableInfo _existingTempCacheTable = TableInfo.read(_db, "temp_cache_table");
        if (!_infoTempCacheTable.equals(_existingTempCacheTable)) {
          return new RoomOpenHelper.ValidationResult(false, "temp_cache_table(com.syvinix.webplugins.db.entity.TempCacheEntity).\n"
                  + " Expected:\n" + _infoTempCacheTable + "\n"
                  + " Found:\n" + _existingTempCacheTable);
        }
        // Reached only when all three tables matched their expected layouts.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "39136500c7d87d913562c0f439c9877c", "13821f1f76393deb6234f79dc2206f5a");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory only creates the helper; the file is opened and the delegate runs on the first
    // request for a database.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // There are no shadow or view tables, so invalidation is driven by these three names; a new
    // table must be added here to be observed.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "answer_cache_table","firm_cache_table","temp_cache_table");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, since the deletes, checkpoint and VACUUM below are
    // blocking disk work.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All three deletes share one transaction, so a failure partway leaves every table
      // unchanged.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `answer_cache_table`");
      _db.execSQL("DELETE FROM `firm_cache_table`");
      _db.execSQL("DELETE FROM `temp_cache_table`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint and VACUUM sit in finally, so they run even when a delete threw. The
      // checkpoint writes the write-ahead log back into the main file so the freed pages can be
      // reclaimed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite rejects VACUUM inside a transaction, so it is skipped when the caller still holds
      // an outer transaction.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Maps each DAO interface to the type converters its implementation declares, so Room can
    // check them against the converters it was given.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(AnswerDao.class, AnswerDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(FirmDao.class, FirmDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(TempDao.class, TempDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    // The set is empty because no auto-migration specs are declared.
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      @NonNull Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No automatic migrations exist for this database.
    return Arrays.asList();
  }

  @Override
  public AnswerDao answerDao() {
    if (_answerDao != null) {
      return _answerDao;
    } else {
      // The lock is only taken while the field is still null; the re-check inside it ensures
      // exactly one AnswerDao_Impl is built even if two threads arrive together.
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
      // Same double-checked creation as answerDao, locking on this database.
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
      // Same double-checked creation as answerDao; once set, the field is returned without
      // locking.
      synchronized(this) {
        if(_tempDao == null) {
          _tempDao = new TempDao_Impl(this);
        }
        return _tempDao;
      }
    }
  }
}
