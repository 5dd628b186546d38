/*
 * Declares Room access to TEMP_CACHE_TABLE: lookups by key, by key list or for the whole table,
 * the summed size, replacing inserts, and deletes and updates by entity, by key or for all rows.
 * Methods on concrete TempCacheEntity values are declared for Room to implement. The IDao
 * overrides that take ICache are default methods that pass this DAO and their arguments to
 * TempDaoHelper.
 */
package com.syvinix.webplugins.db.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.syvinix.webplugins.db.entity.TempCacheEntity;
import com.syvinix.webplugins.db.inter.ICache;
import com.syvinix.webplugins.db.inter.IDao;

import java.util.List;

/**
 * Methods are overloaded for TempCacheEntity and for ICache. A call with a TempCacheEntity binds
 * to the more specific concrete overload.
 */
@Dao
public interface TempDao extends IDao {
    //region 查
    @Query("SELECT * FROM TEMP_CACHE_TABLE WHERE `key` = :key LIMIT 1")
    TempCacheEntity queryEntityByKey(final String key);

    /**
     * Same query as queryEntityByKey. Both return null when no row matches.
     */
    @Override
    @Query("SELECT * FROM TEMP_CACHE_TABLE WHERE `key` = :key LIMIT 1")
    default ICache queryByKey(String key) { return queryEntityByKey(key); }

    @Override
    @Query("SELECT * FROM TEMP_CACHE_TABLE")
    List<TempCacheEntity> queryAll();

    @Override
    @Query("SELECT * FROM TEMP_CACHE_TABLE WHERE `key` in (:keys)")
    List<TempCacheEntity> queryByKeys(String[] keys);

    /**
     * Sums the size column over every row of the temp table.
     */
    @Override
    @Query("SELECT sum(size) FROM TEMP_CACHE_TABLE")
    long getSize();
    //endregion

    //region 增
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(TempCacheEntity entity);

    /**
     * Hands this DAO and the entity to TempDaoHelper instead of writing directly.
     */
    @Override
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    default void insert(ICache entity) { TempDaoHelper.insertEntity(this, entity); }

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(TempCacheEntity... entities);

    @Override
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    default void insertAll(ICache[] entities) { TempDaoHelper.insertEntities(this, entities); }
    //endregion

    //region 删
    @Delete
    void delete(TempCacheEntity... entities);

    @Delete
    void delete(TempCacheEntity entity);

    @Override
    @Delete
    default void delete(ICache entity) { TempDaoHelper.deleteEntity(this, entity); }

    @Override
    @Delete
    default void delete(ICache[] entities) { TempDaoHelper.deleteEntities(this, entities); }

    @Override
    @Query("DELETE FROM TEMP_CACHE_TABLE")
    void deleteAll();

    /**
     * Removes only the row whose key matches; a null key matches none. deleteAll clears the whole
     * table.
     */
    @Override
    @Query("DELETE FROM TEMP_CACHE_TABLE WHERE `key` = :key ")
    void deleteByKey(String key);
    //endregion

    //region 改
    @Update
    void update(TempCacheEntity... entities);

    @Update
    void update(TempCacheEntity entity);

    @Override
    @Update
    default void update(ICache entity) { TempDaoHelper.updateEntity(this, entity); }

    /**
     * The array is passed to TempDaoHelper together with this DAO.
     */
    @Override
    @Update
    default void update(ICache[] entities) { TempDaoHelper.updateEntities(this, entities); }
    //endregion
}
