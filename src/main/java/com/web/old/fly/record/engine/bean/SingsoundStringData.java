/*
 * Holds a scoring request for one reference text. The constructor fixes rank at 100, symbol and
 * attachAudioUrl at 1 and the scheme at "https", and stores the caller's threshold in typeThres.
 */
package com.web.old.fly.record.engine.bean;

public class SingsoundStringData {
    private String coreType;
    private String refText;
    public int rank;
    private int symbol;
    private int typeThres;

    private int attachAudioUrl;
    private String audioUrlScheme;

    public SingsoundStringData(String coreType, String refText, int thresh) {
        this.coreType = coreType;
        this.refText = refText;
        this.rank = 100;
        this.attachAudioUrl = 1;
        this.symbol = 1;
        this.typeThres = thresh;
        this.audioUrlScheme = "https";
    }
}
