/*
 * Static bridges that let ICache-typed callers use a TempDao. Each method receives the DAO first,
 * casts the ICache argument or array to TempCacheEntity, and delegates to the matching TempDao
 * operation. Nothing is cached between calls.
 */
package com.syvinix.webplugins.db.dao;

import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.syvinix.webplugins.db.entity.TempCacheEntity;
import com.syvinix.webplugins.db.inter.ICache;

import java.util.Arrays;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TempDaoHelper {
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  public static void insertEntity(TempDao _this, final ICache entity) {
    // Any ICache that is not a TempCacheEntity fails here with ClassCastException, while a null
    // entity is forwarded as null.
    _this.insert((TempCacheEntity)entity);
  }

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  public static void insertEntities(TempDao _this, final ICache[] entities) {
    // The elements are copied into a TempCacheEntity[], so an ICache[] holding
    // TempCacheEntity elements is accepted as well.
    _this.insertAll(Arrays.copyOf(entities, entities.length, TempCacheEntity[].class));
  }

  @Delete
  public static void deleteEntity(TempDao _this, final ICache entity) {
    _this.delete((TempCacheEntity)entity);
  }

  @Delete
  public static void deleteEntities(TempDao _this, final ICache[] entities) {
    // The typed copy throws ArrayStoreException on the first element that is not a
    // TempCacheEntity. In that case nothing is deleted.
    _this.delete(Arrays.copyOf(entities, entities.length, TempCacheEntity[].class));
  }

  @Update
  public static void updateEntity(TempDao _this, final ICache entity) {
    _this.update((TempCacheEntity)entity);
  }

  @Update
  public static void updateEntities(TempDao _this, final ICache[] entities) {
    _this.update(Arrays.copyOf(entities, entities.length, TempCacheEntity[].class));
  }

  @Query("SELECT * FROM TEMP_CACHE_TABLE WHERE `key` = :key LIMIT 1")
  public static ICache queryByKey(TempDao __dao, final String key) {
    // In TempDao_Impl this runs a LIMIT 1 select on the key and yields null when no row carries
    // it.
    return __dao.queryEntityByKey(key);
  }
}
