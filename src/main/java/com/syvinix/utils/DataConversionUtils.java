/*
 * Static helpers that turn RecordEngineType values into the numeric codes and names used
 * elsewhere, and that clean text through SSoundHelper. The online and offline variants of an
 * engine share one code and one name, so only getEngineOnlie tells them apart.
 */
package com.syvinix.utils;

import com.syvinix.engine.RecordEngineFactory;
import com.web.old.fly.record.engine.SSoundHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Engine names and codes, and the text and number conversions the engines share; convertToInt and
 * word2Chars come from the older com.web.old.fly.record.engine.DataConversionUtils.
 */
public class DataConversionUtils extends com.web.old.fly.record.engine.DataConversionUtils {

    /**
     * The engine's number as the whichSDK "speech" setting and the error codes name it.
     */
    public static String getEngineType(RecordEngineFactory.RecordEngineType type) {
        // Null and kEngineCt both give an empty string, which matches no engine code.
        if (type == null) {
            return "";
        }
        switch (type) {
            case kChivox:
                return "1";
            case kSingSound:
            case kSingSoundOffline:
                return "2";
            case kSkegn:
                return "3";
            // Example: kSelrarelSoundOffline gives 4, the same as kSelrarelSound.
            case kSelrarelSound:
            case kSelrarelSoundOffline:
                return "4";
            case kUnisound:
                return "5";
            default:
                return "";
        }
    }

    public static String getEngineName(RecordEngineFactory.RecordEngineType type) {
        if (type == null) {
            return "";
        }
        switch (type) {
            case kSingSound:
            case kSingSoundOffline:
                return "singsound";
            case kSelrarelSound:
            case kSelrarelSoundOffline:
                return "selrarel";
            case kChivox:
                return "chivox";
            case kSkegn:
                return "skegn";
            case kUnisound:
                return "unisound";
            default:
                return "";
        }
    }

    public static boolean getEngineOnlie(RecordEngineFactory.RecordEngineType type) {
        // True for every other value, including null and kEngineCt.
        return type != RecordEngineFactory.RecordEngineType.kSingSoundOffline
                && type != RecordEngineFactory.RecordEngineType.kSelrarelSoundOffline;
    }

    /**
     * True when the engine refused a session because it already runs as many as it supports
     * (the Selrarel SDK's 23431).
     */
    public static boolean exceedMaxSupport(int code, RecordEngineFactory.RecordEngineType type) {
        // Example: code 23431 from kSelrarelSound gives true; the same code from kSingSound maps
        // to 2 and gives false.
        return code == 23431 && "4".equals(getEngineType(type));
    }

    /**
     * An engine's error code as a number; 0 when it is none.
     */
    public static int parseInt(String code) {
        return convertToInt(code, 0);
    }

    public static String removeInvalidChar(String text) {
        // A new SSoundHelper is made on each call and not kept.
        return new SSoundHelper().removeInvalidChar(text);
    }

    /**
     * A new list of the texts, each as removeInvalidChar leaves it; the given list is unchanged.
     */
    public static List<String> removeInvalidChars(List<String> texts) {
        // A null list throws NullPointerException in the loop below; the order of the elements is
        // kept.
        List<String> cleaned = new ArrayList<>();
        for (String text : texts) {
            cleaned.add(removeInvalidChar(text));
        }
        return cleaned;
    }
}
