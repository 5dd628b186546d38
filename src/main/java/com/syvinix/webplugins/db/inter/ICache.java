/*
 * Contract shared by the three cache entities: accessors for key, value, timestamps and size, plus
 * getEstimatedSize to compute a byte size.
 */
package com.syvinix.webplugins.db.inter;

public interface ICache {
    int getEstimatedSize();

    long getExpireTime();

    long getInsertTime();

    String getKey();

    long getLastModify();

    int getSize();

    String getValue();

    void setExpireTime(long time);

    void setInsertTime(long time);

    void setKey(String key);

    void setLastModify(long time);

    void setSize(int size);

    void setValue(String value);
}
