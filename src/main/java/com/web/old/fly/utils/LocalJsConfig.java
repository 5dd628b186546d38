/*
 * Holds only string constants for event names and a few option values. With no logic here, what
 * matters is each stored value, not the constant's name. Each is a compile-time constant, so
 * classes that use one embed its value when they are compiled. Changing a value therefore means
 * recompiling those classes.
 */
package com.web.old.fly.utils;

public class LocalJsConfig {


    /**
     * js跳转页面
     */
    public final static String JS_EVENT_OPENVIEW = "openView";

    public final static String JS_EVENT_PROXY = "netproxy";

    /**
     * The value is "privaryJump", spelled differently from the constant name; code sees only the
     * value.
     */
    public final static String JS_EVENT_PRIAVACY_JUMP = "privaryJump";

    /**
     * js 请求缓存文件
     **/
    public final static String JS_EVENT_LOCAL_FILE = "getLocalFile";
    /**
     * js 设置app缓存数据
     */
    public final static String JS_EVENT_SET_CACHE = "setLocalCache";

    /**
     * js 获取app缓存数据
     */
    public final static String JS_EVENT_GET_CACHE = "getLocalCache";

    public final static String JS_EVENT_H5_GET_PUSH = "getLocalPush";
    /**
     * js退出登录
     */
    public final static String JS_EVENT_LOGIN_OUT = "logout";

    /**
     * js检查权限（目前有拍照获取文件，打开提示用户开启通知提醒，录制音频）
     */
    public static final String JS_EVENT_PERMISSION_REQUEST = "requestPermission";

    /**
     * "camera", "push" and "record" are short option values, not event names. Per the comment
     * above, requestPermission covers these three cases.
     */
    public static final String JS_EVENT_CAMERA_PERMISSION = "camera";
    public static final String JS_EVENT_NOTIFICATION_PERMISSION = "push";

    public static final String JS_EVENT_RECORD_PERMISSION = "record";

    public static final String JS_EVENT_START_RECORD = "startRecord";

    public static final String JS_EVENT_END_RECORD = "endRecord";

    public static final String JS_EVENT_CANCEL_RECORD = "cancelRecord";

    /**
     * The two "ek_" values are snake case, unlike the camelCase event values around them.
     */
    public static final String JS_EVENT_LOGIN_EXPIRE = "ek_login_failed";

    public static final String JS_EVENT_PRIAVACY_WITHDRAW = "ek_privacy_back";

    public static final String JS_EVENT_START_TRACK = "startTrack";

    public static final String JS_EVENT_END_TRACK = "endTrack";

    public final static String JS_EVENT_GLOBAL_PLAY_AUDIO = "playGlobalAudio";

    public final static String JS_EVENT_PLAY_AUDIO = "playAudio";

    public final static String JS_EVENT_GLOBAL_STOP_AUDIO = "stopGlobalAudio";
    public final static String JS_EVENT_GLOBAL_SET_LOOP = "changeGlobalAudioLoop";
    public final static String JS_EVENT_SET_NAVI_BAR = "setNaviBar";
    public final static String JS_EVENT_TRACK = "track";
    public final static String JS_EVENT_STATISTICAL_EVENT = "statisticalEvent";
    public final static String JS_EVENT_REMOVE_HISTORY = "removeHistory";
    public final static String JS_EVENT_GO_BACK = "goback";
    public final static String JS_EVENT_LOAD_EXAM_DATA = "loadExamData";
    /**
     * Despite the constant's name, the value is "needNativeToSubmit".
     */
    public final static String JS_EVENT_JUDGE_SCORE_AGAIN = "needNativeToSubmit";
    public final static String JS_EVENT_LOCAL_REFRESH = "localRefresh";
    public final static String JS_EVENT_LOAD_QUES_DATA = "loadQuesData";
    /**
     * These two use a JS_HTML_ prefix instead of JS_EVENT_, and snake case values.
     */
    public final static String JS_HTML_LOGIN_FAILED = "login_failure";
    public final static String JS_HTML_LOAD_FAILED = "html_failure";
    public final static String JS_EVENT_CLEAN_NATIVE_CACHE = "cleanNativeCache";
    /**
     * 跳转拍照
     */
    public final static String JS_EVENT_EXERCISE_CAMERA = "startToClip";
    /**
     * 生成结果图
     */
    public final static String JS_EVENT_EXERCISE_SHOW_RESULT = "showClipResult";
    /**
     * 显示遮罩图
     */
    public final static String JS_EVENT_EXERCISE_INTRODUCE = "showClipIntroduce";
    /**
     * 关闭遮罩图
     */
    public final static String JS_EVENT_EXIT_INTRODUCE = "cancelClipIntroduce";
    /**
     * Matches showClipResult by name; its value is "cancelClipResult".
     */
    public final static String JS_EVENT_EXERCISE_CANCEL = "cancelClipResult";
}
