package com.syvinix.http.common.interfaces;

import com.syvinix.http.common.CacheMode;

import java.util.Map;

/**
 * <p>描述：网络接口封装</p>
 */
public interface Http {
    /**
     * get 请求
     *
     * @param url      地址
     * @param tag      唯一标记标识
     * @param headers  请求头
     * @param isHttps  是否https
     * @param callBack 回调
     */
    void get(String url, Object tag, Map<String, String> headers, boolean isHttps, CallBack callBack);

    /**
     * get 请求
     *
     * @param url      地址
     * @param tag      唯一标记标识
     * @param headers  请求头
     * @param params   请求参数
     * @param isHttps  是否https
     * @param callBack 回调
     */
    void get(String url, Object tag, Map<String, String> headers, Map<String, String> params, boolean isHttps, CallBack callBack);

    /**
     * get 请求
     *
     * @param url       地址
     * @param tag       唯一标记标识
     * @param headers   请求头
     * @param params    请求参数
     * @param isHttps   是否https
     * @param cacheMode 缓存模式
     * @param callBack  回调
     */
    void get(String url, Object tag, Map<String, String> headers, Map<String, String> params, boolean isHttps, CacheMode cacheMode, CallBack callBack);

    /**
     * Post请求
     *
     * @param url      地址
     * @param tag      唯一标记标识
     * @param headers  请求头
     * @param isHttps  是否https
     * @param callBack 回调
     */
    void post(String url, Object tag, Map<String, String> headers, boolean isHttps, CallBack callBack);

    /**
     * 默认是表单Post请求
     *
     * @param url      地址
     * @param tag      唯一标记标识
     * @param headers  请求头
     * @param params   请求参数
     * @param isHttps  是否https
     * @param callBack 回调
     */
    void post(String url, Object tag, Map<String, String> headers, Map<String, String> params, boolean isHttps, CallBack callBack);

    /**
     * 默认是表单Post请求
     *
     * @param url       地址
     * @param tag       唯一标记标识
     * @param headers   请求头
     * @param params    请求参数
     * @param isHttps   是否https
     * @param cacheMode 缓存模式
     * @param callBack  回调
     */
    void post(String url, Object tag, Map<String, String> headers, Map<String, String> params, boolean isHttps, CacheMode cacheMode, CallBack callBack);

    /**
     * 表单Post请求
     *
     * @param url       地址
     * @param tag       唯一标记标识
     * @param headers   请求头
     * @param params    请求参数
     * @param isHttps     是否https
     * @param isMultipart 是否以分段形式提交
     * @param cacheMode 缓存模式
     * @param callBack  回调
     */
    void post(String url, Object tag, Map<String, String> headers, Map<String, String> params, boolean isHttps, boolean isMultipart, CacheMode cacheMode, CallBack callBack);

    /**
     * 自定义Post请求
     *
     * @param url       地址
     * @param tag       唯一标记标识
     * @param headers   请求头
     * @param content   请求内容
     * @param mediaType media类型
     * @param isHttps   是否https
     * @param callBack  回调
     */
    void post(String url, Object tag, Map<String, String> headers, String content, String mediaType, boolean isHttps, CallBack callBack);

    /**
     * 自定义Post请求
     *
     * @param url       地址
     * @param tag       唯一标记标识
     * @param headers   请求头
     * @param content   请求内容
     * @param mediaType media类型
     * @param isHttps   是否https
     * @param cacheMode 缓存模式
     * @param callBack  回调
     */
    void post(String url, Object tag, Map<String, String> headers, String content, String mediaType, boolean isHttps, CacheMode cacheMode, CallBack callBack);

    /**
     * 下载文件
     *
     * @param url        地址
     * @param tag        唯一标记标识
     * @param headers    请求头
     * @param dir        文件夹
     * @param fileName   指定文件名称为空读取地址url中的
     * @param isHttps    是否https
     * @param callBack   回调
     */
    void download(String url, Object tag, Map<String, String> headers, String dir, String fileName, boolean isHttps, ProgressCallBack callBack);

    /**
     * 上传文件
     *
     * @param url          地址
     * @param tag          唯一标记标识
     * @param headers      请求头
     * @param params       请求参数
     * @param isHttps      是否https
     * @param callBack     回调
     */
    void upload(String url, Object tag, Map<String, String> headers, Map<String, Object> params, boolean isHttps, ProgressCallBack callBack);

    /**
     * 通过唯一标示取消请求
     */
    void cancelTag(Object tag);

    /**
     * 取消全部请求
     */
    void cancelAll();

    /**
     * 清理缓存
     */
    void clearCache();

    /**
     * 释放资源
     */
    void release();
}
