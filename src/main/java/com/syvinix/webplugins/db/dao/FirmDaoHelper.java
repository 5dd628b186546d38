/*
 * Static bridges that let code typed against ICache drive a FirmDao. Each method receives the DAO
 * first, casts the ICache argument or array to FirmCacheEntity, and forwards to the matching
 * FirmDao call. No state is kept between calls.
 */
package com.syvinix.webplugins.db.dao;

import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.Arrays;

import com.syvinix.webplugins.db.entity.FirmCacheEntity;
import com.syvinix.webplugins.db.inter.ICache;

@SuppressWarnings({"unchecked", "deprecation"})
public final class FirmDaoHelper {
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  public static void insertEntity(FirmDao _this, final ICache entity) {
    // A non-Firm ICache makes the cast throw ClassCastException, while null is passed through
    // unchanged.
    _this.insert((FirmCacheEntity)entity);
  }

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  public static void insertEntities(FirmDao _this, final ICache[] entities) {
    // The elements are copied into a FirmCacheEntity[], so a plain ICache[] works as long as
    // every element fits.
    _this.insertAll(Arrays.copyOf(entities, entities.length, FirmCacheEntity[].class));
  }

  @Delete
  public static void deleteEntity(FirmDao _this, final ICache entity) {
    _this.delete((FirmCacheEntity)entity);
  }

  @Delete
  public static void deleteEntities(FirmDao _this, final ICache[] entities) {
    // If any element is not a FirmCacheEntity, the typed copy throws ArrayStoreException before
    // anything is deleted. The same holds for the update copy below.
    _this.delete(Arrays.copyOf(entities, entities.length, FirmCacheEntity[].class));
  }

  @Update
  public static void updateEntity(FirmDao _this, final ICache entity) {
    _this.update((FirmCacheEntity)entity);
  }

  @Update
  public static void updateEntities(FirmDao _this, final ICache[] entities) {
    _this.update(Arrays.copyOf(entities, entities.length, FirmCacheEntity[].class));
  }

  @Query("SELECT * FROM FIRM_CACHE_TABLE WHERE `key` = :key LIMIT 1")
  public static ICache queryByKey(FirmDao __dao, final String key) {
    // The concrete entity from queryEntityByKey is returned widened to ICache. Callers must cast
    // it back to FirmCacheEntity to reach entity-specific members.
    return __dao.queryEntityByKey(key);
  }
}
