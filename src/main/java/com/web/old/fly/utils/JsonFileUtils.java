/*
 * Saves objects to files as JSON text and reads them back. FileIOUtils does the file I/O and
 * CommonJsonBuilder does the conversion. Writing null deletes the file instead of writing it.
 * Reading content that comes back empty gives null.
 */
package com.web.old.fly.utils;

import android.text.TextUtils;

import com.syvinix.dataparser.json.CommonJsonBuilder;

import java.io.File;
import java.lang.reflect.Type;

public class JsonFileUtils {
    private JsonFileUtils() {
        throw new UnsupportedOperationException("JsonFileUtils cannot be initialized");
    }

    private static boolean isEmpty(String s) {
        // Blank strings and the literal text "null" also count as empty.
        return null == s || s.trim().length() == 0 || s.equals("null");
    }
    private static boolean deleteFile(String fileName) {
        if (isEmpty(fileName)) {
            return false;
        } else {
            File file = new File(fileName);
            // A file that is already absent counts as deleted.
            if (!file.exists()) {
                return true;
            } else {
                return file.delete();
            }
        }
    }
    public static <T> T readFile(String fileName, Class<T> clazz) {
        String json = FileIOUtils.readFile2String(fileName);
        if (TextUtils.isEmpty(json)) {
            return null;
        } else {
            return CommonJsonBuilder.fromJson(json, clazz);
        }
    }
    public static boolean writeFile(String fileName, Object obj) {
        if (obj == null) {
            return deleteFile(fileName);
        } else {
            // A String is written unchanged, not converted to JSON, so it must already hold the
            // JSON text.
            if (obj instanceof String) {
                String json = (String) obj;
                if (TextUtils.isEmpty(json)) {
                    return false;
                }
                return FileIOUtils.writeFileFromString(fileName, json);
            } else {
                String json = CommonJsonBuilder.toJson(obj);
                if (TextUtils.isEmpty(json)) {
                    return false;
                } else {
                    return FileIOUtils.writeFileFromString(fileName, json);
                }
            }
        }
    }
    /**
     * Takes a Type so generic targets, such as a List of some element type, keep their element
     * type; the Class overload cannot carry it.
     */
    public static <T> T readFile(String fileName, Type typeOf) {
        String json = FileIOUtils.readFile2String(fileName);
        if (TextUtils.isEmpty(json)) {
            return null;
        } else {
            return CommonJsonBuilder.fromJson(json, typeOf);
        }
    }
}
