// Stand-in for OkServer's DownloadTask (not served): one resumable download; a paused task goes on from the bytes it has.
package com.lzy.okserver.download;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.exception.OkGoException;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.base.Request;
import com.lzy.okserver.OkDownload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.ResponseBody;

public class DownloadTask {
    public Progress progress;
    private final Map<Object, DownloadListener> listeners = new LinkedHashMap<>();
    /** Each start gets a new run number; a run that is no longer current stops writing. */
    private int run;
    private volatile Call call;

    public DownloadTask(String tag, Request<File, ? extends Request> request) {
        progress = new Progress();
        progress.tag = tag;
        progress.url = request.getUrl();
        progress.request = request;
    }

    public DownloadTask(Progress progress) {
        this.progress = progress;
    }

    public DownloadTask folder(String folder) {
        progress.folder = folder;
        return this;
    }

    public DownloadTask fileName(String fileName) {
        progress.fileName = fileName;
        return this;
    }

    /**
     * This stub keeps the progress only in memory and registers the task at once, while OkServer's
     * save also writes the progress to its download database.
     */
    public DownloadTask save() {
        progress.filePath = new File(progress.folder, progress.fileName).getPath();
        OkDownload.getInstance().addTask(this);
        return this;
    }

    public DownloadTask register(DownloadListener listener) {
        synchronized (listeners) {
            listeners.put(listener.tag, listener);
        }
        return this;
    }

    public synchronized void start() {
        if (progress.status == Progress.WAITING || progress.status == Progress.LOADING) {
            return;
        }
        progress.status = Progress.WAITING;
        progress.exception = null;
        final int id = ++run;
        Progress p = progress.snapshot();
        notifyListeners(l -> l.onStart(p));
        OkDownload.getInstance().getExecutor().execute(() -> download(id));
    }

    public void restart() {
        pause();
        synchronized (this) {
            new File(progress.filePath).delete();
            progress.currentSize = 0;
            progress.totalSize = -1;
            progress.fraction = 0;
            progress.status = Progress.NONE;
        }
        start();
    }

    public void pause() {
        synchronized (this) {
            if (progress.status != Progress.WAITING && progress.status != Progress.LOADING) {
                return;
            }
            run++;
            progress.status = Progress.PAUSE;
        }
        Call c = call;
        if (c != null) c.cancel();
        Progress p = progress.snapshot();
        notifyListeners(l -> l.onProgress(p));
    }

    public void remove(boolean deleteFile) {
        pause();
        OkDownload.getInstance().removeTask(progress.tag);
        if (deleteFile) {
            new File(progress.filePath).delete();
        }
        Progress p = progress.snapshot();
        notifyListeners(l -> l.onRemove(p));
    }

    private synchronized boolean isCurrent(int id) {
        return id == run;
    }

    private void download(int id) {
        File file = new File(progress.filePath);
        long start = progress.currentSize;
        if (start > 0 && (!file.exists() || file.length() != start)) {
            fail(id, new OkGoException("the saved part of " + file + " does not match its progress"));
            return;
        }
        if (start > 0 && start == progress.totalSize) {
            finish(id, file);
            return;
        }
        okhttp3.Request request = progress.request.getRequest();
        if (start > 0) {
            request = request.newBuilder().header("Range", "bytes=" + start + "-").build();
        }
        Call c = progress.request.getClient().newCall(request);
        call = c;
        if (!isCurrent(id)) {
            return;
        }
        try (okhttp3.Response raw = c.execute()) {
            if (!raw.isSuccessful()) {
                throw new IOException("HTTP " + raw.code() + " " + raw.message());
            }
            boolean append = start > 0 && raw.code() == 206;
            ResponseBody body = raw.body();
            long length = body.contentLength();
            synchronized (this) {
                if (id != run) return;
                progress.currentSize = append ? start : 0;
                progress.totalSize = length < 0 ? -1 : progress.currentSize + length;
                progress.add(0);
                progress.status = Progress.LOADING;
            }
            File dir = file.getParentFile();
            if (dir != null) dir.mkdirs();
            long last = 0;
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file, append)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    Progress p;
                    synchronized (this) {
                        if (id != run) return;
                        out.write(buffer, 0, n);
                        progress.add(n);
                        long now = System.currentTimeMillis();
                        if (now - last < 100) continue;
                        last = now;
                        p = progress.snapshot();
                    }
                    notifyListeners(l -> l.onProgress(p));
                }
            }
            finish(id, file);
        } catch (IOException e) {
            fail(id, e);
        }
    }

    private void finish(int id, File file) {
        Progress p;
        synchronized (this) {
            if (id != run) return;
            progress.totalSize = progress.currentSize;
            progress.fraction = 1;
            progress.status = Progress.FINISH;
            p = progress.snapshot();
        }
        notifyListeners(l -> {
            l.onProgress(p);
            l.onFinish(file, p);
        });
    }

    private void fail(int id, Throwable e) {
        Progress p;
        synchronized (this) {
            if (id != run) return;
            progress.status = Progress.ERROR;
            progress.exception = e;
            p = progress.snapshot();
        }
        notifyListeners(l -> l.onError(p));
    }

    private interface Event {
        void send(DownloadListener listener);
    }

    private void notifyListeners(Event event) {
        final List<DownloadListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners.values());
        }
        OkGo.runOnUi(() -> {
            for (DownloadListener listener : copy) {
                event.send(listener);
            }
        });
    }
}
