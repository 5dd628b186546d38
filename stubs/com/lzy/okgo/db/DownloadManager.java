// Stand-in for OkGo's DownloadManager (not served): the saved progress of each download, by tag, for this process.
package com.lzy.okgo.db;

import com.lzy.okgo.model.Progress;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadManager {
    private static final DownloadManager INSTANCE = new DownloadManager();
    /**
     * Records live only in memory for this process, unlike OkGo, which stores download records in
     * SQLite.
     */
    private final Map<String, Progress> saved = new ConcurrentHashMap<>();

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    public Progress get(String tag) {
        return tag == null ? null : saved.get(tag);
    }

    public void replace(Progress progress) {
        saved.put(progress.tag, progress);
    }

    public void delete(String tag) {
        saved.remove(tag);
    }
}
