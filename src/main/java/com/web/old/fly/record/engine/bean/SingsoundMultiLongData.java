/*
 * Holds a scoring request whose lm list has one text entry per accepted answer, in list order. The
 * constructor fixes rank at 100 and precision at 1, and sets the scheme to "https", which replaces
 * the "http" field initializer.
 */
package com.web.old.fly.record.engine.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 支持长句多答案数组
 **/
public class SingsoundMultiLongData {
    private String coreType;
    public int rank;
    private float precision;
    // [{"text":"it"},{"text":"apple"}]
    private List<Answer> lm;

    private int attachAudioUrl = 1;
    private String audioUrlScheme = "http";

    public SingsoundMultiLongData(String coreType, List<String> answerList) {
        this.coreType = coreType;
        this.rank = 100;
        this.precision = 1;
        this.attachAudioUrl = 1;
        this.audioUrlScheme = "https";
        lm = new ArrayList<>(answerList.size());
        for (String answer : answerList) {
            lm.add(new Answer(answer));
        }
    }

    /**
     * Answer is an inner class, so each instance also keeps a reference to the object that created
     * it.
     */
    public class Answer {
        private String text;

        public Answer(String text) {
            this.text = text;
        }
    }

}
