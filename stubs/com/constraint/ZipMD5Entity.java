// Stand-in for the Singsound SDK's record of the offline resources' MD5s, kept as JSON in SharedPreferences.
package com.constraint;

import android.content.SharedPreferences;

import com.xs.ZipMD5Manager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ZipMD5Entity {
    private static final String ZIP_MD5 = "zip_md5";
    private static final String FILES = "files";

    public boolean exists;
    public String zipMd5;

    /** record: the stored JSON, empty when nothing was saved yet. */
    public ZipMD5Entity(String record) {
        JSONObject json = parse(record);
        exists = json != null;
        zipMd5 = json == null ? null : json.optString(ZIP_MD5, null);
    }

    private static JSONObject parse(String record) {
        if (record == null || record.isEmpty()) {
            return null;
        }
        try {
            return new JSONObject(record);
        } catch (JSONException e) {
            return null;
        }
    }

    /** Every file under dir, as absolute paths; the kind of resource does not narrow it. */
    public static List<String> listFiles(File dir, OffLineSourceEnum type) {
        List<String> out = new ArrayList<>();
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    out.addAll(listFiles(child, type));
                } else {
                    out.add(child.getAbsolutePath());
                }
            }
        }
        return out;
    }

    public int getFileCount(String record) {
        JSONObject json = parse(record);
        JSONObject files = json == null ? null : json.optJSONObject(FILES);
        return files == null ? 0 : files.length();
    }

    /** "" when the file has no stored MD5. */
    public String getFileMd5(String record, String fileName) {
        JSONObject json = parse(record);
        JSONObject files = json == null ? null : json.optJSONObject(FILES);
        return files == null ? "" : files.optString(fileName);
    }

    /** Adds the file to json (one object per extraction) and stores the whole record. */
    public void saveFileMd5(JSONObject json, SharedPreferences sp, String fileName, String fileMd5, String zipMd5) {
        try {
            JSONObject files = json.optJSONObject(FILES);
            if (files == null) {
                files = new JSONObject();
                json.put(FILES, files);
            }
            files.put(fileName, fileMd5);
            json.put(ZIP_MD5, zipMd5);
        } catch (JSONException e) {
            return;
        }
        sp.edit().putString(ZipMD5Manager.SP_SSOUND_SDK, json.toString()).apply();
        this.exists = true;
        this.zipMd5 = zipMd5;
    }
}
