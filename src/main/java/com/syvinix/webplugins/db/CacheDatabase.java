/*
 * Declares a Room database at schema version 1 over three cache entities and hands out one shared
 * instance of it, from which callers obtain the three DAOs.
 */
package com.syvinix.webplugins.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.Room;

import com.syvinix.webplugins.db.dao.AnswerDao;
import com.syvinix.webplugins.db.dao.FirmDao;
import com.syvinix.webplugins.db.dao.TempDao;
import com.syvinix.webplugins.db.entity.AnswerCacheEntity;
import com.syvinix.webplugins.db.entity.FirmCacheEntity;
import com.syvinix.webplugins.db.entity.TempCacheEntity;

@Database(entities = {AnswerCacheEntity.class, FirmCacheEntity.class, TempCacheEntity.class}, version = 1)
public abstract class CacheDatabase extends RoomDatabase {

    public static final String DATABASE_NAME = "muzi_js_cache.db";
    private static volatile CacheDatabase mInstance;

    public static CacheDatabase getInstance(Context context) {
        if (mInstance == null) {
            synchronized (CacheDatabase.class) {
                // The second null check inside the lock stops two threads that both passed the
                // first check from each building a database; the application context keeps the
                // instance from holding onto a shorter-lived context.
                if (mInstance == null) {
                    mInstance = Room.databaseBuilder(context.getApplicationContext(), CacheDatabase.class,
                            DATABASE_NAME).build();
                }
            }
        }
        return mInstance;
    }

    public abstract AnswerDao answerDao();

    public abstract FirmDao firmDao();

    public abstract TempDao tempDao();
}
