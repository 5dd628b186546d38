/*
 * Carries media playback data for the JS bridge. EkwPlaybackData reports one of the status
 * constants with the current source, timing and error text. EkwPlayData holds a play request
 * together with its default options.
 */
package com.syvinix.webplugins.jsbridge.mediaplayer4js;

import java.io.Serializable;

public class EkwPlaybackData {
    public static final String STATUS_ENDED = "ended";
    public static final String STATUS_PAUSED = "paused";
    public static final String STATUS_PLAYING = "playing";
    public static final String STATUS_ERR = "error";

    public String status;
    public String currentSrc;
    public long duration;
    public long progress;
    public String errMsg;

    public EkwPlaybackData(String status,String src) {
        // Delegates with a blank error message, so this constructor never leaves errMsg null.
        this(status, src, "");
    }

    public EkwPlaybackData(String status, String src, String errMsg) {
        this.status = status;
        this.currentSrc = src;
        this.errMsg = errMsg;
    }

    /**
     * Static and Serializable, so it needs no outer instance and can be written with standard Java
     * serialization.
     */
    public static class EkwPlayData implements Serializable {
        public String run = "pause";//播放状态
        public String src;//音频地址
        public boolean newPlayer = true;//是否创建新播放实例
        public boolean pauseOthers = true;//当前播放实例暂停其他播放实例
        public long seekTime = -1;//播放位置
        public boolean needDetails = false;//是否需要播放回调信息
        public boolean loop = false;//是否循环播放
        public String callBack;
        public boolean playLocalFile = false;
    }
}
