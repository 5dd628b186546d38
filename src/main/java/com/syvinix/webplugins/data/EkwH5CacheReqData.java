/*
 * Carries the store and read requests for the page's key-value cache; each request names a cache
 * type using one of the three TYPE_ constants.
 */
package com.syvinix.webplugins.data;

/**
 * 存储，读取cache时的请求数据
 */
public class EkwH5CacheReqData {

    public static final String TYPE_FIRM = "firmCache";

    public static final String TYPE_TEMP = "tempCache";

    public static final String TYPE_ANSWER = "answerCache";


    /**
     * 是否覆盖已存在的键
     */
    public boolean cover;

    /**
     * 是否持久存储
     */
    public boolean persistent;

    /**
     * 键
     */
    public String key;

    /**
     * 存储数据
     */
    public String value;

    /**
     * 回调事件
     */
    public String callBack;

    /**
     * 缓存类型 firmCache:坚定持久存储，不随应用退出而清除 tempCache: 临时存储，常量 answerCache
     */
    public String type;

    /**
     * Defaults are: overwrite existing keys, not persistent, firm type. A store request that gives
     * only a key and a value therefore overwrites that key in the firm cache.
     */
    public EkwH5CacheReqData() {
        this.cover = true;
        this.persistent = false;
        this.type = TYPE_FIRM;
    }

    public static class GetDataReq {

        /**
         * 关键字
         */
        public String key;

        /**
         * 回调事件
         */
        public String callBack;

        /**
         * 缓存类型 firmCache: 坚定持久存储，不随应用退出而清除 tempCache: 临时存储，常量 answerCache
         */
        public String type;

        /**
         * Reads default to the firm cache, the same as the store default, so a key saved without a
         * type can be read back without a type.
         */
        public GetDataReq() {
            this.type = TYPE_FIRM;
        }
    }

}
