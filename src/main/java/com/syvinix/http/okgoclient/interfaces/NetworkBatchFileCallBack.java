package com.syvinix.http.okgoclient.interfaces;

/**
 * <p>描述：批量下载文件回调</p>
 */
public interface NetworkBatchFileCallBack {
    /**
     * 批量下载开始
     */
    void onStart();

    /**
     * 整体进度，已下载字节数除以全部文件的大小
     */
    void onLoading(float progress);

    /**
     * 单个文件下载成功
     */
    void onFileSuccess(String url, String filePath, long durationTime);

    /**
     * 单个文件下载失败
     */
    void onFileFailed(String url, int code, String msg, long durationTime);

    /**
     * 全部结束
     *
     * @param successNum 成功的数量
     * @param totalNum   总数
     */
    void onFinished(int successNum, int totalNum, long durationTime);
}
