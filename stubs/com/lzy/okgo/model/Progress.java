// Stand-in for OkGo's Progress (not served): the state of an upload or a download.
package com.lzy.okgo.model;

import com.lzy.okgo.request.base.Request;

import java.io.Serializable;

public class Progress implements Serializable {
    public static final int NONE = 0;
    public static final int WAITING = 1;
    public static final int LOADING = 2;
    public static final int PAUSE = 3;
    public static final int ERROR = 4;
    public static final int FINISH = 5;

    public String tag;
    public String url;
    public String folder;
    public String filePath;
    public String fileName;
    /**
     * No speed is tracked here, unlike OkGo's Progress, which also keeps a bytes-per-second speed.
     */
    public float fraction;
    public long totalSize = -1;
    public long currentSize;
    public int status = NONE;
    public Throwable exception;
    public Request<?, ? extends Request> request;

    /** A copy handed to callbacks on another thread, so later changes don't show in it. */
    public Progress snapshot() {
        Progress p = new Progress();
        p.tag = tag;
        p.url = url;
        p.folder = folder;
        p.filePath = filePath;
        p.fileName = fileName;
        p.fraction = fraction;
        p.totalSize = totalSize;
        p.currentSize = currentSize;
        p.status = status;
        p.exception = exception;
        p.request = request;
        return p;
    }

    /** Counts bytes and sets the fraction. */
    public void add(long bytes) {
        currentSize += bytes;
        fraction = totalSize > 0 ? (float) currentSize / totalSize : 0;
    }
}
