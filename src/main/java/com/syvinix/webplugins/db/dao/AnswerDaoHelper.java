package com.syvinix.webplugins.db.dao;

import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.syvinix.webplugins.db.entity.AnswerCacheEntity;
import com.syvinix.webplugins.db.inter.ICache;

@SuppressWarnings({"unchecked", "deprecation"})
public final class AnswerDaoHelper {
  @Insert(onConflict = 1)
  public static void insertEntity(AnswerDao _this, final ICache entity) {
    _this.insert((AnswerCacheEntity)entity);
  }

  @Insert(onConflict = 1)
  public static void insertEntities(AnswerDao _this, final ICache[] entities) {
    // An ICache[] array cast to AnswerCacheEntity[] succeeds only if the array object itself was
    // created as an AnswerCacheEntity[]. Elements of the right type are not enough.
    _this.insertAll((AnswerCacheEntity[])entities);
  }

  @Delete
  public static void deleteEntity(AnswerDao _this, final ICache entity) {
    _this.delete((AnswerCacheEntity)entity);
  }

  @Delete
  public static void deleteEntities(AnswerDao _this, final ICache[] entities) {
    _this.delete((AnswerCacheEntity[])entities);
  }

  @Update
  public static void updateEntity(AnswerDao _this, final ICache entity) {
    _this.update((AnswerCacheEntity)entity);
  }

  @Update
  public static void updateEntities(AnswerDao _this, final ICache[] entities) {
    _this.update((AnswerCacheEntity[])entities);
  }

  @Query("SELECT * FROM ANSWER_CACHE_TABLE WHERE `key` = :key LIMIT 1")
  public static ICache queryByKey(AnswerDao __dao, final String key) {
    return __dao.queryByKey(key);
  }
}
