/*
 * Wraps OkDownload in a singleton for single-file downloads identified by a tag. start looks for a
 * live task under the tag, then for a Progress stored by DownloadManager to restore, and only then
 * builds and saves a new GET request. It registers a DownloadListener that turns OkDownload events
 * into BaseProgressCallBack calls, then starts or restarts the task depending on its recorded
 * status. pause and remove act only when a task exists for the tag, while the All variants go
 * straight to OkDownload.
 */
package com.syvinix.http.okgoclient.service;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.exception.OkGoException;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.base.Request;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;
import com.syvinix.http.common.imp.BaseProgressCallBack;
import com.syvinix.http.okgoclient.ConfigManager;
import com.syvinix.http.okgoclient.exception.ResultException;
import com.syvinix.http.okgoclient.rx.RxHttp;
import com.syvinix.http.okgoclient.rx.RxHttps;
import com.syvinix.http.okgoclient.utils.FileUtils;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

import okhttp3.internal.http2.ErrorCode;
import okhttp3.internal.http2.StreamResetException;

public class DownloadService {

    private static final DownloadService ourInstance = new DownloadService();

    public static DownloadService getInstance() {
        return ourInstance;
    }

    private DownloadService() {
    }

    /**
     * Does nothing when no task is registered under the tag.
     */
    public void pause(String tag) {
        DownloadTask task = OkDownload.getInstance().getTaskMap().get(tag);
        if (task != null) {
            task.pause();
        }
    }


    public void pauseAll() {
        OkDownload.getInstance().pauseAll();
    }


    public void remove(String tag) {
        DownloadTask task = OkDownload.getInstance().getTaskMap().get(tag);
        if (task != null) {
            task.remove(true);
        }
    }


    public void removeAll() {
        OkDownload.getInstance().removeAll(true);
    }


    /**
     * Uses the URL itself as the tag, with no params or headers and the RxHttp client.
     */
    public void start(String url, String folder, String fileName, final BaseProgressCallBack downloadCallback) {
        start(url, url, folder, fileName, null, null, false, downloadCallback);
    }


    /**
     * Lookup order is in-memory task, then persisted Progress, then a new request. Params, headers
     * and host matter only when a new request is built; an existing or restored task keeps its
     * own. host chooses RxHttps over RxHttp.
     */
    public void start(final String tag, String url, String folder, String fileName,
                      Map<String, String> map,
                      Map<String, String> headers,
                      boolean host,
                      final BaseProgressCallBack downloadCallback) {
        DownloadTask downloadTask = OkDownload.getInstance().getTask(tag);
        if (downloadTask == null) {
            Progress progress = DownloadManager.getInstance().get(tag);
            if (progress != null) {
                downloadTask = OkDownload.restore(progress);
            } else {
                Request request;
                if (host) {
                    request = RxHttps.getInstance().get(url);
                } else {
                    request = RxHttp.getInstance().get(url);
                }
                request.params(map, true).tag(tag);
                if (headers != null && !headers.isEmpty()) {
                    Iterator<Map.Entry<String, String>> iterator = headers.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, String> entry = iterator.next();
                        request.headers(entry.getKey(), entry.getValue());
                    }
                }

                // A null folder falls back to the configured default folder, and a null name to
                // one derived from the URL.
                String folderPath = folder;
                if (folderPath == null) {
                    folderPath = ConfigManager.getInstance().getConfig().getFolder();
                }
                String filename = fileName;
                if (filename == null) {
                    filename = FileUtils.getFileNameFromUrl(url);
                }
                downloadTask = OkDownload.request(tag, request)//
                        .folder(folderPath)//
                        .fileName(filename)//
                        .save();
            }
        }
        start(downloadTask, downloadCallback);
    }


    /**
     * Builds a task tagged by its URL through OkGo with the configured OkHttpClient, applying the
     * same folder and file name defaults as start.
     */
    private DownloadTask createDownloadTask(String url, String folder, String fileName) {
        GetRequest request = OkGo.get(url)//
                .tag(url)//
                .client(ConfigManager.getInstance().getOkHttpClient());
        String folderPath = folder;
        if (folder == null) {
            folderPath = ConfigManager.getInstance().getConfig().getFolder();
        }
        String filename = fileName;
        if (filename == null) {
            filename = FileUtils.getFileNameFromUrl(url);
        }
        return OkDownload.request(url, request)//
                .folder(folderPath)//
                .fileName(filename)//
                .save();
    }

    /**
     * True only when a file exists at path with exactly size bytes; a null path counts as absent.
     */
    private boolean checkFileExists(String path, long size) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.length() == size;
    }

    private void checkStatusAndStart(DownloadTask downloadTask) {
        Progress progress = downloadTask.progress;
        // Statuses 1 and 2 leave the task untouched. For status 5, start is used when the recorded
        // file still matches the recorded total size and restart otherwise, so a deleted or
        // truncated file is fetched anew. Any other status calls start.
        switch (progress.status) {
            case 1:
            case 2:
                break;//正在下载中
            case 5:
                if (checkFileExists(progress.filePath, progress.totalSize)) {
                    downloadTask.start();
                } else {
                    downloadTask.restart();
                }
                break;
            default:
                downloadTask.start();
                break;

        }
    }


    private void start(final DownloadTask downloadTask, final BaseProgressCallBack downloadCallback) {
        // The listener is registered before the task starts, so its first events reach the
        // callback.
        registerCallback(downloadTask, downloadCallback, downloadTask.progress.tag);
        checkStatusAndStart(downloadTask);
    }

    private void registerCallback(final DownloadTask downloadTask, final BaseProgressCallBack downloadCallback, String tag) {
        downloadTask.register(new DownloadListener(tag) {
            @Override
            public void onProgress(Progress progress) {
                // Progress updates that carry status 3 are not forwarded.
                if (progress.status == 3) {
                    return;
                }
                if (downloadCallback != null) {
                    downloadCallback.onProgress(progress.fraction, progress.currentSize, progress.totalSize);
                }
            }

            @Override
            public void onError(Progress progress) {
                Throwable throwable = progress.exception;
                // An OkGoException restarts the task without telling the callback.
                if (throwable instanceof OkGoException) {
                    downloadTask.restart();
                } else {
                    if (downloadCallback != null) {
                        ResultException realException = null;
                        if (throwable instanceof ResultException) {
                            realException = (ResultException) throwable;
                        } else if (throwable instanceof StreamResetException) {
                            StreamResetException exception = (StreamResetException) throwable;
                            ErrorCode errorCode = exception.errorCode;
                            // A CANCEL reset returns with no callback at all, not even onFinish.
                            // NO_ERROR maps to code -1; other reset codes and every other
                            // throwable fall back to code 0 below, with the same network message.
                            switch (errorCode) {
                                case CANCEL:
                                    return;
                                case NO_ERROR:
                                    realException = ResultException.createResultException(-1, "网络异常，请检查网络设置后重试", progress.request.getRequest(), null, throwable);
                                    break;
                            }
                        }
                        if (realException == null) {
                            realException = ResultException.createResultException(0, "网络异常，请检查网络设置后重试", progress.request.getRequest(), null, throwable);
                        }
                        // onFinish always follows onError here, as it follows onSuccess below, so
                        // a caller can treat onFinish as the end of the task.
                        downloadCallback.onError(realException.getToastCode(), realException);
                        downloadCallback.onFinish();
                    }

                }
            }

            @Override
            public void onFinish(File file, Progress progress) {
                if (downloadCallback != null) {
                    downloadCallback.onSuccess(file.getPath());
                    downloadCallback.onFinish();
                }
            }

            @Override
            public void onRemove(Progress progress) {
            }

            @Override
            public void onStart(Progress progress) {
                if (downloadCallback != null) {
                    downloadCallback.onStart();
                }
            }
        });
    }
}
