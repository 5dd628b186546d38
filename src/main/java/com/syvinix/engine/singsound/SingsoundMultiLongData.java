/*
 * Holds settings for a long-answer question: the accepted answers wrapped as Answer objects, plus
 * fixed rank 100, precision 1.0, audio attachment on and the "https" scheme. The fields are
 * written only by the constructor.
 */
package com.syvinix.engine.singsound;

import java.util.ArrayList;
import java.util.List;

public class SingsoundMultiLongData {
    public class Answer{
        private String text;
        public Answer(String t){
            this.text = t;
        }
    }
    private String coreType;
    private int rank;
    private float precision;
    private List<Answer> lm;
    private int attachAudioUrl;
    private String audioUrlScheme = "http";
    private int typeThres;
    private float rateScale;
    /**
     * lm must not be null; a rateScale of exactly 0 becomes 1.0.
     */
    public SingsoundMultiLongData(String coreType, List<String> lm, int typeThres, float rateScale) {
        this.coreType = coreType;
        this.rank = 100;
        this.precision = 1.0f;
        this.attachAudioUrl = 1;

        this.audioUrlScheme = "https";
        this.typeThres = typeThres;
        this.rateScale = rateScale;
        if(rateScale == 0.0f){
            this.rateScale = 1.0f;
        }

        this.lm = new ArrayList<Answer>(lm.size());
        for(String l : lm){
            this.lm.add(new Answer(l));
        }
    }
}
