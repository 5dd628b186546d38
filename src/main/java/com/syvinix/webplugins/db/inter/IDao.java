/*
 * Generic data-access contract over ICache entries: insert, update and delete single or several
 * entries, look up by key or keys, clear all, and report a size.
 */
package com.syvinix.webplugins.db.inter;

import java.util.List;

public interface IDao<T extends ICache> {
    void delete(T t);

    void delete(T... t);

    void deleteAll();

    void deleteByKey(String key);

    long getSize();

    void insert(T entity);

    void insertAll(T... entities);

    List<T> queryAll();

    T queryByKey(String key);

    List<T> queryByKeys(String[] keys);

    void update(T entity);

    void update(T... entities);
}
