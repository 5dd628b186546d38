/*
 * Carries the arguments for starting a recording: reference texts, keyWords and unKeyWords lists,
 * an output path, a total score of 100 by default, a multi-answer flag and a record type string
 * that defaults to "sentence".
 */
package com.syvinix.engine;

import java.util.ArrayList;
import java.util.List;

public class StartRecordBean {
    /**
     * The lists start empty, but their setters accept any value, including null, so a reader
     * cannot assume they are non-null after a set.
     */
    public List<String> text = new ArrayList<>();
    public List<String> keyWords = new ArrayList<>();
    public List<String> unKeyWords = new ArrayList<>();
    public String path;
    public int allScore =100;
    public boolean isMutiAnswer = false;
    public String recordType = "sentence";
    public String getRecordType() {
        return recordType;
    }

    public void setRecordType(String recordType) {
        this.recordType = recordType;
    }


    public boolean isMutiAnswer() {
        return isMutiAnswer;
    }

    public void setMutiAnswer(boolean mutiAnswer) {
        isMutiAnswer = mutiAnswer;
    }

    public int getAllScore() {
        return allScore;
    }

    public void setAllScore(int allScore) {
        this.allScore = allScore;
    }


    public List<String> getText() {
        return text;
    }

    public void setText(List<String> text) {
        this.text = text;
    }

    public List<String> getKeyWords() {
        return keyWords;
    }

    public void setKeyWords(List<String> keyWords) {
        this.keyWords = keyWords;
    }

    public List<String> getUnKeyWords() {
        return unKeyWords;
    }

    public void setUnKeyWords(List<String> unKeyWords) {
        this.unKeyWords = unKeyWords;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
