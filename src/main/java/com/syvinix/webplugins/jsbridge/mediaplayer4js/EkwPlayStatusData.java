/*
 * Holds a playback status snapshot of source, playing flag and duration. The inner
 * EkwPlayStatusReq pairs a source with a callback name.
 */
package com.syvinix.webplugins.jsbridge.mediaplayer4js;

public class EkwPlayStatusData {
    private String src;
    private boolean isPlaying;
    private int duration;
    public EkwPlayStatusData(String src,boolean isPlaying,int duration){
        this.src = src;
        this.isPlaying = isPlaying;
        this.duration = duration;
    }

    /**
     * This class is not static, so an EkwPlayStatusReq can only be created through an existing
     * EkwPlayStatusData instance.
     */
    public class EkwPlayStatusReq{
        public String src;
        public String callBack;
    }
}
