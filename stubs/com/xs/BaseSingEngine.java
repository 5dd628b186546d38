// Stand-in for the Singsound SDK's engine: scores the 16 kHz PCM it is fed against the start request's text, on this machine.
package com.xs;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;

import com.constraint.CoreProvideTypeEnum;
import com.constraint.ResultBody;
import com.xs.impl.ResultListener;
import com.xs.utils.LocalLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One session at a time: a start (custom audio or a PCM/WAV file), audio, then stop. Every message
 * goes through {@link #ssoundCallBack} as JSON: volume and VAD state while audio is fed, then the
 * score (eof 1) or an error (errId). Scoring runs on the engine's own thread.
 */
public abstract class BaseSingEngine {
    private static final String TAG = "BaseSingEngine";
    private static final int ERR_NOT_CREATED = 60001;
    private static final int ERR_NO_START_CFG = 60002;
    private static final int ERR_NO_AUDIO = 60003;
    private static final int ERR_REQUEST = 60004;
    private static final int ERR_FILE = 60005;
    /** vad_status values: speech ended, and no speech at all since the start. */
    private static final int VAD_BACK_END = 2;
    private static final int VAD_FRONT_TIMEOUT = 3;
    private static final int VAD_BACK_MS = 1200;
    private static final int VAD_FRONT_MS = 5000;
    private static final double VAD_SPEECH_DB = -45;
    private static final AtomicLong ENGINES = new AtomicLong();

    protected String mResultTag;
    /** The engine's handle, 0 until createEngine. */
    protected long mEngineState;
    protected volatile boolean mIsRecording;

    private ResultListener mListener;
    private CoreProvideTypeEnum mServerType = CoreProvideTypeEnum.CLOUD;
    private boolean mControlDevice;
    private boolean mHttpsDns;
    private int mLogEnable;
    private int mLogLevel;
    private boolean mVad;
    private String mVadRes;
    private int mServerTimeout;
    private JSONObject mCfg;
    private JSONObject mStartCfg;

    private final ByteArrayOutputStream mAudio = new ByteArrayOutputStream();
    private byte[] mLastAudio;
    private int mCancels;
    private boolean mSpeechSeen;
    private boolean mBackVadSent;
    private boolean mFrontVadSent;
    private long mSilentMs;
    private long mFedMs;
    private final ExecutorService mWorker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "ssound-engine");
        t.setDaemon(true);
        return t;
    });

    public BaseSingEngine(Context context) {
    }

    /** Receives every message of the engine as JSON; spareWay is the provider that produced it. */
    public abstract void ssoundCallBack(String spareWay, String result);

    public void setListener(ResultListener listener) {
        mListener = listener;
    }

    public void setIsControlDevice(boolean control) {
        mControlDevice = control;
    }

    public void setServerType(CoreProvideTypeEnum type) {
        mServerType = type;
    }

    public void setLogEnable(int enable) {
        mLogEnable = enable;
    }

    public void setLogLevel(int level) {
        mLogLevel = level;
    }

    public void setOpenVad(boolean open, String resFile) {
        mVad = open;
        mVadRes = resFile;
    }

    public void setHttpsDNSRequest() {
        mHttpsDns = true;
    }

    public void setServerTimeout(int seconds) {
        mServerTimeout = seconds;
    }

    public JSONObject buildInitJson(String appKey, String secretKey) {
        JSONObject cfg = new JSONObject();
        try {
            cfg.put("appKey", appKey);
            cfg.put("secretKey", secretKey);
            cfg.put("coreProvideType", mServerType.getValue());
            cfg.put("logEnable", mLogEnable);
            cfg.put("logLevel", mLogLevel);
            cfg.put("vad", new JSONObject().put("enable", mVad ? 1 : 0).put("res", mVadRes));
            cfg.put("cloud", new JSONObject().put("controlDevice", mControlDevice).put("httpsDns", mHttpsDns));
        } catch (JSONException e) {
            return null;
        }
        return cfg;
    }

    public void setNewCfg(JSONObject cfg) {
        mCfg = cfg;
    }

    /** Reads the config given to setNewCfg, then reports onReady. */
    public void createEngine() {
        if (mCfg == null) {
            buildEndResult(ERR_NOT_CREATED, "no engine config: setNewCfg comes before createEngine");
            return;
        }
        mEngineState = ENGINES.incrementAndGet();
        LocalLog.w(TAG, "engine " + mEngineState + " created, " + mCfg);
        if (mListener != null) {
            mListener.onReady();
        }
    }

    /**
     * This stub always returns this fixed text, while the SDK returns its own version name.
     */
    public String getVersionName() {
        return "stand-in 1.0";
    }

    /** Wraps the request (coreType, refText or lm, ...) with the user and the audio format. */
    public JSONObject buildStartJson(String userId, JSONObject request) {
        try {
            JSONObject start = new JSONObject();
            start.put("app", new JSONObject().put("userId", userId)
                    .put("applicationId", mCfg == null ? "" : mCfg.optString("appKey")));
            start.put("audio", new JSONObject().put("audioType", "pcm")
                    .put("sampleRate", SpeechScorer.RATE).put("channel", 1).put("sampleBytes", 2));
            start.put("request", request);
            return start;
        } catch (JSONException e) {
            return null;
        }
    }

    public void setStartCfg(JSONObject startCfg) {
        mStartCfg = startCfg;
    }

    /** Starts a session whose audio arrives through ssoundFeedWithCustomAudio. */
    public void startWithCustomAudio() {
        begin();
    }

    /** Starts a session on a PCM or WAV file, which the engine reads and scores by itself. */
    public void startWithPCM(final String path) {
        if (!begin()) {
            return;
        }
        mWorker.execute(() -> {
            short[] pcm;
            try {
                pcm = SpeechScorer.readAudio(path);
            } catch (IOException e) {
                synchronized (this) {
                    mIsRecording = false;
                }
                fail(ERR_FILE, "cannot read " + path + ": " + e.getMessage());
                return;
            }
            synchronized (this) {
                if (!mIsRecording) {
                    return;
                }
                for (short s : pcm) {
                    mAudio.write(s & 0xff);
                    mAudio.write((s >> 8) & 0xff);
                }
            }
            stop();
        });
    }

    private synchronized boolean begin() {
        if (mEngineState == 0) {
            fail(ERR_NOT_CREATED, "engine not created");
            return false;
        }
        if (mStartCfg == null) {
            fail(ERR_NO_START_CFG, "no start config");
            return false;
        }
        mAudio.reset();
        mSpeechSeen = false;
        mBackVadSent = false;
        mFrontVadSent = false;
        mSilentMs = 0;
        mFedMs = 0;
        mIsRecording = true;
        if (mListener != null) {
            mListener.onBegin();
        }
        return true;
    }

    /** 16-bit little-endian mono PCM at 16 kHz; answers with the volume, and VAD state when VAD is on. */
    public void ssoundFeedWithCustomAudio(byte[] data, int length) {
        JSONObject msg = new JSONObject();
        synchronized (this) {
            if (!mIsRecording || data == null || length <= 0) {
                return;
            }
            mAudio.write(data, 0, length);
            double db = SpeechScorer.levelDb(data, length);
            long ms = length * 1000L / (2 * SpeechScorer.RATE);
            mFedMs += ms;
            try {
                msg.put("sound_intensity", (int) Math.max(0, Math.min(100, Math.round((db + 60) * 100 / 60))));
                if (mVad) {
                    if (db > VAD_SPEECH_DB) {
                        mSpeechSeen = true;
                        mSilentMs = 0;
                    } else {
                        mSilentMs += ms;
                    }
                    if (mSpeechSeen && mSilentMs >= VAD_BACK_MS && !mBackVadSent) {
                        mBackVadSent = true;
                        msg.put("vad_status", VAD_BACK_END);
                    } else if (!mSpeechSeen && mFedMs >= VAD_FRONT_MS && !mFrontVadSent) {
                        mFrontVadSent = true;
                        msg.put("vad_status", VAD_FRONT_TIMEOUT);
                    }
                }
            } catch (JSONException e) {
                return;
            }
        }
        ssoundCallBack(mServerType.getValue(), msg.toString());
    }

    /** Ends the session's audio; the score follows on the engine's thread. */
    public void stop() {
        final byte[] audio;
        final JSONObject startCfg;
        final int cancels;
        synchronized (this) {
            if (!mIsRecording) {
                return;
            }
            mIsRecording = false;
            audio = mAudio.toByteArray();
            mLastAudio = audio;
            startCfg = mStartCfg;
            cancels = mCancels;
        }
        if (mListener != null) {
            mListener.onRecordStop();
        }
        mWorker.execute(() -> evaluate(audio, startCfg, cancels));
    }

    public void stopWithCustomAudio() {
        stop();
    }

    /** Drops the session: no score is reported for it. */
    public synchronized void cancelWithCustomAudio() {
        mIsRecording = false;
        mCancels++;
        mAudio.reset();
    }

    /** Releases the engine: a running session is dropped and nothing more is reported. */
    public synchronized void delete() {
        cancelWithCustomAudio();
        mListener = null;
        mEngineState = 0;
        mWorker.shutdown();
    }

    private void evaluate(byte[] audio, JSONObject startCfg, int cancels) {
        long started = System.currentTimeMillis();
        String answer;
        if (audio.length < 2) {
            answer = error(ERR_NO_AUDIO, "no audio was fed");
        } else {
            try {
                answer = SpeechScorer.score(startCfg, SpeechScorer.toShorts(audio, audio.length), started).toString();
            } catch (JSONException | IllegalArgumentException e) {
                answer = error(ERR_REQUEST, "bad request: " + e.getMessage());
            }
        }
        synchronized (this) {
            if (cancels != mCancels) {
                return;
            }
        }
        mResultTag = mServerType.getValue();
        ssoundCallBack(mResultTag, answer);
    }

    private void fail(int errId, String error) {
        mResultTag = mServerType.getValue();
        ssoundCallBack(mResultTag, error(errId, error));
    }

    private static String error(int errId, String error) {
        try {
            return new JSONObject().put("errId", errId).put("error", error).put("eof", 1).toString();
        } catch (JSONException e) {
            return "{\"errId\":" + errId + "}";
        }
    }

    /** Plays the last session's audio, if there was one, then reports onPlayCompeleted. */
    public void playback() {
        final byte[] audio = mLastAudio;
        if (audio == null || audio.length == 0) {
            return;
        }
        mWorker.execute(() -> {
            AudioTrack track = new AudioTrack.Builder()
                    .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build())
                    .setAudioFormat(new AudioFormat.Builder().setSampleRate(SpeechScorer.RATE)
                            .setChannelMask(AudioFormat.CHANNEL_OUT_MONO)
                            .setEncoding(AudioFormat.ENCODING_PCM_16BIT).build())
                    .setBufferSizeInBytes(audio.length)
                    .setTransferMode(AudioTrack.MODE_STREAM)
                    .build();
            track.play();
            track.write(audio, 0, audio.length);
            track.stop();
            track.release();
            if (mListener != null) {
                mListener.onPlayCompeleted();
            }
        });
    }

    /** The stand-in has one local scorer and no servers to route to, so a failed session changes nothing. */
    protected void updateWssUrl(String result) {
        LocalLog.w(TAG, "session failed, no route to renew: " + result);
    }

    protected void notifyResult(JSONObject result) {
        if (mListener != null) {
            mListener.onResult(result);
        }
    }

    /** The stand-in scores once, at the end; a partial result would only be logged. */
    protected void notifyRealTimeEval(JSONObject result) {
        LocalLog.w(TAG, "partial result: " + result);
    }

    protected void notifyUpdateVolume(int volume) {
        if (mListener != null) {
            mListener.onUpdateVolume(volume);
        }
    }

    protected void notifyBackVadTimeOut() {
        if (mListener != null) {
            mListener.onBackVadTimeOut();
        }
    }

    protected void notifyFrontVadTimeOut() {
        if (mListener != null) {
            mListener.onFrontVadTimeOut();
        }
    }

    /** Ends a session with the error carried by a result JSON (errId, error). */
    protected void buildEndResult(String spareWay, String result) {
        int errId = ERR_REQUEST;
        String error = result;
        try {
            JSONObject json = new JSONObject(result);
            errId = json.optInt("errId", ERR_REQUEST);
            error = json.optString("error", result);
        } catch (JSONException e) {
            LocalLog.e(TAG, "unreadable error " + result);
        }
        buildEndResult(errId, error, spareWay);
    }

    protected void buildEndResult(int code, String message, String spareWay) {
        buildEndResult(code, message);
    }

    protected void buildEndResult(int code, String message) {
        mIsRecording = false;
        if (mListener != null) {
            mListener.onEnd(new ResultBody(code, message));
        }
    }
}
