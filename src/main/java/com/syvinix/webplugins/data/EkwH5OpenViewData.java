package com.syvinix.webplugins.data;

import java.util.Map;

/**
 * 打开新界面的数据
 */
public class EkwH5OpenViewData {
    /**
     * 链接地址
     */
    public String url;

    /**
     * 传递的参数
     */
    public Map<String, String> data;

    /**
     * 放入Intent的参数
     */
    public Map<String, String> intentData;

    /**
     * 头部颜色
     */
    public EkwColorData naviBarColor;

    /**
     * 回调事件
     */
    public String callBack;

    /**
     * 是否为竖屏
     */
    public boolean isPortrait;

    /**
     * 是否使用本地标题栏
     */
    public boolean localTitleBar;

    /**
     * 标题
     */
    public String title;

    /**
     * 导航栏高度
     */
    public int titleBarHeight;

    /**
     * 是否从页面返回时刷新
     */
    public boolean needRefresh;

    /**
     * 刷新回调事件
     */
    public String refreshCallBack;

    /**
     * 是否留存
     */
    public boolean retain = true;

    /**
     * 是否为全屏
     */
    public boolean fullScreen;

    /**
     * 设置页面弹出的动画 none,下弹，
     */
    public String anim = "none";
}
