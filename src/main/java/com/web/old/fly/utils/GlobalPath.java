/*
 * Builds the app's storage path strings under the external files directory and creates the working
 * folders. The public static paths are computed once, when the class loads, from InitHolder's
 * context. Later paths build on BASE_PATH and HTML_PATH, so their declaration order matters. A
 * single instance, created eagerly from ContextUtils' context, holds a root path and returns the
 * strings through getters. initFolders must run before other code writes into those folders.
 */
package com.web.old.fly.utils;

import com.syvinix.utils.ContextUtils;
import com.web.old.fly.InitHolder;

import java.io.File;

public class GlobalPath {

    // 全局路径管理
    public static String BASE_PATH = InitHolder
            .getInstance().getContext()
            .getExternalFilesDir(null)
            .toString();
    public static String BASE_CACHE_PATH = InitHolder
            .getInstance().getContext()
            .getExternalCacheDir().toString();       //caches目录  应用cache文件
    /**
     * Same directory as BASE_PATH, but with a trailing slash; BASE_PATH has none, which is why the
     * paths below add their own leading slash.
     */
    public static String PACKAGE_PATH = InitHolder
            .getInstance().getContext()
            .getExternalFilesDir(null)
            .toString() + "/package/";
    /**
     * Each derived path copied its value at class load, so reassigning BASE_PATH later does not
     * move these.
     */
    public static String SOUND_PATH = BASE_PATH + "/sound/";
    public static String DB_PATH = BASE_PATH + "/db/";
    public static String IMAGE_PATH = BASE_PATH + "/images/";
    public static String RECORD_PATH = BASE_PATH + "/record/";
    public static final String HTML_PATH = BASE_PATH + "/html/";
    public static final String HTML_DOWNLOAD = BASE_PATH + "/download/";
    public static final String EXAM_QUES_PATH = HTML_PATH + "quesData/";
    public static final String JUDGE_LOCAL_AGAIN = BASE_PATH + "/judgeAgain/";


    /**
     * initFolders does not create this folder, nor HTML_DOWNLOAD or EXAM_QUES_PATH; callers must
     * create them before use.
     */
    private static final String RECORD_TEMP_PATH = RECORD_PATH + "temp/";
    private static final String XWALKCORE_PATH = "app_xwalkcore";
    /**
     * These values and SP_PATH, WEBVIEW_PATH and XWALKCORE_PATH are bare names or fragments, not
     * joined to any root; callers must add the prefix.
     */
    private static final String ERROR_PATH = "/error/";
    private static final String WISDOM_PPT_PATH = "/ppt/";
    private String mRootPath;

    /**
     * Declared after the path fields, so those are already set when the constructor runs.
     */
    private static GlobalPath sInstance = new GlobalPath();
    private static final String SP_PATH = "/shared_prefs";
    private static final String WEBVIEW_PATH = "app_webview";

    public static GlobalPath getInstance() {
        return sInstance;
    }

    /**
     * Prefers the absolute external files directory; when that is null, falls back to the parent
     * of the external cache directory.
     */
    private GlobalPath() {
        File externalFilesDir = ContextUtils.getContext().getExternalFilesDir(null);
        if (externalFilesDir != null) {
            mRootPath = externalFilesDir.getAbsolutePath();
        } else {
            mRootPath = ContextUtils.getContext().getExternalCacheDir().getParent();
        }
    }

    public String getDbPath() {
        return (DB_PATH);
    }

    public String getImagePath() {
        return IMAGE_PATH;
    }

    public String getPackagePath() {
        return PACKAGE_PATH;
    }

    public String getRecordPath() {
        return RECORD_PATH;
    }

    public String getRecordTempPath() {
        return RECORD_TEMP_PATH;
    }

    public String getRootPath() {
        return mRootPath;
    }

    public String getSoundPath() {
        return SOUND_PATH;
    }

    /**
     * 创建app文件夹
     */
    public void initFolders() {
        // mkdirs also creates missing parent folders, so the order of these checks does not
        // matter; its result is not checked.
        try {
            File sound = new File(SOUND_PATH);
            File pack = new File(PACKAGE_PATH);
            File image = new File(IMAGE_PATH);
            File voice = new File(RECORD_PATH);
            File db = new File(DB_PATH);
            File html = new File(HTML_PATH);
            File judge = new File(JUDGE_LOCAL_AGAIN);

            if (!db.exists()) {
                db.mkdirs();
            }

            if (!sound.exists()) {
                sound.mkdirs();
            }


            if (!pack.exists()) {
                pack.mkdirs();
            }

            if (!image.exists()) {
                image.mkdirs();
            }

            if (!voice.exists()) {
                voice.mkdirs();
            }

            if (!html.exists()) {
                html.mkdirs();
            }

            if (!judge.exists()) {
                judge.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getErrorPath() {
        return ERROR_PATH;
    }

    public String getSpPath() {
        return SP_PATH;
    }

    public String getWebviewPath() {
        return WEBVIEW_PATH;
    }

    public String getWisdompptPath() {
        return WISDOM_PPT_PATH;
    }

    public String getXwalkcorePath() {
        return XWALKCORE_PATH;
    }

}
