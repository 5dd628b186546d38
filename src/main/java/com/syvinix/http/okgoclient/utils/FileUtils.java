/*
 * Helpers that derive a short file name from a URL, read a file suffix and check whether a path
 * exists on disk.
 */
package com.syvinix.http.okgoclient.utils;

import java.io.File;

/**
 * 功能描述：文件类 常用数据类处理
 */
public class FileUtils {

    private static final int MAX_FILE_NAME = 64; //64个字符长度

    public static String getFileNameFromUrl(String url) {

        // The "".equals check runs first but does not throw on null, so the null test after it
        // still catches null.
        if ("".equals(url) || url == null)
            return "";

        //直接是文件ID的形式 0f16cf8dc4d105329851f3926449af8a
        //含有参数的文件名 0f16cf8dc4d105329851f3926449af8a

        //含有参数的文件名 test.doc
        //不含参数的文件名 test.doc

        //含有参数的文件地址 index.php
        //不含参数的文件地址 vod/0f16cf8dc4d105329851f3926449af8a/test.doc

        int index = url.indexOf("?");
        // The index must be above 0, so a '?' at position 0 is kept as part of the name.
        if (index > 0) {//包含问号，去掉参数
            url = url.substring(0, index);
        }

        //对url进行分解

        String[] fileArr = url.split("/");
        int arrlen = fileArr.length;
        // Without any '/', the query-stripped URL itself is the name.
        if (arrlen <= 1)
            return url;

        //取出名字
        String realname = fileArr[arrlen - 1];

        //长度小于等于3时加上上一层的目录作为文件名称
        if (realname == null || realname.length() <= 3) {
            // Short last segments get their parent prepended: "vod/abc/doc" gives "abc_doc".
            realname = fileArr[arrlen - 2] + "_" + fileArr[arrlen - 1];
        }
        //文件名称的长度控制在64之内
        int len = realname.length();
        if (len > MAX_FILE_NAME) {//文件名称本来就很长
            // Keeps the last 64 characters, so any extension at the end survives the cut.
            realname = realname.substring(len - MAX_FILE_NAME);
        }

        return realname;
    }

    /**
     * 得到文件的后缀名
     */
    public static String getFileSuffix(String filePath) {
        String extend = "";
        try {
            if (filePath == null || filePath.length() <= 0)
                return "";

            int index = filePath.lastIndexOf('.');
            // A trailing dot gives "" ("file." has no suffix). The dot is searched over the whole
            // path, so "dir.v1/file" gives "v1/file".
            if (index > -1 && index < filePath.length() - 1)
                extend = filePath.substring(index + 1);
            return extend;
        } catch (Exception e) {

        }

        return extend;
    }

    public static boolean isFileExists(String filePath) {
        if (filePath == null || filePath.isEmpty()) {
            return false;
        }

        File file = null;

        // Any exception from creating or probing the File, such as a SecurityException, ends in
        // false.
        try {
            file = new File(filePath);
            if (file.exists()) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

}
