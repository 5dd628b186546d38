/*
 * Writes a whole string to a file and reports only success or failure.
 */
package com.syvinix.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class FileUtils {
    /**
     * Writes content to path as UTF-8, replacing the file and making its folder; false on failure.
     */
    public static boolean writeFile(String path, String content) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            // If the folder cannot be made, opening the stream below throws and the method returns
            // false.
            parent.mkdirs();
        }
        // The file is opened without append, so existing content is replaced; the stream is closed
        // on every path.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
