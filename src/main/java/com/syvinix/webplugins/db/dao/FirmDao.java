/*
 * Room data-access contract for firm_cache_table, with the same shape as the answer cache DAO.
 * Inserts replace any row with the same key, update and delete act on existing entities, and
 * queries return every row, rows for an array of keys, a single row by key, or the total size
 * column; whole-table and by-key deletes are also provided.
 */
package com.syvinix.webplugins.db.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.syvinix.webplugins.db.entity.FirmCacheEntity;
import com.syvinix.webplugins.db.inter.IDao;

import java.util.List;

@Dao
public interface FirmDao extends IDao<FirmCacheEntity> {

    /**
     * REPLACE makes inserting an existing key overwrite the stored row instead of failing.
     */
    @Insert(onConflict= OnConflictStrategy.REPLACE)
    void insertAll(FirmCacheEntity...entities);

    @Insert(onConflict= OnConflictStrategy.REPLACE)
    void insert(FirmCacheEntity entity);

    @Update
    void update(FirmCacheEntity... entities);

    @Update
    void update(FirmCacheEntity entity);

    @Delete
    void delete(FirmCacheEntity... entities);

    @Delete
    void delete(FirmCacheEntity entity);

    @Query("SELECT * FROM FIRM_CACHE_TABLE")
    List<FirmCacheEntity> queryAll();

    /**
     * Each element of keys becomes its own bound placeholder inside IN.
     */
    @Query("SELECT * FROM FIRM_CACHE_TABLE WHERE `key` in (:keys)")
    List<FirmCacheEntity> queryByKeys(String[] keys);

    /**
     * LIMIT 1 caps the result at one row; the single-entity return is null when no row has the
     * key.
     */
    @Query("SELECT * FROM FIRM_CACHE_TABLE WHERE `key` = :key LIMIT 1")
    FirmCacheEntity queryEntityByKey(String key);

    /**
     * Total of the size column over all cached firm rows.
     */
    @Query("SELECT sum(size) FROM FIRM_CACHE_TABLE")
    long getSize();

    @Query("DELETE FROM FIRM_CACHE_TABLE")
    void deleteAll();

    @Query("DELETE FROM FIRM_CACHE_TABLE WHERE `key` = :key ")
    void deleteByKey(String key);
}
