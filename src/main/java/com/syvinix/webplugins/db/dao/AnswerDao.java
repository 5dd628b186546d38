/*
 * Room data-access contract for answer_cache_table, whose rows are keyed by the `key` column.
 * Inserts replace any existing row with the same key, updates and deletes act on stored rows, and
 * queries return every row, the rows for an array of keys, one row by key, or the total of the
 * size column.
 */
package com.syvinix.webplugins.db.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.syvinix.webplugins.db.entity.AnswerCacheEntity;
import com.syvinix.webplugins.db.inter.IDao;

import java.util.List;

@Dao
public interface AnswerDao extends IDao<AnswerCacheEntity>{

    /**
     * REPLACE means inserting an entity whose key already exists overwrites that row instead of
     * failing.
     */
    @Insert(onConflict= OnConflictStrategy.REPLACE)
    void insertAll(AnswerCacheEntity...entities);

    @Insert(onConflict= OnConflictStrategy.REPLACE)
    void insert(AnswerCacheEntity entity);

    @Update
    void update(AnswerCacheEntity... entities);

    @Update
    void update(AnswerCacheEntity entity);

    @Delete
    void delete(AnswerCacheEntity... entities);

    @Delete
    void delete(AnswerCacheEntity entity);

    @Query("SELECT * FROM ANSWER_CACHE_TABLE")
    List<AnswerCacheEntity> queryAll();

    /**
     * Room expands :keys into one placeholder per array element, so two keys become IN (?,?).
     */
    @Query("SELECT * FROM ANSWER_CACHE_TABLE WHERE `key` in (:keys)")
    List<AnswerCacheEntity> queryByKeys(String[] keys);

    @Query("SELECT * FROM ANSWER_CACHE_TABLE WHERE `key` = :key LIMIT 1")
    AnswerCacheEntity queryByKey(String key);

    /**
     * Total of the size column across all cached answers.
     */
    @Query("SELECT sum(size) FROM ANSWER_CACHE_TABLE")
    long getSize();

    @Query("DELETE FROM ANSWER_CACHE_TABLE")
    void deleteAll();

    @Query("DELETE FROM ANSWER_CACHE_TABLE WHERE `key` = :key ")
    void deleteByKey(String key);
}
