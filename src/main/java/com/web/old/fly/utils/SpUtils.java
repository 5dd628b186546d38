/*
 * Static accessors over four SharedPreferences files: "loginInfo" holds account, password, school,
 * region and ID strings; "sp_user_data" holds the privacy flag; "sp_push_data" holds one pending
 * push message; "sp_local_judge" holds entries keyed by tag. Missing strings read as "" and a
 * missing flag reads as false. The loginInfo setters use synchronous commit and the others use
 * asynchronous apply. The push methods take their context from ContextUtils rather than from a
 * caller.
 */
package com.web.old.fly.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.syvinix.utils.ContextUtils;

/**
 * 存SharedPreferences的管理类
 */
public class SpUtils {

    /**
     * 清除本地的判断信息数据
     * @param tag 对应的key
     */
    public static void deleteLocalJudgeData(Context context, String tag) {
        // Removing an absent tag changes nothing; apply writes to disk asynchronously.
        SharedPreferences sp = getLocalJudgeData(context);
        sp.edit().remove(tag).apply();
    }

    /**
     * Returns "" when nothing was saved, so an empty saved value and an absent one look the same.
     */
    public static String getAccount(Context context) {
        return context.getSharedPreferences("loginInfo", Context.MODE_PRIVATE)
                      .getString("account", "");
    }

    public static String getCountyID(Context context) {
        return context.getSharedPreferences("loginInfo", Context.MODE_PRIVATE)
                      .getString("countyID", "");
    }

    /**
     * 获取本地判断数据的SP
     */
    public static SharedPreferences getLocalJudgeData(Context context) {
        return context.getSharedPreferences("sp_local_judge", Context.MODE_PRIVATE);
    }


    /**
     * False until setPrivacyStatus(true) has been called.
     */
    public static boolean getPrivacyStatus(Context context) {
        return getUserInfoSp(context).getBoolean("privacy_status", false);
    }

    /**
     * Read then optionally clear, e.g. with "hi" saved, getPushDataMsg(true) returns "hi" and a
     * later getPushDataMsg(false) returns "".
     */
    public static String getPushDataMsg(boolean clear) {
        String msg = getPushDataMsgSp().getString("push_msg_data","");
        if (clear) {
            savePushDataMsg("");
        }
        return msg;
    }

    private static SharedPreferences getPushDataMsgSp() {
        return ContextUtils.getContext().getSharedPreferences("sp_push_data", Context.MODE_PRIVATE);
    }

    public static String getPwd(Context context) {
        return context.getSharedPreferences("loginInfo", Context.MODE_PRIVATE)
                      .getString("pwd", "");
    }

    public static String getRegion(Context context) {
        return context.getSharedPreferences("loginInfo", Context.MODE_PRIVATE)
                      .getString("region", "");
    }

    /**
     * Returns the raw preferences; the keys are managed by callers.
     */
    public static SharedPreferences getResourceSp(Context context) {
        return context.getSharedPreferences("sp_resource_data", Context.MODE_PRIVATE);
    }

    public static String getSchool(Context context) {
        return context.getSharedPreferences("loginInfo", Context.MODE_PRIVATE)
                      .getString("school", "");
    }

    public static String getSchoolID(Context context) {
        return context.getSharedPreferences("loginInfo", Context.MODE_PRIVATE)
                      .getString("schoolID", "");
    }

    public static SharedPreferences getUserInfoSp(Context context) {
        return context.getSharedPreferences("sp_user_data", Context.MODE_PRIVATE);
    }

    /**
     * Needs no Context argument because getPushDataMsgSp supplies one.
     */
    public static void savePushDataMsg(String msg) {
        getPushDataMsgSp().edit().putString("push_msg_data",msg).apply();
    }

    /**
     * commit blocks until the write completes, and its boolean result is discarded.
     */
    public static void setAccount(Context context, String account) {
        context.getSharedPreferences("loginInfo", Context.MODE_PRIVATE)
               .edit()
               .putString("account", account)
               .commit();
    }

    public static void setCountyID(Context context, String countyID) {
        context.getSharedPreferences("loginInfo", Context.MODE_PRIVATE)
               .edit()
               .putString("countyID", countyID)
               .commit();
    }


    /**
     * apply updates the in-memory value at once and writes to disk later.
     */
    public static void setPrivacyStatus(Context context, boolean flag) {
        getUserInfoSp(context).edit().putBoolean("privacy_status", flag).apply();
    }
    /**
     * Stored as given, in the same private file as the account.
     */
    public static void setPwd(Context context, String pwd) {
        context.getSharedPreferences("loginInfo", Context.MODE_PRIVATE)
               .edit()
               .putString("pwd", pwd)
               .commit();
    }

    public static void setRegion(Context context, String region) {
        context.getSharedPreferences("loginInfo", Context.MODE_PRIVATE)
               .edit()
               .putString("region", region)
               .commit();
    }

    public static void setSchool(Context context, String school) {
        context.getSharedPreferences("loginInfo", Context.MODE_PRIVATE)
               .edit()
               .putString("school", school)
               .commit();
    }

    public static void setSchoolID(Context context, String schoolID) {
        context.getSharedPreferences("loginInfo", Context.MODE_PRIVATE)
               .edit()
               .putString("schoolID", schoolID)
               .commit();
    }





}
