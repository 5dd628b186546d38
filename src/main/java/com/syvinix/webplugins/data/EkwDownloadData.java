/*
 * Tracks one batch audio download: the request (source paths and callback), the collected local
 * paths, progress, a failure flag and a cancel flag.
 */
package com.syvinix.webplugins.data;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载本地音频的数据
 */
public class EkwDownloadData {

    /**
     * 是否取消
     */
    public boolean cancel;

    public class Request {
        /**
         * 存放原始的本地路径
         */
        public List<String> oriAudioSrcArr;

        /**
         * 回调
         */
        public String callBack;
    }

    /**
     * Starts with an empty list so paths can be added without a null check. This is the same state
     * that reset() restores.
     */
    public EkwDownloadData() {
        localAudioSrcArr = new ArrayList<>();
        loadingProgress = 0;
        loadingFailed = false;
    }

    /**
     * 包装类：用于缓存下载的本地数据地址,或返回给js端的地址
     */
    public List<String> localAudioSrcArr;

    /**
     * 下载进度
     */
    public int loadingProgress;

    /**
     * 是否下载失败
     */
    public boolean loadingFailed;

    /**
     * 重置数据
     */
    public void reset() {
        // cancel is not touched here, so a cancelled batch stays cancelled after a reset.
        loadingProgress = 0;
        localAudioSrcArr.clear();
        loadingFailed = false;
    }

}
