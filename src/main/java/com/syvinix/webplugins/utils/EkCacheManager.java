/*
 * Keeps string values by key in two tiers: an in-memory map and three database tables chosen by a
 * type string ("answerCache", "tempCache", anything else goes to the firm table). Reads and
 * removals check the memory map first and query the database on the disk-IO executor only when the
 * key is absent there. Writes go to the database when persistent is true and to the map otherwise.
 * Every result is posted to the main-thread executor through CacheCallback, and all calls go
 * through the single instance returned by getInstance.
 */
package com.syvinix.webplugins.utils;

import android.content.Context;

import com.syvinix.dataparser.json.CommonJsonBuilder;
import com.syvinix.webplugins.data.CacheCallbackEntity;
import com.syvinix.webplugins.db.CacheDatabase;
import com.syvinix.webplugins.db.entity.AnswerCacheEntity;
import com.syvinix.webplugins.db.entity.FirmCacheEntity;
import com.syvinix.webplugins.db.entity.TempCacheEntity;
import com.syvinix.webplugins.db.inter.ICache;
import com.syvinix.webplugins.db.inter.IDao;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class EkCacheManager {


    /**
     * Receives the jsCallback name given to an operation, plus the raw value for reads or a JSON
     * status string for saves and removals.
     */
    public static interface CacheCallback {
        void handleCallback(String jsCallback, String jsValue);
    }

    /**
     * Receives the size the DAO reports for one cache type, on the main-thread executor.
     */
    public static interface CacheSizeCallback {
        void cacheSize(long size);
    }

    private static final String TAG = "EkCacheManager";
    private static final String REMOVE_SUCC = "移除成功";
    private static final String REMOVE_FAILED_UNMATCH = "移除失败，未匹配到对应的key";
    private static final String SAVE_SUCC = "保存成功";
    private static final String SAVE_FAILED_EXIST = "保存失败，key已经存在";
    /**
     * Memory tier shared by every type, keyed by key alone; it is static but rebuilt by the
     * constructor, and each access here happens while mLock is held.
     */
    private static Map<String, String> mData;
    private Context mContext;
    private AppExecutors executors;

    /**
     * Reads and size queries take the read lock; inserts, deletes and clears take the write lock.
     * Each background task takes the lock again on its own thread, because the caller's lock is
     * released as soon as the task is queued.
     */
    private ReentrantReadWriteLock mLock;

    /**
     * Any type other than the two named strings, including null, selects the firm table, so a
     * misspelled type reads and writes that table.
     */
    private IDao getDaoByType(String type) {
        if ("answerCache".equals(type)) {
            return CacheDatabase.getInstance(mContext).answerDao(); //回答缓存
        } else if ("tempCache".equals(type)) {
            return CacheDatabase.getInstance(mContext).tempDao();   //临时缓存
        } else {
            return CacheDatabase.getInstance(mContext).firmDao();   //固定类型缓存
        }
    }

    private static volatile EkCacheManager mInstance;

    private EkCacheManager(Context cxt) {
        mLock = new ReentrantReadWriteLock();
        mContext = cxt;
        mData = new HashMap<>();
        executors = new AppExecutors(false);
    }

    /**
     * Double-checked locking on the volatile field; only the first caller's context is kept, and
     * it is converted to the application context.
     */
    public static EkCacheManager getInstance(Context cxt) {
        if (mInstance == null) {
            synchronized (EkCacheManager.class) {
                if (mInstance == null) {
                    mInstance = new EkCacheManager(cxt.getApplicationContext());
                }
            }
        }
        return mInstance;
    }


    /**
     * A null isSucc passes msg through unchanged, which getData uses for raw values; true or false
     * wraps msg in a CacheCallbackEntity JSON with status 1 or 0. A null cacheCallback turns the
     * whole call into a no-op.
     */
    private void handleCacheCallback(final String jsCallback, final Boolean isSucc, final String msg, final CacheCallback cacheCallback) {
        executors.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                if (cacheCallback != null) {
                    String finalMsg = msg;
                    if (isSucc != null) {
                        finalMsg = CommonJsonBuilder.toJson(new CacheCallbackEntity(isSucc ? 1 : 0, msg));
                    }
                    cacheCallback.handleCallback(jsCallback, finalMsg);
                }
            }
        });
    }

    public void getData(final String type, final String key, CacheCallback cacheCallback) {
        getData(type, key, null, cacheCallback);
    }


    /**
     * A memory hit is answered without touching the database, and because the map ignores type, it
     * wins for every type. On a miss the row is looked up on disk IO, and a missing row is
     * reported as "" rather than null.
     */
    public void getData(final String type, final String key, final String jsCallback, final CacheCallback cacheCallback) {
        mLock.readLock().lock();
        try {
            if (mData.containsKey(key)) {
                handleCacheCallback(jsCallback, null, mData.get(key), cacheCallback);
            } else {
                executors.diskIO().execute(new Runnable() {
                    @Override
                    public void run() {
                        mLock.readLock().lock();
                        try {
                            ICache cache = getDaoByType(type).queryByKey(key);
                            String value = cache == null ? "" : cache.getValue();
                            handleCacheCallback(jsCallback, null, value, cacheCallback);
                        } finally {
                            mLock.readLock().unlock();
                        }
                    }
                });
            }
        } finally {
            mLock.readLock().unlock();
        }
    }

    /**
     * The size is read under the read lock on disk IO and then posted to the main thread; a null
     * callback is skipped.
     */
    public void getCacheSize(final String type,final CacheSizeCallback callback){
        executors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                mLock.readLock().lock();
                try {
                    final long size = getDaoByType(type).getSize();

                    executors.mainThread().execute(new Runnable() {
                        @Override
                        public void run() {
                            if(callback!=null){
                                callback.cacheSize(size);
                            }
                        }
                    });
                } finally {
                    mLock.readLock().unlock();
                }
            }
        });


    }

    public void removeData(String type, String key) {
        removeData(type, key, null, null);
    }


    /**
     * If the key is in memory, only the memory entry is removed and any database row with that key
     * stays. Otherwise the row in the type's table is deleted, or a failure JSON is sent when no
     * row matches.
     */
    public void removeData(final String type, final String key, final String jsCallback, final CacheCallback cacheCallback) {
        mLock.writeLock().lock();
        try {
            if (mData.containsKey(key)) {
                mData.remove(key);
                handleCacheCallback(jsCallback, true, REMOVE_SUCC, cacheCallback);
            } else {
                executors.diskIO().execute(new Runnable() {
                    @Override
                    public void run() {
                        mLock.writeLock().lock();
                        try {
                            IDao dao = getDaoByType(type);
                            ICache cache = dao.queryByKey(key);
                            if (cache != null) {
                                dao.delete(cache);
                                handleCacheCallback(jsCallback, true, REMOVE_SUCC, cacheCallback);
                            } else {
                                handleCacheCallback(jsCallback, false, REMOVE_FAILED_UNMATCH, cacheCallback);
                            }
                        } finally {
                            mLock.writeLock().unlock();
                        }
                    }
                });
            }
        } finally {
            mLock.writeLock().unlock();
        }
    }

    public void setData(String type, String key, String value, boolean cover, boolean persistent) {
        setData(type, key, value, cover, persistent, null, null);
    }

    /**
     * With cover false, a save succeeds only when the key is absent from the chosen tier;
     * otherwise the failure JSON is sent. A persistent save never touches the memory map, so an
     * existing memory value with the same key still answers getData first.
     */
    public void setData(final String type, final String key, final String value, final boolean cover, boolean persistent, final String jsCallback, final CacheCallback cacheCallback) {
        mLock.writeLock().lock();
        try {
            if (persistent) {

                executors.diskIO().execute(new Runnable() {
                    @Override
                    public void run() {
                        mLock.writeLock().lock();
                        try {
                            ICache cache;
                            IDao dao;
                            if ("answerCache".equals(type)) {
                                cache = new AnswerCacheEntity(key, value);
                                dao = CacheDatabase.getInstance(mContext).answerDao();
                            } else if ("tempCache".equals(type)) {
                                cache = new TempCacheEntity(key, value);
                                dao = CacheDatabase.getInstance(mContext).tempDao();
                            } else {
                                cache = new FirmCacheEntity(key, value);
                                dao = CacheDatabase.getInstance(mContext).firmDao();
                            }
                            // With cover true the existence check is skipped and insert runs even
                            // when a row exists, so the result then depends on the DAO's insert.
                            if (cover || dao.queryByKey(key) == null) {
                                dao.insert(cache);
                                handleCacheCallback(jsCallback, true, SAVE_SUCC, cacheCallback);

                                LogUtils.i(TAG, "run: --->> eSize=" + cache.getSize());


                            } else {
                                handleCacheCallback(jsCallback, false, SAVE_FAILED_EXIST, cacheCallback);

                            }
                        } finally {
                            mLock.writeLock().unlock();
                        }
                    }
                });

            } else {
                if (cover || !mData.containsKey(key)) {
                    mData.put(key, value);
                    handleCacheCallback(jsCallback, true, SAVE_SUCC, cacheCallback);
                } else {
                    handleCacheCallback(jsCallback, false, SAVE_FAILED_EXIST, cacheCallback);
                }
            }
        } finally {
            mLock.writeLock().unlock();
        }
    }


    /**
     * Clears memory only; rows in the database tables are kept.
     */
    public void clearMemoryCache() {
        mLock.writeLock().lock();
        mData.clear();
        mLock.writeLock().unlock();
    }


    /**
     * Deletes every row of one table asynchronously; the memory map is untouched, and no callback
     * reports when the deletion has finished.
     */
    public void clearLocalCache(final String type) {

        executors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                mLock.writeLock().lock();
                try {
                    IDao dao;
                    dao = getDaoByType(type);

                    dao.deleteAll();
                } finally {
                    mLock.writeLock().unlock();
                }
            }
        });

    }
}
