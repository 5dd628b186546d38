package com.syvinix.http.common;

/**
 * 缓存模式。
 */
public enum CacheMode {
    /**
     * 默认情况，按照服务器返回的 http 头信息中的缓存策略进行缓存。
     */
    DEFAULT,

    /**
     * 不使用缓存，每次都去服务器请求最新数据。
     */
    NO_CACHE,

    /**
     * 当请求失败的时候读取缓存。
     */
    REQUEST_FAILED_READ_CACHE,

    /**
     * 如果没有缓存的时候就请求服务器，有缓存就读取缓存。
     */
    IF_NONE_CACHE_REQUEST,

    /**
     * 先使用缓存，再请求服务器对缓存进行更新。
     */
    FIRST_CACHE_THEN_REQUEST
}
