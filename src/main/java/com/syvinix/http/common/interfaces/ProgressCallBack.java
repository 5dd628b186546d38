package com.syvinix.http.common.interfaces;

import androidx.annotation.FloatRange;

/**
 * <p>描述：带进度回调</p>
 */
public interface ProgressCallBack extends CallBack {
    /**
     * <p>描述：进度回调</p>
     * @param progress 进度
     * @param currentSize 当前大小
     * @param totalSize 总大小
     */
    void onProgress(@FloatRange(from = 0, to = 1) float progress, long currentSize, long totalSize);
}
