/*
 * Maps an engine type to a new engine instance, passing each constructor the credentials and flags
 * it takes.
 */
package com.syvinix.engine;

import android.content.Context;

import com.syvinix.engine.selrarel.SelrarelEngine;
import com.syvinix.engine.selrarel.SelrarelOfflineEngine;
import com.syvinix.engine.singsound.SSoundEngine;
import com.syvinix.engine.singsound.SSoundOfflineEngine;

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

    /**
     * The Singsound and Selrarel engines, online and offline; null for a type that has no engine
     * here.
     */
    public static RecordEngineImp createRecord(RecordEngineType type, Context context, String userId,
                                               String appKey, String secretKey, boolean vad,
                                               boolean control, boolean productEnv, RecordCallback callback) {
        // Example: kChivox, kSkegn, kUnisound and kEngineCt all fall to default and yield null, so
        // callers must check the result before using it.
        switch (type) {
            case kSingSound:
                // productEnv fills two parameters here, and control reaches only this engine.
                return new SSoundEngine(context, userId, appKey, secretKey, productEnv, control, type, productEnv, callback);
            case kSingSoundOffline:
                // The kSingSoundOffline engine takes no key or secret, and its third argument is
                // fixed to true; vad reaches only the two offline engines.
                return new SSoundOfflineEngine(context, userId, true, type, vad, callback);
            case kSelrarelSound:
                return new SelrarelEngine(context, userId, appKey, secretKey, false, type, productEnv, callback);
            case kSelrarelSoundOffline:
                return new SelrarelOfflineEngine(context, userId, productEnv, appKey, secretKey, type, vad, callback);
            default:
                return null;
        }
    }
}
