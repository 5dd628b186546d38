/*
 * Hashes a file's contents with commons-codec DigestUtils.md5Hex, streaming the file instead of
 * loading it whole. Try-with-resources closes the stream even when reading fails.
 */
package com.web.old.fly.utils;

import org.apache.commons.codec.digest.DigestUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * MD5 工具
 */
public class MD5Util {

    private MD5Util() {
    }

    /**
     * 文件的 MD5, 32 位小写十六进制; 读取失败返回 null
     */
    public static String getFileMD5(File file) {
        try (InputStream in = new FileInputStream(file)) {
            return DigestUtils.md5Hex(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
