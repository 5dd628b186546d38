/*
 * Base of the request data classes: the app user, a wav audio format taken from ChivoxRecorder's
 * channel and frequency settings, a fixed core provide type and an optional vad section.
 */
package com.syvinix.engine.chivox;

public class ChivoxDataBase {
    public ChivoxAppData app;
    public ChivoxAudioData audio;
    public String coreProvideType = "cloud";

    public class Vad {
        private int vadEnable = 1;
    }

    public Vad vad;

    public ChivoxDataBase(String userId) {
        app = new ChivoxAppData(userId);
        audio = new ChivoxAudioData("wav", ChivoxRecorder.CHANNELS,
                2, ChivoxRecorder.FREQUENCY);
    }

    /**
     * Only whether vadPath is null matters: a non-null path creates a Vad section, null removes
     * it.
     */
    public void setVadPath(String vadPath) {
        if (vadPath != null) {
            vad = new Vad();
        } else {
            vad = null;
        }
    }
}
