/*
 * Builds a Unisound request in one of two shapes. The String constructor sets DisplayText and adds
 * stress and tone Markers from the first sentence. The list constructor sets Language and Markers
 * to null and builds an enumerate Grammar, one entry per line.
 */
package com.syvinix.engine.unisound;

import com.syvinix.engine.RecordEngineImp;

import java.util.ArrayList;
import java.util.List;

public class UnisoundData {
    public int Version = 1;
    public String Grammar = "";
    public String GrammarWeight = "";
    public String Language = "en";
    public String DisplayText;
    public List<Object>Markers = new ArrayList<>();

    public UnisoundData(String setValuesArray, List<RecordEngineImp.StressToneSentence> sentences) {
        handleString(setValuesArray, sentences);
    }

    /**
     * A non-empty sentences list takes priority over array; with no sentences, array is iterated
     * without a null check and each entry is trimmed.
     */
    private void handleArray(List<String> array, List<RecordEngineImp.StressToneSentence> sentences) {
        StringBuilder grammar = new StringBuilder();
        grammar.append("#enumerate \n");
        if (sentences != null && sentences.size() > 0) {
            for (RecordEngineImp.StressToneSentence sen : sentences) {
                grammar.append(sen.sentence).append("\n");
            }
        } else {
            for (String valueString : array) {
                grammar.append(valueString.trim()).append("\n");
            }
        }
        Grammar = grammar.toString();
    }

    private void handleString(String setValues, List<RecordEngineImp.StressToneSentence> sentences) {
        if (sentences != null && sentences.size() > 0) {
            RecordEngineImp.StressToneSentence sen = sentences.get(0);
            DisplayText = sen.sentence;
            // Only points with z > 0 become markers, with x and y passed as start and length; tone
            // markers also carry z as their value.
            for (RecordEngineImp.XYZ p : sen.stressArray) {
                if (p.z > 0) Markers.add(new UnisoundStressMarker(p.x, p.y));
            }
            for (RecordEngineImp.XYZ p : sen.toneArray) {
                if (p.z > 0) Markers.add(new UnisoundToneMarker(p.x, p.y, p.z));
            }
        } else {
            // Without sentences, the raw string is shown and Markers stays empty.
            DisplayText = setValues;
        }
    }

    public UnisoundData(ArrayList<String> setValuesArray, List<RecordEngineImp.StressToneSentence> sentences) {
        Language = null;
        DisplayText = "";
        Markers = null;
        handleArray(setValuesArray, sentences);
    }
}
