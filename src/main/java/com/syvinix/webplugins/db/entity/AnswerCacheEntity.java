/*
 * Room row for answer_cache_table that stores one string value under a string key, with insert,
 * modify and expiry times and a size in bytes. The two-argument constructor sets insertTime to the
 * current time and lastModify and expireTime to 0. It then calls the full constructor, which is
 * the one Room uses because the short one is @Ignore. Size is computed only once, in the
 * constructor. The setters leave it unchanged, so a caller that changes the value must call
 * setSize itself to keep it in step.
 */
package com.syvinix.webplugins.db.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.syvinix.webplugins.db.inter.ICache;

@Entity(tableName = "answer_cache_table")
public class AnswerCacheEntity implements ICache {

    @PrimaryKey
    @NonNull
    private String key;//	String	缓存的key
    private String value;
    private long insertTime;	//	long	插入时间
    private long lastModify;	//	long	上次修改时间
    private long expireTime;	//	long	到期时间
    private int size;	//	int	缓存大小（字节数）

    @Ignore
    public AnswerCacheEntity(String key, String value) {
        this(key, value, System.currentTimeMillis(), 0, 0);
    }


    public AnswerCacheEntity(@NonNull String key, String value, long insertTime, long lastModify, long expireTime) {
        this.key = key;
        this.value = value;
        this.insertTime = insertTime;
        this.lastModify = lastModify;
        this.expireTime = expireTime;
        // getEstimatedSize reads toString while size is still 0, so the estimate is taken over the
        // text "size=0" and not the final number.
        this.size = getEstimatedSize();
    }

    @Override
    public int getEstimatedSize() {
        // Counts the bytes of the whole toString text in the default charset, which is UTF-8 on
        // Android. The count therefore includes the class name, field labels and timestamps, not
        // just the value, and each non-ASCII character counts as several bytes. A null value
        // prints as "null".
        return toString().getBytes().length;
    }

    @Override
    public long getExpireTime() {
        return expireTime;
    }

    @Override
    public long getInsertTime() {
        return insertTime;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public long getLastModify() {
        return lastModify;
    }

    @Override
    public int getSize() {
        return size;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    @Override
    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    @Override
    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public void setLastModify(long lastModify) {
        this.lastModify = lastModify;
    }

    @Override
    public void setSize(int size) {
        this.size = size;
    }

    @Override
    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "AnswerCacheEntity{" +
                "key='" + key + '\'' +
                ", value='" + value + '\'' +
                ", size=" + size +
                ", insertTime=" + insertTime +
                ", lastModify=" + lastModify +
                ", expireTime=" + expireTime +
                '}';
    }
}
