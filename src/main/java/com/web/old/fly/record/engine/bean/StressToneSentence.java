/*
 * Pairs a sentence with two lists of XYZ triples. The constructor creates both lists empty, and
 * callers fill them through the public fields.
 */
package com.web.old.fly.record.engine.bean;

import java.util.ArrayList;

public class StressToneSentence {

    public String sentence;
    public ArrayList<XYZ> stressArray;
    public ArrayList<XYZ> toneArray;

    public StressToneSentence(String aSentence) {
        sentence = aSentence;
        stressArray = new ArrayList<XYZ>();
        toneArray = new ArrayList<XYZ>();
    }

    public static class XYZ {
        public int x;
        public int y;
        public int z;
    }
}
