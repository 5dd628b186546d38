// Stand-in for OkGo's FileCallback (not served): writes the body into folder/fileName, reporting progress.
package com.lzy.okgo.callback;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

public abstract class FileCallback extends AbsCallback<File> {
    private final String folder;
    private final String fileName;

    public FileCallback(String destFileDir, String destFileName) {
        folder = destFileDir;
        fileName = destFileName;
    }

    @Override
    public File convertResponse(okhttp3.Response response) throws Throwable {
        // A null folder or file name throws a NullPointerException here; OkGo's FileCallback falls
        // back to a default download folder and a name taken from the response.
        File dir = new File(folder);
        dir.mkdirs();
        File file = new File(dir, fileName);
        ResponseBody body = response.body();
        Progress progress = new Progress();
        progress.folder = folder;
        progress.fileName = fileName;
        progress.filePath = file.getPath();
        progress.totalSize = body.contentLength();
        progress.status = Progress.LOADING;
        long last = 0;
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                progress.add(n);
                long now = System.currentTimeMillis();
                if (now - last >= 100 && progress.currentSize != progress.totalSize) {
                    last = now;
                    final Progress p = progress.snapshot();
                    OkGo.runOnUi(() -> downloadProgress(p));
                }
            }
        }
        // the last report, and the only one whose currentSize equals totalSize
        progress.totalSize = progress.currentSize;
        progress.fraction = 1;
        progress.status = Progress.FINISH;
        final Progress p = progress.snapshot();
        OkGo.runOnUi(() -> downloadProgress(p));
        return file;
    }
}
