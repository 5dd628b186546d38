/*
 * Downloads a batch of files through one DownloadListService and reports progress to the callback,
 * always through the same EkwDownloadData object. Each file callback increments mIndex. When
 * mIndex reaches mTotal, progress is set to 100 and the list of local paths is published, with
 * "null" strings standing for failed files. If the network string is "0" or every file has failed,
 * the batch is marked loadingFailed and the path list is set to null. downloadBatch resets all
 * counters and the shared progress object, so concurrent batches on one instance would share that
 * state.
 */
package com.syvinix.webplugins.http;

import android.content.Context;

import com.syvinix.http.okgoclient.interfaces.NetworkBatchFileCallBack;
import com.syvinix.http.okgoclient.service.DownloadListService;
import com.syvinix.webplugins.data.EkwDownloadData;
import com.syvinix.webplugins.jsbridge.EkwJsBridge;
import com.syvinix.webplugins.utils.DeviceInfoUtils;

import java.util.ArrayList;
import java.util.List;

public class EkwX5DownloadUtils {

    private static final String TAG = "EkwX5DownloadUtils";
    /**
     * Stored as a literal string in place of a path, so the published list still has one entry per
     * file that reported with a working network.
     */
    private static final String FAILED_DOWNLOAD_FILE = "null";
    private DownloadListService downloadListService;
    private int mFailedCount;
    private int mIndex;
    private int mTotal;
    private EkwDownloadData mProgressData;
    private EkwX5DownloadCallback mDownloadCb;
    private Context mCtx;
    /**
     * Paths are appended in the order the file callbacks arrive.
     */
    private List<String> mLocalPaths = new ArrayList<>();

    public EkwX5DownloadUtils(Context ctx, EkwJsBridge.CommonData data, EkwX5DownloadCallback cb) {
        mCtx = ctx;
        mDownloadCb = cb;
        mProgressData = new EkwDownloadData();
        downloadListService = new DownloadListService();
    }

    public void cancelAll() {

        if (downloadListService != null) {
            downloadListService.cancel();
        }
    }

    public void downloadBatch(List<String> urlStrings, String dirPath) {

        // A null or empty list returns at once without any callback.
        if (urlStrings == null || urlStrings.size() <= 0) {
            return;
        }
        mIndex = 0;
        mFailedCount = 0;
        mTotal = urlStrings.size();
        mLocalPaths.clear();
        // Reset so that flags and paths from an earlier batch do not leak into this one.
        mProgressData.reset();

        downloadListService.download(mCtx, urlStrings, dirPath,
                new NetworkBatchFileCallBack() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFileFailed(String url, int code, String msg, long durationTime) {

                        mIndex++;
                        mFailedCount++;
                        String netStr = DeviceInfoUtils.getNetworkString(mCtx);
                        // For example, with 3 urls the third failure makes mFailedCount equal
                        // mTotal and marks the whole batch failed. With two failures and one
                        // success, the list is published with two "null" entries once mIndex
                        // reaches 3.
                        if ("0".equals(netStr) || mFailedCount == mTotal) {
                            // 网络状态为"0"或全部文件下载失败，整体标记为失败
                            mProgressData.loadingFailed = true;
                            mProgressData.localAudioSrcArr = null;

                        } else {
                            // 单个文件失败时用占位字符串记录
                            mLocalPaths.add(FAILED_DOWNLOAD_FILE);
                            // Only the callback that completes the last file publishes the list
                            // and sets progress to 100.
                            if (mIndex == mTotal) {
                                mProgressData.loadingProgress = 100;
                                mProgressData.localAudioSrcArr = mLocalPaths;
                            }
                        }

                        if (mDownloadCb != null) {
                            mDownloadCb.onProgress(mProgressData);
                        }
                    }

                    @Override
                    public void onFileSuccess(String url, String filePath, long durationTime) {

                        mIndex++;

                        if (mDownloadCb != null) {
                            // Paths are collected only when a callback is set.
                            mLocalPaths.add(filePath);
                            if (mIndex == mTotal) {
                                mProgressData.loadingProgress = 100;
                                mProgressData.localAudioSrcArr = mLocalPaths;
                            }
                            mDownloadCb.onProgress(mProgressData);
                        }

                    }

                    @Override
                    public void onFinished(int successCount, int failCount, long durationTime) {

                    }

                    @Override
                    public void onLoading(float progress) {
                        if (mDownloadCb != null) {
                            // Clears the path list so that intermediate reports carry progress
                            // only.
                            mProgressData.localAudioSrcArr = null;
                            // The fraction is scaled and truncated, so a progress of 0.456 becomes
                            // 45.
                            mProgressData.loadingProgress = (int) (progress * 100);
                            mDownloadCb.onProgress(mProgressData);
                        }
                    }

                });
    }

    /**
     * The same EkwDownloadData instance is passed on every call and changed afterwards, so a
     * receiver that keeps it must copy the values.
     */
    public interface EkwX5DownloadCallback {
        /**
         * 进度变动回调
         *
         * @param progressData 进度数据
         */
        void onProgress(EkwDownloadData progressData);
    }

}
