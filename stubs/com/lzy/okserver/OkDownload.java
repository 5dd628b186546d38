// Stand-in for OkServer's OkDownload (not served): the download tasks of this process, by tag.
package com.lzy.okserver;

import com.lzy.okgo.db.DownloadManager;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.base.Request;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OkDownload {
    private static final OkDownload INSTANCE = new OkDownload();

    private final Map<String, DownloadTask> taskMap = new ConcurrentHashMap<>();
    /**
     * Here tasks run in arrival order, unlike OkServer's download pool, which orders waiting tasks
     * by their priority.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "okdownload");
        t.setDaemon(true);
        return t;
    });

    public static OkDownload getInstance() {
        return INSTANCE;
    }

    public static DownloadTask request(String tag, Request<File, ? extends Request> request) {
        DownloadTask task = INSTANCE.taskMap.get(tag);
        return task != null ? task : new DownloadTask(tag, request);
    }

    public static DownloadTask restore(Progress progress) {
        DownloadTask task = INSTANCE.taskMap.get(progress.tag);
        return task != null ? task : new DownloadTask(progress);
    }

    public DownloadTask getTask(String tag) {
        return taskMap.get(tag);
    }

    public Map<String, DownloadTask> getTaskMap() {
        return taskMap;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public void addTask(DownloadTask task) {
        taskMap.put(task.progress.tag, task);
        DownloadManager.getInstance().replace(task.progress);
    }

    public void removeTask(String tag) {
        taskMap.remove(tag);
        DownloadManager.getInstance().delete(tag);
    }

    public void pauseAll() {
        for (DownloadTask task : new ArrayList<>(taskMap.values())) {
            task.pause();
        }
    }

    public void removeAll(boolean deleteFile) {
        for (DownloadTask task : new ArrayList<>(taskMap.values())) {
            task.remove(deleteFile);
        }
    }
}
