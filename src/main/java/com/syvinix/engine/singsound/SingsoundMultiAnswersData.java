/*
 * Holds the settings for a question with several possible answers. The constructors turn the
 * answer strings into Answer wrappers and join them into one paragraph string. They fill key
 * answers, falling back to all answers, plus optional unkey answers. Rank, precision, audio
 * attachment and the "https" scheme are fixed values. Fields are only set in the constructors and
 * have no accessors.
 */
package com.syvinix.engine.singsound;

import java.util.ArrayList;
import java.util.List;

public class SingsoundMultiAnswersData {
    /**
     * Wraps one answer text; it is an inner class, so each instance is tied to an enclosing data
     * object.
     */
    public class Answer{
        private String text;
        public Answer(String t){
            this.text = t;
        }
    }

    private String coreType;
    private List<Answer> lm;
    private String para;
    private List<Answer> key;
    private List<Answer> unkey;
    private int rank;
    private float precision;
    private String quest_ans;
    private int attachAudioUrl;
    private String audioUrlScheme = "http";
    private int typeThres;
    private float rateScale;

    /**
     * lm must not be null, since its size is read. A rateScale of exactly 0 becomes 1.0, and the
     * "https" scheme overrides the field's "http" initial value. unkey stays null with this
     * constructor.
     */
    public SingsoundMultiAnswersData(String coreType, List<String> lm, List<String> keys, int typeThres, float rateScale) {
        this.coreType = coreType;
        this.rank = 100;
        this.precision = 1.0f;
        this.quest_ans = "";
        this.attachAudioUrl = 1;
        this.typeThres = typeThres;

        this.rateScale = rateScale;
        if(rateScale == 0.0f){
            this.rateScale = 1.0f;
        }

        this.audioUrlScheme = "https";

        this.lm = new ArrayList<Answer>(lm.size());

        // Each answer is followed by ". ", so ["a", "b"] gives para "a. b. ".
        String paraStr = "";
        for(String l : lm){
            paraStr += l;
            paraStr += ". ";
            this.lm.add(new Answer(l));
        }
        this.para = paraStr;

        // With null or empty keys, key holds the same Answer objects as lm.
        if(keys != null && keys.size() > 0){
            this.key = new ArrayList<Answer>(keys.size());
            for(String l : keys){
                this.key.add(new Answer(l));
            }
        }else {
            this.key = new ArrayList<Answer>(lm.size());
            this.key.addAll(this.lm);
        }
    }

    /**
     * Same setup as the first constructor, plus unkeys. Null and empty strings are skipped, and
     * unkey stays null when Unkeys is null or empty.
     */
    public SingsoundMultiAnswersData(String coreType, List<String> lm, List<String> keys, List<String> Unkeys, int typeThres, float rateScale) {
        this.coreType = coreType;
        this.rank = 100;
        this.precision = 1.0f;
        this.quest_ans = "";
        this.attachAudioUrl = 1;
        this.typeThres = typeThres;

        this.rateScale = rateScale;
        if(rateScale == 0.0f){
            this.rateScale = 1.0f;
        }

        this.audioUrlScheme = "https";

        this.lm = new ArrayList<Answer>(lm.size());

        String paraStr = "";
        for(String l : lm){
            paraStr += l;
            paraStr += ". ";
            this.lm.add(new Answer(l));
        }
        this.para = paraStr;

        if(keys != null && keys.size() > 0){
            this.key = new ArrayList<Answer>(keys.size());
            for(String l : keys){
                this.key.add(new Answer(l));
            }
        }else {
            this.key = new ArrayList<Answer>(lm.size());
            this.key.addAll(this.lm);
        }

        if(Unkeys != null && Unkeys.size() > 0){
            this.unkey = new ArrayList<Answer>(Unkeys.size());
            for(String l : Unkeys){
                if(l != null && l.isEmpty() == false && l.equals("") == false) {
                    this.unkey.add(new Answer(l));
                }
            }
        }
    }
}
