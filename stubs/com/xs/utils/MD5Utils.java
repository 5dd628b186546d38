// Stand-in for the Singsound SDK's MD5 helper; hands the hashing to commons-codec.
package com.xs.utils;

import org.apache.commons.codec.digest.DigestUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class MD5Utils {
    public static String getFileMD5(File file) throws FileNotFoundException {
        try (InputStream in = new FileInputStream(file)) {
            return DigestUtils.md5Hex(in);
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            return "";
        }
    }

    /** Null for a null or unreadable stream; the stream is closed. */
    public static String getMD5ByInputStream(InputStream in) {
        if (in == null) {
            return null;
        }
        try (InputStream stream = in) {
            return DigestUtils.md5Hex(stream);
        } catch (IOException e) {
            return null;
        }
    }

    public static String getStrMD5(String text) {
        return DigestUtils.md5Hex(text);
    }
}
