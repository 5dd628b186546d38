/*
 * Stress marker tagged "SentenceStress" that covers the span from start with the given length.
 */
package com.syvinix.engine.unisound;

public class UnisoundStressMarker {
    public String Type = "SentenceStress";
    public UnisoundPosition Position;
    public UnisoundStressMarker(int start, int length)
    {
        Position = new UnisoundPosition(start,length);
    }
}
