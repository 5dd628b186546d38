/*
 * Static bridges that let code holding only the ICache interface drive an AnswerDao. Each method
 * takes the DAO as its first argument, narrows the ICache argument or array to AnswerCacheEntity,
 * and forwards the call to the matching AnswerDao method. The classes share no state, so the
 * methods can be called in any order.
 */
package com.syvinix.webplugins.db.dao;

import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.syvinix.webplugins.db.entity.AnswerCacheEntity;
import com.syvinix.webplugins.db.inter.ICache;

import java.util.Arrays;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AnswerDaoHelper {
  @Insert(onConflict = OnConflictStrategy.REPLACE)
  public static void insertEntity(AnswerDao _this, final ICache entity) {
    // The cast throws ClassCastException when the entity is a different ICache implementation. A
    // null entity passes the cast and is handed on as null.
    _this.insert((AnswerCacheEntity)entity);
  }

  @Insert(onConflict = OnConflictStrategy.REPLACE)
  public static void insertEntities(AnswerDao _this, final ICache[] entities) {
    // The elements are copied into an AnswerCacheEntity[], so an ICache[] whose elements are all
    // AnswerCacheEntity objects works too.
    _this.insertAll(Arrays.copyOf(entities, entities.length, AnswerCacheEntity[].class));
  }

  @Delete
  public static void deleteEntity(AnswerDao _this, final ICache entity) {
    _this.delete((AnswerCacheEntity)entity);
  }

  @Delete
  public static void deleteEntities(AnswerDao _this, final ICache[] entities) {
    // Copying with a target array class throws ArrayStoreException as soon as any element is not
    // an AnswerCacheEntity, so a mixed array never reaches the DAO.
    _this.delete(Arrays.copyOf(entities, entities.length, AnswerCacheEntity[].class));
  }

  @Update
  public static void updateEntity(AnswerDao _this, final ICache entity) {
    _this.update((AnswerCacheEntity)entity);
  }

  @Update
  public static void updateEntities(AnswerDao _this, final ICache[] entities) {
    _this.update(Arrays.copyOf(entities, entities.length, AnswerCacheEntity[].class));
  }

  @Query("SELECT * FROM ANSWER_CACHE_TABLE WHERE `key` = :key LIMIT 1")
  public static ICache queryByKey(AnswerDao __dao, final String key) {
    // The result is whatever AnswerDao.queryByKey yields for the key, returned through its ICache
    // type.
    return __dao.queryByKey(key);
  }
}
