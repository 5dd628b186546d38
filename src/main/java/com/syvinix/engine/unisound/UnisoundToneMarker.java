/*
 * Tone marker tagged "Tone", holding a span and an integer tone value; UnisoundData creates one
 * for each tone point whose value is positive.
 */
package com.syvinix.engine.unisound;

public class UnisoundToneMarker {
    public String Type = "Tone";
    public UnisoundPosition Position;
    public int Value = 0;
    public UnisoundToneMarker(int start, int length, int value)
    {
        Position = new UnisoundPosition(start,length);
        Value = value;
    }
}
