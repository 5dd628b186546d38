/*
 * Downloads a list of URLs one after another and reports combined progress through a single
 * NetworkBatchFileCallBack. A download call builds one DownloadListTask per URL and marks files
 * already on disk. callSize then sends a HEAD request for each missing file to learn its
 * content-length, sums all sizes into allTotalSize and starts the sequential loop. download,
 * handleTask, realDownload and nextDownload move the shared index forward until totalNum is
 * reached, after which onFinished fires and reset clears the state. Only one batch runs at a time,
 * and batchId lets asynchronous callbacks from a reset batch detect that and stop.
 */
package com.syvinix.http.okgoclient.service;

import androidx.annotation.FloatRange;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.model.Result;
import com.lzy.okgo.request.HeadRequest;
import com.lzy.okrx2.adapter.ObservableResult;
import com.syvinix.http.common.HttpProxy;
import com.syvinix.http.common.imp.BaseProgressCallBack;
import com.syvinix.http.common.utils.Utils;
import com.syvinix.http.okgoclient.exception.ResultException;
import com.syvinix.http.okgoclient.interfaces.NetworkBatchFileCallBack;
import com.syvinix.http.okgoclient.rx.RxHttp;
import com.syvinix.http.okgoclient.rx.convert.JsonConvert;
import com.syvinix.http.okgoclient.rx.transforme.SchedulerTransformer;
import com.syvinix.http.okgoclient.utils.FileUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;

public class DownloadListService {
    /**
     * Request tag passed to each file download, and to cancelTag in cancel.
     */
    private Object tag;
    private NetworkBatchFileCallBack callBack;
    /**
     * Tasks of the running batch in URL order; while this list is non-empty a batch is in progress
     * and new download calls are ignored until reset clears it.
     */
    private List<DownloadListTask> mTaskList = new ArrayList<>();

    /**
     * Sum of all task sizes, set once the HEAD phase ends; it is the denominator of every progress
     * fraction.
     */
    private long allTotalSize;
    /**
     * Bytes of files already finished or found on disk; the received bytes of the file in flight
     * are added to it only when progress is reported.
     */
    private long downloadSize;

    private int successNum;//成功的数量
    private long startTime;
    /**
     * Start time of the file now downloading, used for its per-file timeConsuming.
     */
    private long currentStartTime;
    private int totalNum;//总的
    private int index;//当前处理任务的index
    /**
     * Generation counter raised by reset; async callbacks compare their captured copy with it so
     * that a cancelled batch cannot advance or overwrite a newer one.
     */
    private int batchId;

    public void cancel() {
        // Read before reset, because reset empties mTaskList.
        boolean hasTask = !mTaskList.isEmpty();
        reset();
        if (hasTask) {
            // Skipped when no batch was running, since there is nothing carrying the tag to
            // cancel.
            HttpProxy.getInstance().cancelTag(tag);
        }

    }


    /**
     * Puts every file into the single folder destFileDir and skips null or empty URLs. Throws on
     * an empty list, and returns with no effect while another batch runs, so the earlier callback
     * stays in charge.
     */
    public void download(Object tag, List<String> urlList, String destFileDir, NetworkBatchFileCallBack callBack) {
        if (Utils.isEmpty(urlList)) {
            throw new IllegalArgumentException("urlList不能为空");
        }
        if (!mTaskList.isEmpty()) {
            return;
        }
        this.tag = tag;
        this.callBack = callBack;
        for (int i = 0; i < urlList.size(); i++) {
            String url = urlList.get(i);
            if (!Utils.isEmpty(url)) {
                addTask(url, destFileDir);
            }
        }

        callSize();
    }

    /**
     * Sizes the batch before downloading: each task without a local file gets a HEAD request, and
     * the sizes are summed once all have answered. flatMap runs the requests concurrently, so
     * their completion order does not matter. Whatever the outcome, onComplete starts the
     * sequential download unless the batch was reset in the meantime.
     */
    private void callSize() {
        final int batch = batchId;
        Observable.fromIterable(mTaskList)
                .filter(new Predicate<DownloadListTask>() {
                    @Override
                    public boolean test(DownloadListTask downloadListTask) throws Exception {
                        // Files already on disk got their size in addTask and need no request.
                        return !downloadListTask.isExists();
                    }
                })
                .flatMap(new Function<DownloadListTask, ObservableSource<DownloadListTask>>() {
                    @Override
                    public ObservableSource<DownloadListTask> apply(final DownloadListTask task) throws Exception {
                        HeadRequest headRequest = RxHttp.getInstance().head(task.getUrl());
                        return ((Observable<Result<Response>>) headRequest.converter(new JsonConvert<Response>() {
                        })
                                .adapt(new ObservableResult<Response>()))
                                .flatMap(new Function<Result<Response>, ObservableSource<DownloadListTask>>() {
                                    @Override
                                    public ObservableSource<DownloadListTask> apply(Result<Response> response) throws Exception {
                                        if (!response.isError()) {
                                            Response response1 = response.response();
                                            if (response1 != null) {
                                                Headers headers = response1.headers();
                                                if (headers != null) {
                                                    try {
                                                        // A missing header hands parseLong a null and raises
                                                        // NumberFormatException; the task then falls through
                                                        // below as invalid.
                                                        long fileTotalSize = Long.parseLong(headers.get("content-length"));
                                                        task.setValid(true);
                                                        task.setSize(fileTotalSize);
                                                        return Observable.just(task);
                                                    } catch (NumberFormatException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        }

                                        // The task stays invalid, and handleTask later reports it
                                        // as a failed file using this throwable.
                                        Throwable throwable = response.error();
                                        task.setThrowable(throwable);
                                        return Observable.just(task);
                                    }
                                });
                    }
                })
                .toList()
                .map(new Function<List<DownloadListTask>, Long>() {
                    @Override
                    public Long apply(List<DownloadListTask> downloadListTasks) throws Exception {
                        long size = 0;
                        // Sums over mTaskList rather than the emitted list, so files already on
                        // disk count too; for example a 400-byte local file plus HEAD sizes of 100
                        // and 500 give 1000.
                        for (DownloadListTask downloadTask : mTaskList) {
                            size += downloadTask.getSize();
                        }
                        return size;
                    }
                })
                .toObservable()
                .compose(SchedulerTransformer.apply())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        // Fires onStart and fixes totalNum before any HEAD response arrives.
                        startCallback();
                    }

                    @Override
                    public void onNext(Long value) {
                        // Ignored if cancel or reset ran during sizing.
                        if (batch == batchId) {
                            allTotalSize = value;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        // A failure in the sizing chain still moves on to the download loop, with
                        // allTotalSize left at its current value.
                        onComplete();
                    }

                    @Override
                    public void onComplete() {
                        if (batch == batchId) {
                            download();
                        }
                    }
                });

    }

    /**
     * Pairs each URL with the folder at the same index in destFileDirList; both lists must be
     * non-empty and of equal length. Only null URLs are skipped here.
     */
    public void download(Object tag, List<String> urlList, List<String> destFileDirList, NetworkBatchFileCallBack callBack) {
        if (Utils.isEmpty(urlList) || Utils.isEmpty(destFileDirList)) {
            throw new IllegalArgumentException("urlList或destFileDirList为空");
        }
        if (urlList.size() != destFileDirList.size()) {
            throw new IllegalArgumentException("urlList.size()!=pathList.size()");
        }
        if (!mTaskList.isEmpty()) {
            return;
        }
        this.tag = tag;
        this.callBack = callBack;
        for (int i = 0; i < urlList.size(); i++) {
            String url = urlList.get(i);
            if (url != null && url.length() >= 0) {
                addTask(url, destFileDirList.get(i));
            }
        }

        callSize();
    }


    /**
     * Handles the task at index. Once past the last task it reports the success count and the
     * total elapsed time, then resets so that a new batch may start.
     */
    private void download() {
        if (mTaskList == null) {
            return;
        }
        if (index < totalNum) {
            DownloadListTask downloadTask = mTaskList.get(index);
            if (downloadTask == null) {
                // A null entry is skipped without any callback.
                nextDownload();
            } else {
                handleTask(downloadTask);
            }
        } else {
            _onFinished(successNum, totalNum, System.currentTimeMillis() - startTime);
            reset();
        }
    }

    private void handleTask(DownloadListTask task) {
        // A local file counts as a success with zero time and adds its size to downloadSize; with
        // allTotalSize 1000 and a 400-byte file, 0.4 is reported.
        if (task.isExists()) {
            //文件已存在
            downloadSize += task.getSize();
            _onLoading(downloadSize * 1.0f / allTotalSize);
            _onFileSuccess(task.getUrl(), task.getPath(), 0);
            successNum++;
            nextDownload();
        } else {
            // Only tasks whose HEAD request yielded a content-length are downloaded; the others
            // fail at once.
            if (task.isValid()) {
                realDownload(task);
            } else {
                Throwable throwable = task.getThrowable();
                ResultException exception = null;
                // A ResultException is reused as is so its code and message reach the callback;
                // any other throwable, null included, is wrapped.
                if (throwable != null && throwable instanceof ResultException) {
                    exception = (ResultException) throwable;
                }
                if (exception == null) {
                    exception = new ResultException(throwable);
                }
                _onFileFailed(task.getUrl(), exception.getToastCode(), exception.getToastMessage(), 0);
                nextDownload();
            }
        }
    }

    /**
     * Derives the file name from the URL and the full path inside destFileDir. A file already at
     * that path is marked as existing and its current length becomes its size, so it is neither
     * sized nor downloaded again.
     */
    private void addTask(String url, String destFileDir) {
        DownloadListTask task = new DownloadListTask(url, destFileDir);

        String fileName = FileUtils.getFileNameFromUrl(url);
        task.setFileName(fileName);

        File file = new File(destFileDir, fileName);
        task.setPath(file.getAbsolutePath());
        boolean exists = file.exists();
        task.setExists(exists);
        if (exists) {
            task.setSize(file.length());
        }

        mTaskList.add(task);
    }

    /**
     * Fetches one file through HttpProxy under the batch tag. Only onFinish moves the loop
     * forward, so the next file starts after onSuccess or onError has been reported.
     */
    private void realDownload(DownloadListTask task) {
        final String url = task.getUrl();
        final int batch = batchId;
        HttpProxy.getInstance().download(url, tag, null, task.getDestFileDir(), task.getFileName(), false, new BaseProgressCallBack() {
            @Override
            public void onProgress(float progress, long total, long all) {
                super.onProgress(progress, total, all);
                // While total differs from all, the file is still loading and progress is finished
                // bytes plus this file's received bytes: with downloadSize 300, total 200 and
                // allTotalSize 1000 the result is 0.5. When they match, the file's size joins
                // downloadSize.
                if (total != all) {
                    //表示未下载完成
                    long sub = total + downloadSize;
                    _onLoading(sub * 1.0f / allTotalSize);
                } else {
                    downloadSize += all;
                    _onLoading(downloadSize * 1.0f / allTotalSize);
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                currentStartTime = System.currentTimeMillis();
            }

            @Override
            public void onSuccess(String path) {
                super.onSuccess(path);
                successNum++;
                _onFileSuccess(url, path, System.currentTimeMillis() - currentStartTime);
            }

            @Override
            public void onError(int code, Throwable t) {
                super.onError(code, t);

                // A ResultException supplies its own toast text; other errors use their plain
                // message.
                String msg = (t instanceof ResultException) ? ((ResultException) t).getToast() : t.getMessage();
                _onFileFailed(url, code, msg, System.currentTimeMillis() - currentStartTime);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Prevents a download that ends after cancel from advancing a reset or newer
                // batch.
                if (batch == batchId) {
                    nextDownload();
                }
            }
        });
    }

    /**
     * Raises the index and re-enters download, so each task in a run of local or invalid tasks
     * adds one nested call.
     */
    private void nextDownload() {
        index++;
        download();
    }

    /**
     * Raising batchId invalidates pending callbacks, nulling callBack silences the _on helpers for
     * late events, and clearing mTaskList lets the next download call proceed.
     */
    private void reset() {
        batchId++;
        callBack = null;
        mTaskList.clear();

        currentStartTime = 0;
        allTotalSize = 0;
        downloadSize = 0;
        successNum = 0;
        startTime = 0;
        totalNum = 0;
        index = 0;
    }

    private void startCallback() {
        // Taken at subscription, after all tasks have been added.
        totalNum = mTaskList.size();
        startTime = System.currentTimeMillis();
        _onStart();
    }

    /**
     * Like the other _on helpers, drops the event when no callback is set, as after reset.
     */
    private void _onStart() {
        if (callBack != null) {
            callBack.onStart();
        }
    }

    private void _onLoading(@FloatRange(from = 0.0, to = 1.0) float progress) {
        if (callBack != null) {
            callBack.onLoading(progress);
        }
    }

    private void _onFinished(int successNum, int totalNum, long timeConsuming) {
        if (callBack != null) {
            callBack.onFinished(successNum, totalNum, timeConsuming);
        }
    }

    private void _onFileFailed(String url, int errCode, String errMsg, long timeConsuming) {
        if (callBack != null) {
            callBack.onFileFailed(url, errCode, errMsg, timeConsuming);
        }
    }


    private void _onFileSuccess(String url, String path, long timeConsuming) {
        if (callBack != null) {
            callBack.onFileSuccess(url, path, timeConsuming);
        }
    }
}
