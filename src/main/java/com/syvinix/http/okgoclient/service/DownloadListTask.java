/*
 * Mutable record for one batch download: url and destFileDir are fixed at construction, and the
 * rest is filled in through setters as the batch probes and fetches the file.
 */
package com.syvinix.http.okgoclient.service;

/**
 * One file of a DownloadListService batch: where it comes from, where it goes, and what the HEAD
 * request found out about it.
 */
public class DownloadListTask {
    private final String url;
    private final String destFileDir;
    /**
     * fileName and path stay null until they are set.
     */
    private String fileName;
    private String path;
    /**
     * size is 0 and both flags are false until set, so a task that has not been probed looks empty
     * and not valid.
     */
    private long size;
    private boolean exists;
    private boolean valid;
    /**
     * Null until it is set with the failure of this file.
     */
    private Throwable throwable;

    public DownloadListTask(String url, String destFileDir) {
        this.url = url;
        this.destFileDir = destFileDir;
    }

    public String getUrl() {
        return url;
    }

    public String getDestFileDir() {
        return destFileDir;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public boolean isExists() {
        return exists;
    }

    public void setExists(boolean exists) {
        this.exists = exists;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }
}
