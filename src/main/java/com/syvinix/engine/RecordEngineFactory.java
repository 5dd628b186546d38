package com.syvinix.engine;

/**
 * Builds the evaluation engine for a type.
 */
public class RecordEngineFactory {

    /**
     * kEngineCt stays last: its ordinal is the number of engine types.
     */
    public enum RecordEngineType {
        kSingSound,
        kSingSoundOffline,
        kSelrarelSound,
        kSelrarelSoundOffline,
        kUnisound,
        kChivox,
        kSkegn,
        kEngineCt
    }
}
