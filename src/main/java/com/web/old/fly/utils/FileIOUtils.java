/*
 * Reads and writes whole files as UTF-8 through java.nio.file.Files. IOException is caught,
 * printed, and turned into a null or false return.
 */
package com.web.old.fly.utils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * 文件读写工具; 失败时返回 null 或 false
 */
public class FileIOUtils {

    private FileIOUtils() {
    }

    public static String readFile2String(String filePath) {
        byte[] bytes = readFile2BytesByStream(new File(filePath));
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    public static byte[] readFile2BytesByStream(File file) {
        try {
            // Loads the entire file into memory as a single array.
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static boolean writeFileFromString(String filePath, String content) {
        File file = new File(filePath);
        File parent = file.getParentFile();
        // Missing parent folders are created first, and the method returns false if that fails.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try {
            // Creates the file, or truncates and overwrites an existing one.
            Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
