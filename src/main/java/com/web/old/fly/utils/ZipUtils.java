/*
 * Extracts or builds zip archives with zip4j on an executor the caller supplies, so both methods
 * return at once and the work runs on a pool thread. unzipFile reports progress through
 * UnzipListener, while zipFile reports nothing and only logs failures. Neither method returns the
 * submitted Future, so callers cannot wait on it.
 */
package com.web.old.fly.utils;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import java.io.File;
import java.util.concurrent.ExecutorService;

/**
 * 压缩与解压 (带密码的压缩包交给 zip4j), 在传入的线程池中执行
 */
public class ZipUtils {

    private static final String TAG = "ZipUtils";

    private ZipUtils() {
    }

    /**
     * Call order per job: unzipStart, then unzipPing once per extracted entry, then either
     * unzipFinish or unzipError, never both. All of them run on the executor's thread.
     */
    public interface UnzipListener {
        void unzipStart();

        /** 每解压出一项调用一次 */
        void unzipPing();

        void unzipFinish();

        void unzipError(String msg);
    }

    /**
     * @param zipDir  压缩包所在目录
     * @param zipName 压缩包文件名
     * @param desDir  解压目标目录
     * @param key     解压密码, 为空表示无密码
     */
    public static void unzipFile(final String zipDir, final String zipName, final String desDir, final String key,
                                 final UnzipListener listener, ExecutorService executors) {
        executors.submit(() -> {
            if (listener != null) {
                listener.unzipStart();
            }
            try (ZipFile zip = new ZipFile(new File(zipDir, zipName))) {
                // A null or empty key sets no password.
                if (!CEmptyUtils.isEmpty(key)) {
                    zip.setPassword(key.toCharArray());
                }
                for (FileHeader header : zip.getFileHeaders()) {
                    zip.extractFile(header, desDir);
                    if (listener != null) {
                        listener.unzipPing();
                    }
                }
            } catch (Exception e) {
                // Any failure, including one mid-loop, ends the job. With three entries and a
                // failure on the third, the listener sees start, ping, ping, error. Entries
                // already extracted stay in desDir.
                CLogger.e(TAG, "解压失败=====>" + e.getMessage());
                if (listener != null) {
                    // String.valueOf turns a null exception message into the text "null".
                    listener.unzipError(String.valueOf(e.getMessage()));
                }
                return;
            }
            if (listener != null) {
                listener.unzipFinish();
            }
        });
    }

    /**
     * @param sourcePath 源文件或文件夹
     * @param zipPath    压缩包路径 (包含名称)
     */
    public static void zipFile(final String sourcePath, final String zipPath, ExecutorService executors) {
        executors.submit(() -> {
            File source = new File(sourcePath);
            try (ZipFile zip = new ZipFile(zipPath)) {
                // A directory is added as a folder, anything else as a single file entry.
                if (source.isDirectory()) {
                    zip.addFolder(source);
                } else {
                    zip.addFile(source);
                }
            } catch (Exception e) {
                CLogger.e(TAG, "压缩失败=====>" + e.getMessage());
            }
        });
    }
}
