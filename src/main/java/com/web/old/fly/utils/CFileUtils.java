/*
 * File helpers that find, measure or clear a SharedPreferences file by name, delete single files
 * or whole directory trees, and rename a file. They also derive file names, suffixes and save
 * paths from URLs. getSavedPath and isFileListsExist both build local names with
 * getFileNameFromUrl, so a given URL maps to the same file name in each.
 */
package com.web.old.fly.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.syvinix.utils.ContextUtils;

import java.io.File;
import java.util.List;

/**
 * 功能 1.删除文件或者文件夹<br>
 * 2.重名名文件
 */
public class CFileUtils {
    /**
     * The longest name getFileNameFromUrl returns. Longer names keep only their last 64
     * characters.
     */
    private static final int MAX_FILE_NAME = 64;

    private CFileUtils() {
        throw new UnsupportedOperationException("CFileUtils cannot be initialized");
    }

    public static File getSpFile(String spName) {

        if (CEmptyUtils.isEmpty(spName)) {
            return null;
        }
        if (!spName.endsWith(".xml")) {
            spName = spName + ".xml";
        }
        // The path is assembled by hand as /data/data/<package>/shared_prefs/<name>.xml. The
        // method returns null for an empty name or a missing file.
        String path = "/data/data/" + ContextUtils.getContext().getPackageName() + File.separatorChar + "shared_prefs" + File.separatorChar + spName;
        File sp = new File(path);
        if (sp.exists()) {
            return sp;
        }
        return null;
    }

    public static long getSpFileLength(String spName) {
        if (CEmptyUtils.isEmpty(spName)) {
            return 0;
        }
        if (!spName.endsWith(".xml")) {
            spName = spName + ".xml";
        }
        String path = "/data/data/" + ContextUtils.getContext().getPackageName() + File.separatorChar + "shared_prefs" + File.separatorChar + spName;
        File sp = new File(path);
        if (sp.exists()) {
            return sp.length();
        }
        return 0;
    }

    public static void deleteSpFile(final String spName) {
        SharedPreferences preferences = ContextUtils.getContext().getSharedPreferences(spName, Context.MODE_PRIVATE);
        // Removes every key and commits the change synchronously. No file is deleted here.
        preferences.edit().clear().commit();
    }

    /**
     * 1.删除指定路径的文件或文件夹
     *
     * @param path 文件或文件夹路径
     */
    public static boolean deleteFile(String path) {
        if (CEmptyUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        if (file.isDirectory()) {
            if (!file.exists()) {
                return false;
            }
            File[] files = file.listFiles();
            // An empty directory, or one whose listing returns null, is deleted directly.
            if (files == null || files.length == 0) {
                return file.delete();
            }
            int length = files.length;
            for (int i = 0; i < length; ++i) {
                // Child results are ignored. If any child survives, the final delete of the still
                // non-empty directory returns false.
                deleteFile(files[i].getAbsolutePath());
            }
            return file.delete();
        } else {
            if (file.exists()) {
                return file.delete();
            }
            // A path that does not exist counts as already deleted and returns true.
            return true;
        }
    }

    /**
     * 2.重命名指定路径的文件名
     *
     * @param oldPathAndName 旧文件路径
     * @param newPathAndName 新文件路径
     */
    public static boolean rename(String oldPathAndName, String newPathAndName) {
        File oldfile = new File(oldPathAndName);
        File newFile = new File(newPathAndName);
        // Only an existing regular file is renamed. Directories and missing paths return false
        // without calling renameTo.
        if (oldfile.exists() && oldfile.isFile()) {
            return oldfile.renameTo(newFile);
        }
        return false;
    }

    /**
     * 清除目录下所有文件
     */
    public static void cleanFileAndDerectory(String path) {
        File dir = new File(path);
        recursionDeleteFile(dir);
    }

    private static void recursionDeleteFile(File file) {
        if (file.isFile()) {
            // Each file is first renamed to its path plus the current time in milliseconds, so
            // a.mp3 becomes a.mp3 followed by those digits, and then the renamed file is deleted.
            // Failures of either step are ignored.
            File f = new File(file.getAbsolutePath() + System.currentTimeMillis());
            file.renameTo(f);
            f.delete();
            return;
        }
        if (file.isDirectory()) {
            File[] childFile = file.listFiles();
            if (childFile == null || childFile.length == 0) {
                file.delete();
                return;
            }
            for (File f : childFile) {
                recursionDeleteFile(f);
            }
            file.delete();
        }
    }

    /**
     * 根据url 获取文件名称
     *
     * @param url
     * @return
     */
    public static String getFileNameFromUrl(String url) {
        if (!"".equals(url) && url != null) {
            int index = url.indexOf("?");
            if (index > 0) {
                url = url.substring(0, index);
            }
            int min = 3;
            String[] paths = url.split("/");
            String fileName = "";
            // A URL with no '/' is returned whole once the query is cut. split drops trailing
            // empty segments, so a URL ending in '/' uses the segment before it: a/b/ gives a_b.
            if (paths.length <= 1) {
                return url;
            }
            fileName = paths[paths.length - 1];
            if (fileName == null || fileName.length() <= min) {
                fileName = paths[paths.length - 2] + "_" + paths[paths.length - 1];
            }
            int length = fileName.length();
            if (length > MAX_FILE_NAME) {
                fileName = fileName.substring((length - MAX_FILE_NAME));
            }
            return fileName;
        }
        return "";
    }

    /**
     * 判断文件是否存在
     *
     * @param filePath 文件路径
     * @return boolean   是否存在
     */
    public static boolean isFileExists(String filePath) {
        if (filePath != null && !filePath.isEmpty()) {
            try {
                File f = new File(filePath);
                return f.exists();
            } catch (Exception e) {
                return false;
            }
        }

        return false;
    }

    /**
     * 根据url 获取文件后缀
     *
     * @param url
     * @return
     */
    public static String getFileSuffix(String url) {
        if (url != null && url.length() > 0) {
            int index1 = url.lastIndexOf('.');
            // Returns everything after the last '.', without stripping any query, so a.mp3?x=1
            // gives mp3?x=1. No dot, or a dot as the last character, gives an empty string.
            if (index1 > -1 && index1 < url.length() - 1) {
                return url.substring(index1 + 1);
            }
        }
        return "";
    }

    /**
     * 根据url 获取保存路径
     *
     * @param url
     * @return
     */
    public static String getSavedPath(String directories, String url) {
        if (CEmptyUtils.isEmpty(directories)) {
            throw new IllegalArgumentException("directories cannot be empty");
        }
        String fileName = getFileNameFromUrl(url);
        // directories is non-empty at this point, so charAt(length - 1) is in range. A '/' is
        // appended only when it is missing.
        char last = directories.charAt(directories.length() - 1);
        if (last != '/') {
            directories += "/";
        }
        return directories + fileName;
    }

    /**
     * 判断文件夹中对应的多个文件是否存在
     * true 表示全部存在
     *
     * @param dir
     * @param urls
     * @return
     */
    public static boolean isFileListsExist(String dir, List<String> urls) {
        CLogger.e("customizedLocalEvent", "==dir:" + dir + "\nurls:" + urls);
        if (CEmptyUtils.isEmpty(dir) || urls == null) {
            throw new NullPointerException("目录或者url地址为空");
        }
        for (String url : urls) {
            // dir is joined to the name with no separator, so it must end with '/'. An empty urls
            // list returns true, and the first missing file returns false.
            if (!isFileExists(dir + getFileNameFromUrl(url))) {
                return false;
            }
        }
        return true;
    }
}
