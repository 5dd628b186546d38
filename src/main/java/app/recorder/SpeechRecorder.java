/*
 * Keeps at most one RecordEngineImp per engine type, chooses one for each evaluation mode and
 * relays engine events to one listener. EngineTable turns the config's speech setting into five
 * mode slots. loadEngines rebuilds that table, keeps ready engines, replaces the rest and destroys
 * engines of types no longer listed. evaluate gets a slot's engine through getReadyEngine and
 * marks it current until stopRecording or cancelRecording clears it. Engine errors are counted,
 * and some error codes trigger a reload.
 */
package app.recorder;

import android.content.Context;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.syvinix.config.ConfigEntity;
import com.syvinix.config.KeySecret;
import com.syvinix.config.WhichSDK;
import com.syvinix.engine.RecordCallback;
import com.syvinix.engine.RecordEngineFactory;
import com.syvinix.engine.RecordEngineImp;
import com.syvinix.engine.RecordResult;
import com.syvinix.utils.DataConversionUtils;
import com.syvinix.utils.Logger;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 在线离线的选择 ,一种模式一个引擎
 */
public class SpeechRecorder implements RecordCallback {

    /**
     * Every slot is built from the config's speech value, read once per slot. While that value
     * stays the same, all five modes share one engine type and supportedTypes holds one entry.
     */
    public class EngineTable {
        /**
         * Index 0 is words, 1 sentences, 2 paragraphs, 3 multi-answer and 4 phonetic symbols, the
         * order that toString prints and mapSlotIndex targets.
         */
        public EngineSlot[] slots = new EngineSlot[5];// 5个  Slot 即5个模式
        public Set<RecordEngineFactory.RecordEngineType> supportedTypes;

        public EngineTable(WhichSDK sdk) {
            slots[0] = new EngineSlot(sdk.getAll().getSpeech());
            slots[1] = new EngineSlot(sdk.getAll().getSpeech());
            slots[2] = new EngineSlot(sdk.getAll().getSpeech());
            slots[3] = new EngineSlot(sdk.getAll().getSpeech());
            slots[4] = new EngineSlot(sdk.getAll().getSpeech());

            supportedTypes = new HashSet<>();
            supportedTypes.add(slots[0].engineType);
            supportedTypes.add(slots[1].engineType);
            supportedTypes.add(slots[2].engineType);
            supportedTypes.add(slots[3].engineType);
            supportedTypes.add(slots[4].engineType);
        }

        public Set<RecordEngineFactory.RecordEngineType> getSupportedTypes() {
            return supportedTypes;
        }

        public EngineSlot getSlot(int slotIndex) {
            int index = getSlotIndex(slotIndex);
            return slots[index];
        }

        @Override
        public String toString() {
            return "" + "音标" + slots[4].toString() + " 单词" + slots[0].toString() + " 句子" + slots[1].toString() + " 段落" + slots[2].toString() + " 多答案" + slots[3].toString();
        }
    }

    public class EngineSlot {// 某个模式下的引擎
        public RecordEngineFactory.RecordEngineType engineType;
        public String name;
        public String modeLabel;
        public boolean online;

        /**
         * A speech value of 2 selects kSingSound and 4 selects kSelrarelSound. Any other number
         * leaves engineType and name null, and a non-numeric string makes parseInt throw
         * NumberFormatException. Every slot is marked online regardless of the value.
         */
        public EngineSlot(String speech) {
            switch (Integer.parseInt(speech)) {
                case 2:
                    engineType = RecordEngineFactory.RecordEngineType.kSingSound;
                    name = "先声";
                    break;
                case 4:
                    engineType = RecordEngineFactory.RecordEngineType.kSelrarelSound;
                    name = "智言";
                    break;
            }

            online = true;
            modeLabel = "在线";

        }

        @Override
        public String toString() {
            return name + modeLabel;
        }
    }

    public static int getSlotIndex(int slotIndex) {
        return mapSlotIndex(slotIndex);
    }

    /**
     * Takes a caller's mode code, not an array index. Traced cases: 1 gives 2; 2 gives 0; 5, 6 and
     * 7 give 3; 8 gives 4. Every other code, such as 0, 3 or 4, keeps the default 1, the sentence
     * slot.
     */
    public static int mapSlotIndex(int slotIndex) {
        int index = 1;
        switch (slotIndex) {
            case 1: // 段落
                index = 2;
                break;
            case 2: // 单词
                index = 0;
                break;
            case 5:
            case 6:
            case 7: // 多答案
                index = 3;
                break;
            case 8: // 音标
                index = 4;
                break;
        }
        return index;
    }

    public final int maxRetries = 10;
    public Context context;
    public RecordEngineImp currentEngine;
    /**
     * Indexed by RecordEngineType ordinal. A null entry means no engine of that type exists.
     */
    public RecordEngineImp[] engines;
    public int engineTypeCount;
    /**
     * Indexed by slot index 0 to 4. Holds the engine last found ready for that mode.
     */
    public RecordEngineImp[] cachedEngines;
    /**
     * Volatile, so evaluate, which is unsynchronized, reads the value written by the synchronized
     * stopRecording and cancelRecording.
     */
    public volatile boolean evaluating = false;
    public String userId;
    public RecordCallback callback;
    public ConfigEntity config;
    public long lastActiveTime;
    public int errorCount;
    public boolean vadEnabled = false;
    /**
     * Holds the first sentence of the current evaluation, or an empty string with autoStart.
     * onError copies it into a result, and each loadEngines clears it.
     */
    public String referenceText = "";
    public EngineTable table;


    public float getOnlineAdjust() {
        return Float.parseFloat(config.getWhichSDK().getAll().getOnlineConfig().getAdjust());
    }

    public float getOnlineScale() {
        return Float.parseFloat(config.getWhichSDK().getAll().getOnlineConfig().getScale());
    }

    public SpeechRecorder(Context context, @NonNull ConfigEntity config, String cacheId) {
        this.context = context;
        this.config = config;
        userId = cacheId;

        // The ordinal of the kEngineCt marker counts the types declared before it, so each of
        // those types' ordinals indexes engines.
        engineTypeCount = RecordEngineFactory.RecordEngineType.kEngineCt.ordinal();
        engines = new RecordEngineImp[engineTypeCount];
        for (int i = 0; i < engineTypeCount; i++) {
            engines[i] = null;
        }
        cachedEngines = new RecordEngineImp[5];
        for (int i = 0; i < 5; i++) {
            cachedEngines[i] = null;
        }
        // Must run here because it builds table; without it, getSlot in evaluate would fail on
        // null. It also creates the first engines, with this recorder as their callback.
        loadEngines(config);
    }

    @Override
    public void onVolume(int volume) {
        Logger.i("recorder", "onVolume===================volume:" + volume);
    }

    /**
     * Holds a single listener, so a new call replaces the old one. Passing null stops forwarding,
     * because each relay checks for null first.
     */
    public void setCallback(RecordCallback listener) {
        callback = listener;
    }

    @Override
    public void onWarning(int type, String message, String tip) {
    }

    @Override
    public void onError(String errorMessage, int code, RecordEngineFactory.RecordEngineType from, int slotIndex) {
        Logger.i("recorder", "onError===================");
        incrementErrors();

        if (callback != null) {
            callback.onError(errorMessage, code, from, slotIndex);
        }
        RecordResult record = new RecordResult();
        record.from = from;
        record._from = DataConversionUtils.getEngineName(record.from);
        record.offlineSpeech = !DataConversionUtils.getEngineOnlie(record.from);// 离线设置
        record.text = referenceText;


        if (DataConversionUtils.exceedMaxSupport(code, from)) {
            // Compares the raw mode code, not the slot index: code 2 is the word mode and code 0
            // falls back to the sentence slot. reinitEngine then reloads every engine, not only
            // that mode's.
            if (2 == slotIndex || 0 == slotIndex) {
                reinitEngine(slotIndex);
            }
        }


    }

    @Override
    public void onPrepared(RecordEngineFactory.RecordEngineType engine, long time) {
        Logger.i("recorder", "===onprepared===================");
        if (callback != null) {
            callback.onPrepared(engine, time);
        }
    }

    @Override
    public void onResult(RecordResult record, String text, String voicePath, String uuid, int slotIndex) {
        Logger.i("recorder", "onResult===================");
        resetErrors();
        if (callback != null) {
            callback.onResult(record, text, voicePath, uuid, slotIndex);
        }
    }

    @Override
    public void onStartEvaluate(String recordId, boolean startSpeak) {
        lastActiveTime = System.currentTimeMillis();
        Logger.i("recorder", "onStartEvaluate===================");
        if (callback != null) {
            callback.onStartEvaluate(recordId, startSpeak);
        }
    }

    @Override
    public void onStartRecord() {
        Logger.i("recorder", "onStartRecord===================");
        if (callback != null) {
            callback.onStartRecord();
        }

    }

    @Override
    public void onStatistical_Skegn(String text, RecordResult record) {
        Logger.i("recorder", "onStatistical_Skegn===================");
    }

    @Override
    public void onUploadFinished(RecordResult record, String uuid, String voicePath, long startTime, long endTime) {
        Logger.i("recorder", "onUploadFinished===================");
        if (callback != null) {
            callback.onUploadFinished(record, uuid, voicePath, startTime, endTime);
        }

    }


    public void incrementErrors() {
        errorCount++;
    }

    public void resetErrors() {
        errorCount = 0;
    }

    public void setVadEnabled(boolean enabled) {
        // The flag only changes engines that already exist. On any change each engine gets VAD
        // set to the flag with default times. New engines take the flag at
        // creation.
        if (vadEnabled != enabled) {
            vadEnabled = enabled;
            for (int i = 0; i < engineTypeCount; i++) {
                if (engines[i] != null) {
                    engines[i].setVadTime(-1, -1);
                    engines[i].setVad(enabled);
                }
            }
        }
    }


    /**
     * Tries three sources in order. First, the type's engine if ready, which also becomes the
     * slot's cached engine. Next, the slot's cached engine if ready. Otherwise it reloads all
     * engines and returns null. Example: code 2 gives slot 0; if the engine exists but isn't ready
     * and cachedEngines[0] is null, loadEngines runs and null is returned.
     */
    public RecordEngineImp getReadyEngine(int slotIndex) {
        EngineSlot slot = table.getSlot(slotIndex);
        int engineId = slot.engineType.ordinal();
        int i = getSlotIndex(slotIndex);
        if (engines[engineId] != null) {
            if (engines[engineId].isReady()) {
                cachedEngines[i] = engines[engineId];
                return engines[engineId];
            }
            // 引擎未就绪时使用该模式缓存的引擎，否则重新加载引擎
            if (cachedEngines[i] != null && cachedEngines[i].isReady()) {
                return cachedEngines[i];
            } else {
                loadEngines(config);
                return null;
            }
        } else {
            // A missing engine is created here but not returned. Unless a cached engine is ready,
            // the following loadEngines finds the new engine and keeps it only if it is ready by
            // then.
            engines[engineId] = createEngine(slot.engineType, config.getKeySecret());
            if (cachedEngines[i] != null && cachedEngines[i].isReady()) {
                return cachedEngines[i];
            } else {
                loadEngines(config);
                return null;
            }
        }
    }

    public synchronized void stopRecording(Handler handler) {
        // Acts only while an evaluation runs. Clearing currentEngine and evaluating makes a second
        // stop or cancel a no-op.
        if (currentEngine != null && evaluating) {
            currentEngine.stopRecord(handler);
            currentEngine = null;
            evaluating = false;
        }
    }

    public synchronized void cancelRecording() {
        if (currentEngine != null && evaluating) {
            currentEngine.cancelRecord();
            currentEngine.cancelTimeoutRunnable();
            currentEngine = null;
            evaluating = false;
        }
    }

    public final void reinitEngine(int slotIndex) {
        // Does nothing before a table exists. Exceptions are printed and not rethrown, so onError
        // always completes.
        if (table == null) {
            return;
        }
        try {
            EngineSlot slot = table.getSlot(slotIndex);
            if (slot.online && config != null) {

                config.getWhichSDK();
                loadEngines(config);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs under the object lock, so it never interleaves with stopRecording or cancelRecording. A
     * null argument keeps the current config, so config must already be set. For each type in the
     * new table it keeps a ready engine, destroys and recreates an unready one, or creates a
     * missing one. Example: with speech 2 and ready kSingSound and kSelrarelSound engines,
     * kSingSound is kept and kSelrarelSound, now absent from the table, is destroyed below.
     */
    public void loadEngines(ConfigEntity config1) {
        synchronized (this) {
            referenceText = "";
            RecordEngineImp[] retEngines;
            long now = System.currentTimeMillis();
            lastActiveTime = now;
            if (config1 != null) {
                config = config1;
            }
            table = new EngineTable(config.getWhichSDK());

            int i = 0;
            retEngines = new RecordEngineImp[engineTypeCount];
            for (i = 0; i < engineTypeCount; i++) {
                if (retEngines[i] != null) {
                    if (!retEngines[i].isReady()) {
                        retEngines[i] = null;
                    }
                }
            }
            Logger.e("SpeechEngine", "========1========" + table.toString() + "\n初使化引擎个数:" + table.getSupportedTypes().size());
            for (RecordEngineFactory.RecordEngineType engineType : table.getSupportedTypes()) {
                int index = engineType.ordinal();
                if (engines[index] != null) {
                    if (engines[index].isReady()) {
                        Logger.i("SpeechEngine", "=======2=========" + engines[index].engineType());
                        retEngines[index] = engines[index];
                    } else {
                        engines[index].destroy();
                        retEngines[index] = createEngine(engineType, config.getKeySecret());
                        Logger.i("SpeechEngine", "=======3========" + retEngines[index].engineType());
                    }
                } else { // 创建
                    retEngines[index] = createEngine(engineType, config.getKeySecret());
                    Logger.i("SpeechEngine", "=======3-1========" + retEngines[index].engineType());
                }
            }

            // Kept and new engines get their timeouts from the current config. Engines of types
            // left out of the table are destroyed, and engines ends up equal to retEngines.
            for (i = 0; i < engineTypeCount; i++) {
                if (retEngines[i] != null) {
                    Logger.i("SpeechEngine", "=======444 ,设置一些数据=======" + retEngines[i].engineType());
                    retEngines[i].setConnectTimeout(config.getWhichSDK().getAll().getConnectTimeout());
                    retEngines[i].setResponseTimeout(config.getWhichSDK().getAll().getResponseTimeout());
                } else {
                    if (engines[i] != null) {
                        Logger.i("SpeechEngine", "=======444 ,需要释放=======" + engines[i].engineType());
                        engines[i].destroy();// 释放不再使用的引擎
                        engines[i] = null;
                    }

                }
                // 内存中管理一份
                engines[i] = retEngines[i];
            }
            errorCount = 0;
        }
    }

    /**
     * Offline types get empty key strings, and online types take app and secret keys from their
     * entry in keys. Any type without its own case is built as kSingSound through default. Each
     * engine gets the current vadEnabled and this recorder as its callback.
     */
    public final RecordEngineImp createEngine(RecordEngineFactory.RecordEngineType type, KeySecret keys) {
        RecordEngineImp retEngine;
        switch (type) {
            case kSelrarelSoundOffline:
                retEngine = RecordEngineFactory.createRecord(RecordEngineFactory.RecordEngineType.kSelrarelSoundOffline, context, userId, "", "", vadEnabled, false, true, this);
                break;
            case kSelrarelSound:
                retEngine = RecordEngineFactory.createRecord(RecordEngineFactory.RecordEngineType.kSelrarelSound, context, userId, keys.getSelrarel().getAppKey(), keys.getSelrarel().getSecretKey(), vadEnabled, false, true, this);
                break;
            case kSingSoundOffline:
                retEngine = RecordEngineFactory.createRecord(RecordEngineFactory.RecordEngineType.kSingSoundOffline, context, userId, "", "", vadEnabled, false, true, this);
                break;
            case kSingSound:
            default:
                retEngine = RecordEngineFactory.createRecord(RecordEngineFactory.RecordEngineType.kSingSound, context, userId, keys.getSingsound().getAppKey(), keys.getSingsound().getSecretKey(), vadEnabled, false, true, this);
                break;

        }

        if (config != null) {
            retEngine.setConnectTimeout(config.getWhichSDK().getAll().getConnectTimeout());
            retEngine.setResponseTimeout(config.getWhichSDK().getAll().getResponseTimeout());
        }

        return retEngine;
    }

    public void evaluate(boolean video, boolean autoStart, List<String> sentences, List<String> aspects, List<String> keywords, String mp3Save, int slotIndex, float min, float max) {
        // Cancels a running evaluation first, so only one engine is current at a time. Without
        // autoStart, sentences needs at least one entry or get(0) throws. The slot is looked up
        // first so a null engine can be reported through onError with code 1000008, which also
        // reaches the listener.
        if (evaluating) {
            cancelRecording();
        }

        referenceText = autoStart ? "" : sentences.get(0);
        EngineSlot slot = table.getSlot(slotIndex);

        RecordEngineImp engine = getReadyEngine(slotIndex);
        if (engine == null) {
            onError("评分准备中，请稍候再试", 1000008, slot.engineType, slotIndex);
            return;
        }
        // getOnlineAdjust and getOnlineScale parse config strings, and bad values throw
        // NumberFormatException before recording starts.
        engine.uploadPcmAndEvaluate(video, sentences, aspects, keywords, mp3Save, slotIndex, getOnlineAdjust(), getOnlineScale());
        // Set only after uploadPcmAndEvaluate returns, so an exception there leaves no evaluation
        // marked as running.
        currentEngine = engine;
        evaluating = true;
    }

}
