package com.syvinix.webplugins.config;

/**
 * js发送给客户端的事件集合
 */
public class LocalJsConfig {
    /**
     * The JSON form inserts the second argument raw, so it must already be valid JavaScript such
     * as an object literal. The STR form wraps it in single quotes, so a value containing a quote
     * or a backslash breaks the script.
     */
    public static final String JS_EVENT_JSON_FORMAT = "javascript:bridgeClass.toJsEvent('%s',%s);";
    public static final String JS_EVENT_STR_FORMAT = "javascript:bridgeClass.toJsEvent('%s','%s');";
    public static final String JS_EVENT_FORMAT_ONE = "javascript:bridgeClass.toJsEvent('%s');";
    /**
     * The %s is the name of the JavaScript interface object on window; the page body's innerHTML
     * is passed to its showSource method.
     */
    public static final String JS_EVENT_SOURCE = "javascript:window.%s.showSource(document.getElementsByTagName('body')[0].innerHTML);";


    /**
     *
     *  JBridge.proxy 发送ajax请求
     *  @param1 json类型{method(请求方法：GET,POST,PUT,DELETE),uri(接口地址),reqData(请求参数),
     *                   callBack(回调),proxyType(环境),isAjax(是否为Ajax请求),cmp(组件)}
     *  @param2 返回事件名前缀
     */
    public static final String JS_EVENT_NET_PROXY = "netProxy";
    /**
     * Request and response names sent between JS and the client; the names must match the strings
     * the page uses exactly, including their spelling and case.
     */
    public static final String JS_EVENT_PROXY = "proxy";

    /**
     * JBridge.queryLocation：查询号码归属地
     *
     * @param1 json类型原始数据{callBack(回调事件), phone(联系人电话)}
     * @param2 返回事件名前缀
     */
    public static final String JS_EVENT_SEARCH_PHONE_LOCATION = "queryLocation";

    /**
     * 通知客户端刷新页面，在js页面返回是填入，可以收到通知刷新页面
     *
     * @param1 返回事件名前缀
     */
    public static final String JS_EVENT_NOTIFY_REFRESH = "gobackCB";
    /**
     * JBridge.goBack:  关闭当前的界面
     *
     * @param1 返回事件名前缀
     */
    public static final String JS_EVENT_GO_BACK = "goback";
    /**
     * 播放本地音频
     *
     * @param1 json类型原始数据{callBack(回调事件),audioSrc(本地路径)}
     * @param2 返回事件名前缀
     */
    public static final String JS_EVENT_PLAY_AUDIO = "playAudio";

    /**
     * JBridge.setLocalCache: 存储KV数据
     *
     * @param1 json类型原始数据{key(键),value(值),callBack(回调事件)}
     * @param2 返回事件名前缀
     */
    public static final String JS_EVENT_SET_CACHE = "setLocalCache";
    /**
     * JBridge.getLocalCache
     *
     * @param1 json类型原始数据{key(键),callBack(回调事件)}
     * @param2 返回事件名前缀
     */
    public static final String JS_EVENT_GET_CACHE = "getLocalCache";

    /**
     * JBridge.playStatus: 获取音频的状态
     *
     * @param1 返回事件名前缀
     */
    public static final String JS_EVENT_PLAY_STATUS = "playStatus";

    /**
     * JBridge.openView: 打开新的Webview
     *
     * @param1 json类型原始数据{url(链接地址),data(传递的参数),callBack(回调事件),isPortrait(是否为竖屏)}
     * @param2 返回事件名前缀
     */
    public static final String JS_EVENT_OPENVIEW = "openView";

    /**
     * JBridge.addressBook: 打开系统通信录
     *
     * @param1 返回事件名前缀
     */
    public static final String JS_EVENT_OPEN_ADDRESS_BOOK = "addressBook";

    /**
     * 下载本地音频
     *
     * @param1 json类型原始数据{oriAudioSrc:[] 音频地址数组,callBack(回调事件)}
     * @param2 返回事件名前缀
     */
    public static final String JS_EVENT_FETCH_LOCAL_AUDIO = "fetchLocalAudioSrc";

    /**
     * 清除非持久cache，不清除持久cache
     *
     * @param1 返回事件名前缀
     */
    public static final String JS_EVENT_CLEAR_CACHE = "clearLocalCache";

    /**
     * JBridge.setNaviBar:设置头部roundRect.naviBarColor（rgba）
     *
     * @param1 json类型原始数据{position: 顶部(top) | 底部(butoom) ,color: 颜色，  callBack(回调事件)}
     * @param2 返回事件名前缀
     */
    public static final String JS_EVENT_SET_NAVI_BAR = "setNaviBar";


    /**
     * JBridge.getSysInfo
     *
     * @param1 json类型原始数据{request(['platform','osVerison','network','agent','token','device','IMEI','uid','ram','cpu','screenWidth','screenHeight','volume']) , callBack(回调事件)}
     * @param2 返回事件名前缀
     */
    public static final String JS_EVENT_GETSYSINFO = "getSysInfo";

    /**
     * 加载页面失败
     */
    public static final String JS_HTML_LOAD_FAILED = "html_failure";


    /**
     * 原始的非法事件
     */
    public static final String JS_EVENT_ILLEGAL_EVENT = "errorLog";

    /**
     * 登录过期事件
     */
    public static final String JS_EVENT_LOGIN_EXPIRE = "ek_login_failed";

}
