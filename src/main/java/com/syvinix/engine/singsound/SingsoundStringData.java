/*
 * Holds settings for scoring one reference text. It stores the caller's text, threshold and detail
 * flags, with fixed rank 100, symbol output on, audio attachment on and the "https" scheme.
 */
package com.syvinix.engine.singsound;

public class SingsoundStringData {
    private String coreType;
    private String refText;
    private int rank;
    private int attachAudioUrl;
    private String audioUrlScheme;
    private int symbol;
    private int typeThres;
    private float rateScale;
    private int outputPhones;
    private int phdet;
    private int syldet;
    /**
     * The "http" scheme set first is overwritten by "https" below; a rateScale of exactly 0
     * becomes 1.0.
     */
    public SingsoundStringData(String coreType, String refText, int typeThres, float rateScale, int outputPhones, int phdet, int syldet) {
        this.coreType = coreType;
        this.refText = refText;
        this.audioUrlScheme = "http";
        this.rank = 100;
        this.attachAudioUrl = 1;
        this.symbol = 1;
        this.typeThres = typeThres;
        this.rateScale = rateScale;
        if(rateScale == 0.0f){
            this.rateScale = 1.0f;
        }

        this.audioUrlScheme = "https";
        this.outputPhones = outputPhones;
        this.phdet = phdet;
        this.syldet = syldet;
    }
}
