/*
 * Character span of a marker, given as a start offset and a length that defaults to 1.
 */
package com.syvinix.engine.unisound;

public class UnisoundPosition {
    public int Start = 0;
    public int Length = 1;
    public UnisoundPosition(int start, int length){
        Start = start;
        Length = length;
    }
}
