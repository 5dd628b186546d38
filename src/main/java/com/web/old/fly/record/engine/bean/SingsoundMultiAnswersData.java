/*
 * Holds one scoring request built from a list of accepted answers. The constructor fixes rank at
 * 100 and precision at 1, adds each answer as a text entry to both lm and key, and joins the
 * answers into para. Only rank is public.
 */
package com.web.old.fly.record.engine.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 支持答案数组，多个reference进行匹配
 **/
public class SingsoundMultiAnswersData {
    private String coreType;
    private String para;
    public int rank;
    private float precision;
    // [{"text":"it"},{"text":"apple"}]
    private List<Answer> lm;
    private List<Answer> key;

    private String quest_ans = "";
    private int attachAudioUrl = 1;
    private String audioUrlScheme = "https";

    public SingsoundMultiAnswersData(String coreType, List<String> answerList) {
        this.coreType = coreType;
        this.rank = 100;
        this.precision = 1;
        // para is built by appending each answer and then ". ", so ["it","apple"] gives "it.
        // apple. " with a trailing space. An empty list leaves para empty and both lists empty.
        String result = "";
        this.quest_ans = quest_ans;
        this.attachAudioUrl = 1;
        this.audioUrlScheme = "https";
        lm = new ArrayList<>(answerList.size());
        key = new ArrayList<>(answerList.size());
        for (String answer : answerList) {
            result += answer;
            result += ". ";
            lm.add(new Answer(answer));
            key.add(new Answer(answer));
        }
        this.para = result;
    }

    public class Answer {
        private String text;

        public Answer(String text) {
            this.text = text;
        }
    }

}
