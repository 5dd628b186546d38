/*
 * Runs speech evaluation tasks, either online through SpeechEvalOnline or offline through the
 * native engine behind SpeechEvalOffline, and hands results, realtime results, warnings and errors
 * to one Listener. The expected order is setListener, setInitLanguageEn/Zn, init (which fetches
 * tokens and unpacks and loads offline models on a worker thread), then start, feed and stop, or
 * start with a Recorder or a WAV path. Params holds numeric settings in fields and mode, refText
 * and other evaluation options in a JSONObject; checkParamsJson and checkParams validate it at
 * each start. Per-task flags (cancelCalled, onErrorCalled, timeout, startError, the static
 * startCalled) are reset in start and decide which later callbacks still reach the listener.
 * Recorded audio goes to a temporary PCM file and is turned into a WAV file when the task stops,
 * and can be played back.
 */
package com.selrarel.speech_eval_sdk;

import android.content.Context;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.selrarel.speech_eval_sdk.auth.Auth;
import com.selrarel.speech_eval_sdk.auth.HmacSha1Signature;
import com.selrarel.speech_eval_sdk.auth.Rsp;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public class SpeechEval {
    /**
     * constants
     */
    private static final int LEN = 1920; // 每次送入的音频块大小(字节)
    public static final String VERSION = "1.2.6.5";
    /**
     * Upper bounds on refText length, in UTF-16 chars, checked by validRefTextLength; CHAPTER,
     * POEM, RECITE and FREEDOM all share the 10000 limit.
     */
    public static final int MAX_CHAR_WORD = 100;
    public static final int MAX_CHAR_SENTENCE = 300;
    public static final int MAX_CHAR_CHAPTER = 1000 * 10;
    public static final int MAX_CHAR_PHONEME = 100;

    private final static boolean generateVersionTxt = false;

    /**
     * listener
     */
    public Listener listener;
    /**
     * Receives start, progress and stop events from both playback methods and from stopPlayBack;
     * may stay null.
     */
    public PlayBackListener playListener;
    /**
     * Temporary PCM file opened by startSave, filled by saveAudio and turned into a WAV file by
     * stopSave; os is its open stream.
     */
    private File pcmFile;
    private FileOutputStream os;
    private MediaPlayer mediaPlayer;

    /**
     * params
     */
    public final Params params = new Params();
    private String appId;
    private String appSecret;
    private String modelPath;
    /**
     * Set by createRecorder; stopRecording and cancelRecording act on this instance, not on the
     * recorder passed to start.
     */
    private Recorder recorder;
    /**
     * True when the task was started through a Recorder; gates saveAudio, startSave and stopSave,
     * selects the cancel path, and suppresses invoke-order errors from the native engine.
     */
    private boolean useSdkRecorder;
    private boolean saveAudio = true;
    /**
     * True while no playback is running; the playback methods create a new MediaPlayer only when
     * it is set, and otherwise just report progress.
     */
    private boolean isStop = true; // 音频回播标识位
    /**
     * Set only when startSave opened the PCM stream; saveAudio and stopSave do nothing without it,
     * so a failed open never writes to a null stream.
     */
    private boolean startSaveSuccess = false; // 音频保存
    private String audioSavePath = null;

    /**
     * fields
     */
    private boolean cancelCalled = false;
    /**
     * Makes the audio-too-long error fire once per task; reset in start(boolean, StartListener).
     */
    public boolean onAudioTooLongCalled = false;
    private final Context context;
    /**
     * Bound to the main looper so timeoutCallback runs on the main thread; removeTimeoutCallback
     * clears every message on it.
     */
    private final Handler handler;
    private final SpeechEvalOffline offline = new SpeechEvalOffline();
    /**
     * Built in a field initializer, so the websocket listener's callbacks reach back into this
     * instance's flags and listener from the moment online exists.
     */
    private final SpeechEvalOnline online = new SpeechEvalOnline(this, getWsListener());
    /**
     * Chooses the task id for offline errors: false after start fails validation, so errors are
     * logged under taskId; true once the native start ran, so jniTaskIdnew is used.
     */
    private boolean offTask = true;
    /**
     * Set when a recorder-driven start succeeds and cleared by results, errors, warnings that end
     * the task, and cancel; both start(Recorder...) overloads return at once while it is set.
     */
    private boolean isStart = false;
    /**
     * jniTaskId and jniTaskIdZh are stamped into English and Chinese offline realtime results;
     * jniTaskIdnew is what getTaskId returns offline.
     */
    public String jniTaskId = "";
    public String jniTaskIdZh = "";
    public String jniPrevTaskId = "";
    public String jniPrevTaskIdZh = "";
    public String jniTaskIdnew = "";
    /**
     * Enables printRTF and printLastPktDelay output.
     */
    public boolean print = false;
    /**
     * When set, offlineSetData sleeps after each chunk so file audio is fed at about real-time
     * speed.
     */
    public boolean sleep = false;
    /**
     * Cleared for the duration of each offline model load in init and set again after; the offline
     * blocks only run while it is true.
     */
    private Boolean initBol = true;
    /**
     * initEn and initZn are set after the offline model for that language was loaded;
     * checkParamsJson refuses an offline start for a language whose flag is still false.
     */
    private Boolean initEn = false;
    private Boolean initZn = false;
    /**
     * Chosen through setInitLanguageEn/Zn before init; None makes init skip that language
     * entirely.
     */
    private InitSettingOnline initOnlineEn = InitSettingOnline.None;
    private InitSettingOnline initOnlineZn = InitSettingOnline.None;
    private String initlangtype;

    static {
        // Loads the native library when the class is first used, before any JNIImpl call.
        System.loadLibrary("speech-eval-sdk");
    }

    private String authCode = "";
    private String taskId;
    /**
     * Static, so shared by every instance: set by stop, cleared by the start variants.
     */
    public static boolean stopAudio = false;
    /**
     * Static guard shared by every instance: start(boolean, StartListener) returns silently while
     * it is set, and stop returns early while it is clear.
     */
    public static boolean startCalled = false;// 判断是否已经调用 start 方法
    /**
     * Limits offline error callbacks to one per task; reset in init and in each start. Online
     * errors set it but are not blocked by it.
     */
    private boolean onErrorCalled = false;
    /**
     * startTime, stopTime, audioLenInMs and lastPktTime are public timing fields read only by
     * printRTF and printLastPktDelay.
     */
    public long startTime;
    public long stopTime;
    public long audioLenInMs;
    public long lastPktTime;
    private final Runnable timeoutCallback;
    /**
     * Set when the response timeout fires; offlineOnResult then drops the late result. Cleared at
     * each start.
     */
    private boolean timeout;
    /**
     * 重命名文件
     */
    private boolean renameWavFile;
    private String lastWavPath;
    private String WavPath;
    /**
     * Bytes fed in the current offline task; zero at doStop sets offLineAudioLengthZero, which
     * makes a volume-too-low result report errAudioEmpty instead.
     */
    private int dataLen;
    private boolean offLineAudioLengthZero;

    /**
     * The timeout callback reports errTimeout only when a listener is set, but marks timeout in
     * every case so a result arriving later is ignored.
     */
    private SpeechEval(Context context) {
        System.out.println(JNIImpl.getVersionJson());
        this.context = context;
        handler = new Handler(Looper.getMainLooper());
        timeoutCallback = () -> {
            if (listener != null) {
                onError(ErrorCodes.errTimeout);
            }
            timeout = true;
        };
    }

    /**
     * True between the recorder's onStart and its onStop or a failed start; cancelRecording only
     * marks the task cancelled while it is true.
     */
    private boolean recorderStarted = false;

    /**
     * Clears the pending timeout and stops the recorder. The websocket error and warning paths
     * pass false, so cancelCalled stays clear and their own error callbacks still reach the
     * listener.
     */
    private void cancelRecording(boolean updateCancelCalled) {
        removeTimeoutCallback();
        if (recorderStarted && updateCancelCalled) {
            cancelCalled = true;
        }
        if (recorder != null) {
            recorder.stop();
        }
    }

    /**
     * 取消录音回调
     */
    private void cancelSetData() {
        // With caller-fed audio there is nothing to stop; the flag alone makes later results and
        // errors get dropped.
        cancelCalled = true;
    }

    /**
     * 参数检查
     */
    private String checkParams() {
        // Returns "" when valid, or an error JSON string from newErrorString for langType,
        // sampleRate, refText and offline mode problems. Out-of-range numbers are not errors: each
        // gets a warning and is reset, e.g. looseness 12 gives a looseness warning and becomes 4.
        int looseness = this.params.getLooseness();
        int responseTimeout = this.params.getResponseTimeout();
        int connectTimeout = this.params.getConnectTimeout();
        int scale = this.params.getScale();
        int sampleRate = this.params.getSampleRate();
        int maxPrefixSilence_ = this.params.getMaxPrefixSilence();
        int maxSuffixSilence_ = this.params.getMaxSuffixSilence();
        float ratio = this.params.getRatio();

        // langType
        if (this.params.getLangType() == null) {
            return ErrorCodes.newErrorString(this.params.online ? ErrorCodes.errOnlineParamAbsent : ErrorCodes.errOfflineParamAbsent, "langType");
        }

        // sampleRate
        {
            // Only 16000 Hz passes; any other rate is a hard parameter error.
            if (sampleRate != 16000) {
                return ErrorCodes.newErrorString(this.params.online ? ErrorCodes.errOnlineParam : ErrorCodes.errOfflineParam, "sampleRate");
            }
        }

        // refText
        if (this.params.online) {
            // Online basic modes treat refText as optional but still length-check it; advanced
            // modes instead need a non-blank mode string.
            if (!this.params.getMode().isAdvanced()) {
                String refText = this.params.getRefText();
                if (refText != null) { // 此字段为可选字段
                    if (!validRefTextLength(refText, this.params.getMode())) {
                        return ErrorCodes.newErrorString(ErrorCodes.errOnlineRefTextTooLong, null);
                    }
                }
            } else {
                JSONObject json = this.params.getParamsJson();
                try {
                    // A missing mode key throws JSONException, which is only printed, so this
                    // check then passes; checkParamsJson has already rejected a missing mode by
                    // this point in start.
                    String s = json.getString("mode").trim();
                    if (s.isEmpty()) {
                        return ErrorCodes.newErrorString(ErrorCodes.errOnlineParamAbsent, null);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Offline always needs refText; getRefText returns "" rather than null when the key is
            // absent, so that case is caught by the blank check below.
            String refText = this.params.getRefText();
            if (refText == null) {
                return ErrorCodes.newErrorString(ErrorCodes.errOfflineRefTextContent, null);
            }
            if (isEmpty(refText)) {
                return ErrorCodes.newErrorString(ErrorCodes.errOfflineRefTextContent, null);
            }
            if (!validRefTextLength(refText, this.params.getMode())) {
                return ErrorCodes.newErrorString(ErrorCodes.errOfflineRefTextTooLong, null);
            }
        }

        // maxPrefixSilence: 0-30
        if (maxPrefixSilence_ < 0 || maxPrefixSilence_ > 30) {
            if (this.params.online) {
                warningOnlineParam("maxPrefixSilence");
            } else {
                warningOfflineParam("maxPrefixSilence");
            }
            this.params.setMaxPrefixSilence(0);
        }
        // maxSuffixSilence: 0-30
        if (maxSuffixSilence_ < 0 || maxSuffixSilence_ > 30) {
            if (this.params.online) {
                warningOnlineParam("maxSuffixSilence");
            } else {
                warningOfflineParam("maxSuffixSilence");
            }
            this.params.setMaxSuffixSilence(0);
        }

        // looseness: 0-9
        if (looseness < 0 || looseness > 9) {
            if (this.params.online) {
                warningOnlineParam("looseness");
            } else {
                warningOfflineParam("looseness");
            }
            this.params.setLooseness(4);
        }

        // responseTimeout: 5-60
        if (responseTimeout < 5 || responseTimeout > 60) {
            if (this.params.online) {
                warningOnlineParam("responseTimeout");
            } else {
                warningOfflineParam("responseTimeout");
            }
            this.params.setResponseTimeout(15);
        }

        // connectTimeout: 5-60
        if (connectTimeout < 5 || connectTimeout > 60) {
            if (this.params.online) {
                warningOnlineParam("connectTimeout");
            } else {
                warningOfflineParam("connectTimeout");
            }
            this.params.setConnectTimeout(15);
        }

        // scale: 1-100
        if (scale < 1 || scale > 100) {
            if (this.params.online) {
                warningOnlineParam("scale");
            } else {
                warningOfflineParam("scale");
            }
            this.params.setScale(100);
        }

        // ratio: 0.8-1.5
        double ratio_s = ratio;
        if (ratio_s < 0.8 || ratio_s > 1.5) {
            if (this.params.online) {
                warningOnlineParam("ratio");
            } else {
                warningOfflineParam("ratio");
            }
            this.params.setRatio(1);
        }

        Mode mode = this.params.getMode();
        // Offline evaluation of either language allows only WORD, SENTENCE, CHAPTER and PHONEME.
        if (!this.params.online) {
            if (this.params.getLangType() == LangType.enUS) {
                if (!(mode == Mode.WORD || mode == Mode.SENTENCE || mode == Mode.CHAPTER || mode == Mode.PHONEME)) {
                    return ErrorCodes.newErrorString(ErrorCodes.errOfflineParam, "mode错误:" + mode);
                }
            }
            // zh-cmn-Hans-CN
            else if (this.params.getLangType() == LangType.zhHans) {
                if (!(mode == Mode.WORD || mode == Mode.SENTENCE || mode == Mode.CHAPTER || mode == Mode.PHONEME)) {
                    return ErrorCodes.newErrorString(ErrorCodes.errOfflineParam, "mode错误:" + mode);
                }
            }
        }


        return "";
    }

    /**
     * Returns null when paramsJson is usable, otherwise an ErrorCode. Checks run in order: mode
     * present, offline language loaded by init, mode name known and allowed, then for online QA,
     * TOPIC and RETELL the answer array, and for everything else refText presence, blankness and
     * length.
     */
    private ErrorCodes.ErrorCode checkParamsJson() {
        JSONObject params_ = this.params.getParamsJson();
        try {
            if (!params_.has("mode")) {
                ErrorCodes.ErrorCode absent = this.params.online ? ErrorCodes.errOnlineParamAbsent : ErrorCodes.errOfflineParamAbsent;
                return ErrorCodes.newError(absent, "mode" + absent.getMsg());
            }

            if (!this.params.online) {
                // Compares language strings; initEn/initZn are only set by the offline or mixed
                // branches of init.
                if (this.params.getLangType().getValue().equals(LangType.enUS.getValue()) && !initEn) {
                    return ErrorCodes.errInternalGetResultInvalidModeNull;
                }
                // zh-cmn-Hans-CN
                else if (this.params.getLangType().getValue().equals(LangType.zhHans.getValue()) && !initZn) {
                    return ErrorCodes.errInternalGetResultInvalidModeNull;
                }

            }


            String modeStr = params_.getString("mode");
            Mode mode_ = null;
            Mode[] mode_array = Mode.values();
            boolean flag = true;

            try {
                // Case-insensitive: "Sentence" becomes SENTENCE; an unknown name throws
                // IllegalArgumentException and is treated as invalid.
                mode_ = Mode.valueOf(modeStr.toUpperCase());
                // en
                if (!this.params.online && this.params.getLangType() == LangType.enUS) {
                    if (!(mode_ == Mode.WORD || mode_ == Mode.SENTENCE || mode_ == Mode.CHAPTER || mode_ == Mode.PHONEME)) {
                        flag = false;
                    }
                }
                // Unlike the English check above this applies online too, so a Chinese online task
                // accepts only these eight modes; e.g. QA is rejected for Chinese.
                if (this.params.getLangType() == LangType.zhHans) {
                    if (!(mode_ == Mode.WORD || mode_ == Mode.SENTENCE || mode_ == Mode.CHAPTER || mode_ == Mode.PHONEME || mode_ == Mode.POEM || mode_ == Mode.ELECTIVE || mode_ == Mode.RECITE || mode_ == Mode.FREEDOM)) {
                        flag = false;
                    }
                }

            } catch (IllegalArgumentException ex) {
                flag = false;
            }
            boolean valid = false;
            if (flag) {
                // valid can only become true if flag stayed true; a parsed value is always one of
                // Mode.values().
                for (Mode mode : mode_array) {
                    if (mode.equals(mode_)) {
                        valid = true;
                        break;
                    }

                }
            }
            if (!valid) {// 参数mode错误
                ErrorCodes.ErrorCode error = this.params.online ? ErrorCodes.errOnlineParam : ErrorCodes.errOfflineParam;
                return ErrorCodes.newError(error, "mode" + error.getMsg());
            }


            // Only QA, TOPIC and RETELL need an answer array; the other advanced modes pass with
            // no further checks.
            if (this.params.online && mode_.isAdvanced()) { // 在线进阶模式
                switch (mode_) {
                    case QA:
                    case TOPIC:
                    case RETELL:
                        if (!params_.has("answer")) {// 没有answer
                            ErrorCodes.ErrorCode absent = ErrorCodes.errOnlineParamAbsent;
                            return ErrorCodes.newError(absent, "answer" + absent.getMsg());
                        }
                        Object answer = params_.get("answer");
                        if (!(answer instanceof JSONArray)) { // answer不是[]
                            ErrorCodes.ErrorCode error = ErrorCodes.errOnlineParam;
                            return ErrorCodes.newError(error, "answer" + error.getMsg());
                        }
                        JSONArray array = (JSONArray) answer;
                        if (array.length() == 0) { // answer内容为空
                            ErrorCodes.ErrorCode error = ErrorCodes.errOnlineParam;
                            return ErrorCodes.newError(error, "answer" + error.getMsg());
                        }

                        // Each element must be an object with a string text; e.g.
                        // [{"text":"yes"},{"text":5}] fails with answer[1].text.
                        for (int i = 0; i < array.length(); i++) {
                            Object o = array.get(i);
                            if (!(o instanceof JSONObject)) {// v不是{}
                                ErrorCodes.ErrorCode error = ErrorCodes.errOnlineParam;
                                return ErrorCodes.newError(error, "answer" + error.getMsg());
                            }
                            JSONObject vjson = (JSONObject) o;
                            if (!vjson.has("text")) {// 没有text
                                ErrorCodes.ErrorCode error = ErrorCodes.errOnlineParamAbsent;
                                return ErrorCodes.newError(error, String.format(Locale.CHINA, "answer[%d].text", i) + error.getMsg());
                            }
                            Object v = vjson.get("text");
                            if (!(v instanceof String)) { // text不是字符串
                                ErrorCodes.ErrorCode error = ErrorCodes.errOnlineParam;
                                return ErrorCodes.newError(error, String.format(Locale.CHINA, "answer[%d].text", i) + error.getMsg());
                            }
                        }
                    default:
                        break;
                }


            } else { // 离线模式 或 在线非进阶模式
                // refText
                if (!params_.has("refText")) {
                    ErrorCodes.ErrorCode absent = this.params.online ? ErrorCodes.errOnlineParamAbsent : ErrorCodes.errOfflineParamAbsent;
                    return ErrorCodes.newError(absent, "refText" + absent.getMsg());
                } else {
                    String refText = params_.getString("refText");
                    refText = refText.trim();
                    if (refText.isEmpty()) {
                        ErrorCodes.ErrorCode empty = this.params.online ? ErrorCodes.errOnlineParam1 : ErrorCodes.errOfflineRefTextContent;
                        return ErrorCodes.newError(empty.getCode(), empty.getMsg());
                    }
                    if (!validRefTextLength(refText, mode_)) {
                        // Returns the shared error constants without a field name appended, unlike
                        // the other branches.
                        return this.params.online ? ErrorCodes.errOnlineRefTextTooLong : ErrorCodes.errOfflineRefTextTooLong;
                    }
                }
            }

            return null;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        ErrorCodes.ErrorCode error = this.params.online ? ErrorCodes.newError(ErrorCodes.errOnlineParam, "paramsJson解析失败") : ErrorCodes.newError(ErrorCodes.errOfflineParam, "paramsJson解析失败");
        System.err.println(params_);
        return error;


    }

    /**
     * Same per-language key that getAuthCode and saveAuthCode use, so the next offlineInit fetches
     * a fresh code.
     */
    private void clearAuthCode() {
        SpUtils.save(this.context, "online-auth-v2-" + this.params.langType.getValue(), "");
    }

    /**
     * Zero is what offlineInit reads as "trial period not started".
     */
    private void clearStartTime() {
        SpUtils.save(this.context, "soe-offline-start-time", 0L);
    }

    /**
     * Both the token and the raw token response are cleared; init checks the raw response key to
     * decide whether to fetch a new token.
     */
    private void clearToken() {
        SpUtils.save(this.context, "soe-token-" + appId, "");
        SpUtils.save(this.context, "soe-token-json-" + appId, "");
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Copies in 1 KB chunks until read returns -1 and flushes, but leaves both streams open.
     */
    private static void copy(InputStream istream, OutputStream ostream) throws IOException {
        final byte[] buffer = new byte[1024];
        int count;
        while (true) {
            count = istream.read(buffer);
            if (-1 == count) {
                break;
            }

            ostream.write(buffer, 0, count);
        }

        ostream.flush();
    }

    private static void copyAndClose(InputStream istream, OutputStream ostream) throws IOException {
        copy(istream, ostream);
        closeQuietly(istream);
        closeQuietly(ostream);
    }

    /**
     * 离线评测：校验模型版本，必要时重新解压模型
     */
    private void copyModel(String langType) {
        // Reinstalls the model when version.txt is missing, when its first line differs from the
        // first line of the packaged <lang>.txt, or when any file's MD5 differs from the list in
        // that .txt.
        File versionFile = new File(getModelPath() + "/model/soe/" + langType + "/version.txt");
        if (!versionFile.exists()) {
            // 不存在,解压
            deleteAndDecompress(langType);
        } else {
            try {
                FileInputStream fileInputStream = new FileInputStream(versionFile);
                String localTs = new BufferedReader(new InputStreamReader(fileInputStream)).readLine();
                BufferedReader bufferedReader;
                String netTs;
                // With the default model path the reference .txt is read from assets; with a
                // custom path it is read from "<modelPath>/<lang>.txt" next to the .tar.gz
                // archive.
                if (!getModelPath().equals(context.getExternalFilesDir(null).getPath())) {
                    // 文件夹已压缩
                    FileInputStream fileTsInputStream = new FileInputStream(getModelPath() + "/" + langType + ".txt");
                    bufferedReader = new BufferedReader(new InputStreamReader(fileTsInputStream));
                    netTs = bufferedReader.readLine();
                } else {
                    // 文件夹未压缩
                    InputStream networkTsAssets = context.getAssets().open(langType + ".txt");
                    bufferedReader = new BufferedReader(new InputStreamReader(networkTsAssets));
                    netTs = bufferedReader.readLine();
                }

                if (!netTs.equals(localTs)) {
                    // 需更新
                    deleteAndDecompress(langType);
                } else { // 重新校验
                    // Reads the rest of the same reader; only lines starting with "model" count,
                    // each "path|md5", e.g. "model/soe/en-US/config|<md5>", compared against the
                    // on-disk map from listFiles.
                    Map<String, String> networkTs3 = new LinkedHashMap<>();
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        line = line.startsWith("model") ? line : null;
                        if (line == null) {
                            continue;
                        }
                        String[] split = line.split("\\|");
                        networkTs3.put(split[0], split[1]);
                    }

                    Map<String, String> localTs3 = listFiles(new File(getModelPath(), "model/soe/" + langType));
                    // 对比
                    if (!localTs3.equals(networkTs3)) {

                        // Prints each local file whose hash differs or that the list does not name
                        // (v3 null) before reinstalling.
                        for (String key : localTs3.keySet()) {
                            String v2 = localTs3.get(key);
                            String v3 = networkTs3.get(key);
                            if (!v2.equals(v3)) {
                                System.out.println(key + " - " + v2 + " - " + v3);
                            }
                        }

                        deleteAndDecompress(langType);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 创建一个语音评测实例
     */
    public static SpeechEval createInstance(Context context) {
        // Uploads pending logs and prepares the test log before building the instance; this is the
        // only way to construct one.
        SoeLog.uploadLog(context);
        SoeTestLog.init(context);
        return new SpeechEval(context);
    }

    /**
     * Blocks the calling thread, polling every 100 ms, until one callback stores a result; init
     * calls it on its executor thread. A warning also ends the wait and becomes the returned code.
     */
    private ErrorCodes.ErrorCode createToken(String appId, String appSecret, String langType) {
        ErrorCodes.ErrorCode[] ret = {null};
        online.init(this.context, this, appId, appSecret, langType, new SpeechEvalOnline.InitListener() {
            @Override
            public void onError(String code, String msg) {
                ret[0] = ErrorCodes.newError(code, msg);
                onErrorOnline(ret[0]);
            }

            @Override
            public void onGetToken(String token) {
                ret[0] = ErrorCodes.success;
                // The token is stored per appId, so both languages share it.
                SpUtils.save(context, "soe-token-" + appId, token);
            }

            @Override
            public void onWarning(String code, String msg) {
                ret[0] = ErrorCodes.newError(code, msg);
                onWarningOnline(ret[0]);
            }
        });
        while (true) {
            if (ret[0] == null) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                break;
            }
        }
        return ret[0];
    }

    /**
     * 离线，解压assets中的tar压缩包
     */
    private void decompress(String tarPath) {
        try {
            // Unpacks a .tar from assets straight into the model path; failures are only printed.
            CompressUtil.decompressTar(context.getAssets().open(tarPath), getModelPath());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 离线，解压tar.gz压缩包
     */
    private void decompressTarGz(String fileName) {
        try {
            CompressUtil.extractTarGz(getModelPath() + "/" + fileName, getModelPath());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the installed model first, then unpacks <lang>.tar from the assets root (default
     * model path) or <lang>.tar.gz from the model path. If neither archive exists, the model stays
     * deleted.
     */
    private void deleteAndDecompress(String langType) {
        deleteModel(langType);
        {
            try {
                if (getModelPath().equals(context.getExternalFilesDir(null).getPath())) {
                    for (String fileName : context.getAssets().list("")) {
                        if (fileName.equals(langType + ".tar")) {
                            decompress(langType + ".tar");
                        }
                    }
                }else {
                    File dir = new File(getModelPath());
                    for (File fileName : dir.listFiles()) {
                        if (fileName.getName().equals(langType + ".tar.gz")) {
                            decompressTarGz(langType + ".tar.gz");
                        }
                    }
                }
            } catch (IOException e) {
                // IO errors from listing assets are rethrown unchecked and reach init's executor
                // thread.
                throw new RuntimeException(e);
            }
        }

    }

    /**
     * Depth-first delete; listFiles returns null for a plain file, so recursion stops there.
     */
    private void deleteFolder(File folder) {
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                deleteFolder(file);
            }
        }
        folder.delete();
    }

    /**
     * 删除已存在的模型
     */
    private void deleteModel(String langType) {
        deleteFolder(new File(getModelPath(), "model/soe/" + langType));
    }


    /**
     * 离线评测：拷贝模型
     */
    private void doCopy(String assetsDir, String targetDir) throws IOException {
        // Recursively copies an asset tree, skipping files whose MD5 already matches. am.open
        // throws for a directory, and that exception is what sends a directory into the recursive
        // branch.
        new File(targetDir).mkdirs();
        String[] files;
        AssetManager am = context.getAssets();
        files = am.list(assetsDir);

        for (String file : files) {
            String sep = File.separator;
            String targetFile = targetDir + sep + file;
            String assetsFile = assetsDir + sep + file;
            if (assetsDir.equals("")) {
                assetsFile = file;
            }
            File target = new File(targetFile);
            try {
                InputStream is = am.open(assetsFile);
                if (!target.isFile() || !target.exists() || !sameFile(target, is)) {
                    OutputStream os = new FileOutputStream(target);
                    copyAndClose(is, os);
                }
            } catch (IOException ex) {
                // 说明 assetFile 指向的是一个文件夹
                target.mkdir();
                doCopy(assetsFile, targetFile);
            }
        }
    }

    /**
     * Writes one "path|md5" line per entry, the same format copyModel parses from <lang>.txt.
     */
    private void generateVersionTxt(String module, Map<String, String> network) {
        System.out.println("SpeechEval.generateVersionTxt");
        System.out.println("langType = " + module);
        File file = new File(getModelPath(), "version/" + module + ".txt");
        if (file.exists()) {
            file.delete();
            System.out.println("txt exist, delete.");
        }
        file.getParentFile().mkdirs();
        try (BufferedWriter bf = new BufferedWriter(new FileWriter(file))) {
            for (String path : network.keySet()) {
                String value = network.get(path);
                bf.write(path + "|" + value + "\n");
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        System.out.println("generated version.txt path:");
        System.out.println(file.getPath());
    }

    private String getAuthCode() {
        return SpUtils.getString(this.context, "online-auth-v2-" + this.params.langType.getValue());
    }

    /**
     * 获取到期的时间戳
     */
    private long getDeadline() {
        long deadline = 1704038399000L; // 2023-12-31
        try {
            BufferedReader bufferedReader;
            // Reads the second line of <lang>.txt and needs at least three "|"-separated fields;
            // the third is decrypted to seconds and turned into milliseconds, e.g. "1700000000"
            // gives 1700000000000. A missing line or too few fields keeps the default; an empty
            // decrypt result gives -1, which offlineInit treats as no valid date.
            if (!getModelPath().equals(context.getExternalFilesDir(null).getPath())) {
                // 文件夹已压缩
                FileInputStream fileTsInputStream = new FileInputStream(getModelPath() + "/" + this.params.langType + ".txt");
                bufferedReader = new BufferedReader(new InputStreamReader(fileTsInputStream));
                bufferedReader.readLine();
            } else {
                // 文件夹未压缩
                InputStream networkTsAssets = context.getAssets().open(this.params.langType + ".txt");
                bufferedReader = new BufferedReader(new InputStreamReader(networkTsAssets));
                bufferedReader.readLine(); // skip first line
            }
            String deadline_ = bufferedReader.readLine();
            if (deadline_ == null) {
                return deadline;
            }
            String[] split = deadline_.split("\\|");
            if (split.length < 3) {
                return deadline;
            }
            String decrypted = EncryptUtils.decrypt("REPLACE_WITH_KEY", split[2]);
            boolean b = decrypted != null && !decrypted.isEmpty();
            return b ? Long.parseLong(decrypted) * 1000L : -1;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return deadline;
    }

    /**
     * Free bytes on the data partition, block size times available blocks; init compares it
     * against 100_000_000.
     */
    private long getFreeSpace() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        return (blockSize * availableBlocks); // Space left
    }

    /**
     * Second field of the same second line of <lang>.txt: "x|30|..." gives 30. A non-numeric or
     * negative value gives 7, as does a missing line.
     */
    private int getMaxDay() {
        int maxDay = 7;
        try {
            BufferedReader bufferedReader;
            if (!getModelPath().equals(context.getExternalFilesDir(null).getPath())) {
                // 文件夹已压缩
                FileInputStream fileTsInputStream = new FileInputStream(getModelPath() + "/" + this.params.langType + ".txt");
                bufferedReader = new BufferedReader(new InputStreamReader(fileTsInputStream));
                bufferedReader.readLine();
            } else {
                // 文件夹未压缩
                InputStream networkTsAssets = context.getAssets().open(this.params.langType + ".txt");
                bufferedReader = new BufferedReader(new InputStreamReader(networkTsAssets));
                bufferedReader.readLine(); // skip first line
            }
            String maxday = bufferedReader.readLine();
            if (maxday == null) {
                return maxDay;
            }
            String[] split = maxday.split("\\|");
            if (split.length < 2) {
                return maxDay;
            }
            int parsedDay = 7;
            try {
                parsedDay = Integer.parseInt(split[1]);
            } catch (NumberFormatException ignored) {
            }

            // 负数无效，使用默认值
            return parsedDay < 0 ? maxDay : parsedDay;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return maxDay;
    }

    /**
     * Lower-case mode name such as "word", used as the module in log entries.
     */
    private String getModule() {
        return this.params.getMode().toString();
    }

    /**
     * With no stored auth code, errInvalidAuth is reported at once without asking the server.
     */
    private void getOfflineExpireTime(GetOfflineExpireTimeListener listener) {
        String authCode = getAuthCode();
        if (authCode == null || authCode.trim().isEmpty()) {
            ErrorCodes.ErrorCode code = ErrorCodes.errInvalidAuth;
            listener.onError(code.getCode(), code.getMsg());
            return;
        }
        getOfflineExpireTimeCheck(listener, authCode);
    }

    /**
     * A timestamp in the check response ends it; expired (-40005) or wrong machine (-40010) fetch
     * a new code and check again recursively; invalid code or secret report errInvalidAuth; other
     * codes produce no callback.
     */
    private void getOfflineExpireTimeCheck(GetOfflineExpireTimeListener listener, String authCode) {
        SpeechEvalAuth.check(this, this.context, this.appId, this.appSecret, authCode, new SpeechEvalAuth.CheckListener() {
            @Override
            public void onGetResult(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    if (jsonObject.has("timestamp")) {
                        listener.onGetResult(jsonObject.getLong("timestamp"));
                    } else {
                        int errCode = jsonObject.getInt("error_code");
                        switch (errCode) {
                            case -40005: // 授权过期
                            case -40010: { // 机器码不匹配
                                String authCode = onlineAuth(appId, appSecret, false, false, null).authCode;
                                getOfflineExpireTimeCheck(listener, authCode);
                                break;
                            }
                            case -40001: // 授权码无效
                            case -40006: // appSecret错误
                                ErrorCodes.ErrorCode invalidAuth = ErrorCodes.errInvalidAuth;
                                listener.onError(invalidAuth.getCode(), invalidAuth.getMsg());
                                break;
                            default:
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * HMAC-SHA1 over "appId=<id>&timestamp=<seconds>", keyed with the third argument and encoded
     * as Base64. Base64.DEFAULT appends a newline, which trim() removes.
     */
    private String getSignature(String appId, long timestamp, String token) {
        String rawData = "appId=" + appId + "&timestamp=" + timestamp;
        String hmac = Base64.encodeToString(HmacSha1Signature.calculateRFC2104HMAC(rawData, token), Base64.DEFAULT);
        return hmac.trim();
    }

    /**
     * Returns 0 when never saved or after clearStartTime.
     */
    private long getStartTime() {
        return SpUtils.getLong(this.context, "soe-offline-start-time");
    }

    /* ********** internal methods ********** */

    private String getTaskId() {
        // Online this is the id the server returned in onStart (or the UUID from start before
        // that); offline it is the engine's jniTaskIdnew.
        if (params.isOnline()) {
            return taskId;
        } else {
            return jniTaskIdnew;
        }
    }

    /**
     * Treats pcm as little-endian 16-bit samples, so its length must be even. Negative samples are
     * folded to 65535 - value, e.g. -1 to 0 and -32768 to 32767. The sum is divided by the byte
     * count, twice the sample count: constant amplitude 1000 gives 500, then 10*log10(1 + 250) is
     * about 24.0.
     */
    private double getVolume(byte[] pcm) {
        double volume = 0;
        for (int i = 0; i < pcm.length; i += 2) {
            // the 16 bit can be signed
            int value = ((pcm[i] & 0xff) + ((pcm[i + 1] & 0xff) << 8));
            if (value >= 32768) {
                value = 65535 - value;
            }
            volume += Math.abs(value);
        }

        volume /= (pcm.length);
        double db = Math.log10(1 + volume / 2.0) * 10;
        return db;
    }

    private SpeechEvalOnline.WsListener getWsListener() {
        return new SpeechEvalOnline.WsListener() {
            @Override
            public void onError(String code, String msg) {
                // Ends the task without marking it cancelled, so the error below still reaches the
                // listener.
                isStart = false;
                cancelRecording(false);
                setStartCalled(false);
                removeTimeoutCallback();
                long timestamp = System.currentTimeMillis() / 1000;
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("sdk", "android");
                    jsonObject.put("timestamp", timestamp);
                    jsonObject.put("signature", getSignature(appId, timestamp, appSecret));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // These token-related codes trigger a signed token refresh in the background; its
                // response is stored for the next task and is not reported to the listener.
                if ("11019".equals(code) || "11018".equals(code) || "11002".equals(code) || "11004".equals(code)) {
                    HttpUtils.postJson(Constants.getTokenUrl() + "/" + appId, jsonObject.toString(), null, new Callback() {
                        @Override
                        public void onFailure(@NotNull Call call, @NotNull IOException e) {
                            try {
                                Thread.sleep(3000);
                            } catch (InterruptedException ee) {
                                ee.printStackTrace();
                            }
                        }

                        @Override
                        public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                            Rsp rsp = new Rsp();
                            // The raw body is stored before parsing, so even an error response
                            // replaces the cached token JSON.
                            String body = response.body().string();
                            SpUtils.save(context, "soe-token-json-" + appId, body);
                            try {
                                JSONObject jsonObject = new JSONObject(body);
                                String status = jsonObject.getString("status");
                                String message = jsonObject.getString("message");
                                rsp.setStatus(status);
                                rsp.setMessage(message);
                                Rsp.DataBean dataBean = new Rsp.DataBean();
                                if (jsonObject.has("data")) {
                                    if (!jsonObject.get("data").toString().equals("null")) {
                                        JSONObject data = jsonObject.getJSONObject("data");
                                        dataBean.setAppId(data.getString("appId"));
                                        dataBean.setToken(data.getString("token"));
                                        dataBean.setExpireTime(data.getInt("expireTime"));
                                        dataBean.setCurrentTime(data.getInt("currentTime"));
                                    }
                                    rsp.setData(dataBean);
                                    SpUtils.save(context, "soe-token-" + appId, dataBean.getToken());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (!"00000".equals(rsp.getStatus())) {
                                String status = rsp.getStatus();
                                if (status != null) {
                                    switch (status) {
                                        case "11011":
                                            rsp.setMessage(ErrorCodes.errTokenSignature.getMsg());
                                            break;
                                        case "11012":
                                            rsp.setMessage(ErrorCodes.errTokenAppIdDisabled.getMsg());
                                            break;
                                        case "11013":
                                            rsp.setMessage(ErrorCodes.errTokenAppIdError.getMsg());
                                            break;
                                        case "11014":
                                            rsp.setMessage(ErrorCodes.errTokenError.getMsg());
                                            break;
                                        case "11015":
                                            rsp.setMessage(ErrorCodes.errTokenInvalidTime.getMsg());
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        }
                    });
                }
                // Clearing the token makes the next init fetch a new one.
                if ("11007".equals(code)) {
                    clearToken();
                }
                // 23112 is reported under the SDK's own online timeout code and message.
                if ("23112".equals(code)) {
                    ErrorCodes.ErrorCode timeout = ErrorCodes.errOnlineTimeout;
                    onErrorOnline(timeout.getCode(), timeout.getMsg());
                } else {
                    isStart = false;
                    onErrorOnline(code, msg);
                }
            }

            @Override
            public void onRealtimeResult(String result) {
                // Results after cancel are dropped; isStart is cleared so a new recorder start is
                // allowed.
                if (cancelCalled) {
                    return;
                }
                isStart = false;
                SpeechEval.this.onRealtimeResult(result, true);
                if (!renameWavFile) {
                    return;
                }
                rename(result, true);
            }

            @Override
            public void onResult(String result) {
                if (cancelCalled) {
                    return;
                }
                isStart = false;
                SpeechEval.this.onResult(result, true);
                if (!renameWavFile) {
                    return;
                }
                rename(result, true);
            }

            @Override
            public void onStart(String taskId_) {
                // Storing the server id makes getTaskId and every later callback use it; listener
                // must be set.
                taskId = taskId_;
                listener.onWsStart(taskId_);
            }

            @Override
            public void onWarning(String code, String msg) {
                onWarningOnline(code, msg);
                // 23108 is reported as a warning but ends the task like an error: recording stops
                // and start flags are cleared.
                if (code.equals("23108")) {
                    isStart = false;
                    cancelRecording(false);
                    setStartCalled(false);
                    removeTimeoutCallback();
                }
            }

            @Override
            public void onCompleted() {

            }
        };
    }

    /**
     * Runs the native model and session init and maps its code. 0 is success, -90 means missing
     * model files; -40001, -40002 and -40006 restart offlineInit to fetch a new auth code, as do
     * expired and wrong-machine codes. Other codes are mapped by the "type" of failing step
     * ("model" or "session") and reported with that step.
     */
    private ErrorCodes.ErrorCode initModelSession(String appId, String appSecret, String authCode, String langType) {
        String json = offlineInitModelSession(context, getModelPath(), langType, authCode);
        int code = JSONUtils.getInt(json, "code");
        if (code == 0) {
            return ErrorCodes.success;
        } else {
            if (code == -90) {
                ErrorCodes.ErrorCode err = ErrorCodes.errInitModel_ModelOrConfigFileDoseNotExist;
                onErrorOffline(err);
                return err;
            }
            switch (code) {
                case -40001:
                case -40002:
                case -40006:
                    return offlineInit(appId, appSecret, false, langType);
                default:
                    String type = JSONUtils.getString(json, "type");
                    String msg = JSONUtils.getString(json, "msg");
                    ErrorCodes.ErrorCode error = null;
                    String step = null;
                    switch (type) {
                        case "model":
                            step = "soe_init_model";
                            switch (code) {
                                case -10000:
                                    error = ErrorCodes.errInitModel_ModelOrConfigFileDoseNotExist;
                                    break;
                                case -11000:
                                    error = ErrorCodes.errInvalidModel;
                                    break;
                                case -11002:
                                    error = ErrorCodes.errInternalInitModelParamAbsent;
                                    break;
                                case -32767:
                                    error = ErrorCodes.errInitModelOutJsonSize;
                                    break;
                                case -40005:
                                    error = ErrorCodes.errInvalidTime;
                                    break;
                                case -40010:
                                    error = ErrorCodes.errInvalidMachine;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        case "session":
                            step = "soe_init_session";
                            switch (code) {
                                case -10002:
                                    error = ErrorCodes.errInternalInitSessionExceedMax;
                                    break;
                                case -11002:
                                    error = ErrorCodes.errInternalInitSessionParamAbsent;
                                    break;
                                case -11000:
                                    error = ErrorCodes.errInternalInitSessionModelNotLoaded;
                                    break;
                                case -32767:
                                    error = ErrorCodes.errInitSessionOutJsonSize;
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }

                    // Unmapped codes keep the engine's own code and message.
                    if (error == null) {
                        error = ErrorCodes.newError(code, msg);
                    }
                    if (error.equals(ErrorCodes.errInvalidMachine) || error.equals(ErrorCodes.errInvalidTime)) {
                        return offlineInit(appId, appSecret, false, langType);
                    } else {
                        if (step == null) {
                            onErrorOffline(error);
                        } else {
                            onErrorOffline(error, step, code, msg);
                        }
                        return error;
                    }


            }
        }
    }

    /**
     * Returns true, after notifying the StartListener and reporting an error, when audio is saved
     * to a path that is an existing directory or checkParams fails. Only the parameter failure
     * sets startError, which makes feed ignore audio.
     */
    private boolean invalidAudioSavePathOrParams(StartListener listener) {
        if (this.saveAudio && this.audioSavePath != null && this.audioSavePath.trim().length() != 0 && new File(this.audioSavePath).isDirectory()) {
            ErrorCodes.ErrorCode errInvalidAudioPath = ErrorCodes.errInvalidAudioPath;
            onStart(listener, errInvalidAudioPath);
            onErrorOffline(errInvalidAudioPath);
            return true;
        }
        String paramsCheckResult = checkParams();
        if (!paramsCheckResult.isEmpty()) {
            startError = true;
            ErrorCodes.ErrorCode error = ErrorCodes.newError(JSONUtils.getString(paramsCheckResult, "code"), JSONUtils.getString(paramsCheckResult, "msg"));
            onStart(listener, error);
            onErrorOffline(error);
            return true;
        }
        return false;
    }

    private boolean isEmpty(String str) {
        return str == null || str.trim().isEmpty();
    }

    /**
     * Maps each file under dir, by its path from the model path (e.g. "model/soe/en-US/config"),
     * to the hex MD5 of its content, in the form of the model's .txt lines.
     */
    private Map<String, String> listFiles(File dir) {
        Map<String, String> map = new LinkedHashMap<>();
        File[] files = dir.listFiles();
        if (files == null) {
            return map;
        }
        // Sorting keeps the map in a stable order; Map.equals in copyModel ignores order anyway.
        Arrays.sort(files);
        // Skips the model path and its separator: with "/data/x" base is 8, so
        // "/data/x/model/soe/en-US/config" becomes "model/soe/en-US/config".
        int base = new File(getModelPath()).getPath().length() + 1;
        for (File file : files) {
            if (file.isDirectory()) {
                map.putAll(listFiles(file));
                continue;
            }
            try (FileInputStream fis = new FileInputStream(file)) {
                map.put(file.getPath().substring(base), new String(Hex.encodeHex(DigestUtils.md5(fis))));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return map;
    }

    private void offlineDoStart(StartListener listener) {
        if (invalidAudioSavePathOrParams(listener)) {
            // Validation failed before the engine issued a task id, so errors should be logged
            // under taskId.
            offTask = false;
            return;
        }
        // version.txt is the marker that copyModel installed the model for this language.
        if (!new File(getModelPath() + "/model/soe/" + this.params.langType + "/version.txt").exists()) {
            ErrorCodes.ErrorCode errInit = ErrorCodes.errInitModel_ModelOrConfigFileDoseNotExist;
            onErrorOffline(errInit, "offlineDoStart", 12150, errInit.getMsg());
            onStart(listener, errInit);
            return;
        }
        String json = offlineStart();
        offTask = true;
        // Per-task counters are reset only after the native start call, just before the result is
        // judged.
        dataLen = 0;
        offLineAudioLengthZero = false;
        int code = JSONUtils.getInt(json, "code");
        // -20101 is accepted as a successful start alongside 0.
        if (code == 0 || code == -20101) {
            onStart(listener, ErrorCodes.success);
        } else {
            ErrorCodes.ErrorCode error = null;
            String msg = JSONUtils.getString(json, "msg");
            switch (code) {
                case -11000:
                    error = ErrorCodes.errInternalTextEmpty;
                    break;
                case -11002:
                    error = ErrorCodes.errInternalResetSessionInvalidParam;
                    break;
                case -11003:
                    error = ErrorCodes.errInternalTextTooLong;
                    break;
                case -10005:
                    error = ErrorCodes.errInitSession_InvalidModel;
                    break;
                case -32767:
                    error = ErrorCodes.errInternalResetSessionOutJsonSize;
                    break;
                case -32768:
                    error = ErrorCodes.errInternalResetSessionInvalidMode;
                    break;
                case -40001:
                case -40002:
                case -40006:
                    error = ErrorCodes.errInvalidAuth;
                    break;
                case -40005:
                    error = ErrorCodes.errInvalidTime;
                    break;
                case -40010:
                    error = ErrorCodes.errInvalidMachine;
                    break;
                default:
                    break;
            }
            if (error == null) {
                error = ErrorCodes.newError(code, msg);
            }
            if (error.equals(ErrorCodes.errInvalidMachine) || error.equals(ErrorCodes.errInvalidTime)) {
                // A wrong-machine or expired result fetches and stores a new auth code, then
                // retries the whole start, which reads the stored code again.
                authCode = onlineAuth(appId, appSecret, false, false, null).authCode;
                offlineDoStart(listener);
            } else {
                onErrorOffline(error, "soe_reset_session", code, msg);
                onStart(listener, error);
            }


            return;
        }
    }

    /**
     * Loads the offline model, with or without online auth. With check and a stored code it loads
     * directly. Otherwise online auth starts on a new thread while local trial data decides: no
     * valid date or past the deadline waits for auth; on first use the start time is saved and the
     * model loads without a code unless maxDay is 0; later it loads at once when maxDay is above 8
     * and waits otherwise.
     */
    private ErrorCodes.ErrorCode offlineInit(String appId, String appSecret, boolean check, String langType) {
        String authCode = getAuthCode();
        // Synchronized because the auth thread adds to it while waitForAuthThenInit reads it.
        List<ErrorCodes.ErrorCode> listRen = Collections.synchronizedList(new ArrayList<>());
        if (!authCode.isEmpty()) {
            if (check) {
                this.authCode = authCode;
                return prepareInitModelSession(appId, appSecret, authCode, langType);
            }
        }
        new Thread(() -> {
            boolean useCheckLocalAuthCode = check;
            final ErrorCodes.ErrorCode[] result;
            result = new ErrorCodes.ErrorCode[]{offlineInitOnlineAuth(appId, appSecret, useCheckLocalAuthCode)};
            listRen.add(result[0]);
        }).start();
        int maxDay = getMaxDay();
        long deadline = getDeadline();
        if (deadline == -1){// 未设置有效日期
            return waitForAuthThenInit(appId, appSecret, listRen, check, langType);
        }
        if (System.currentTimeMillis() > deadline) {
            return waitForAuthThenInit(appId, appSecret, listRen, check, langType);
        }
        long startTime = getStartTime();
        if (startTime == 0) {
            saveStartTime();
            if (maxDay == 0) {
                return waitForAuthThenInit(appId, appSecret, listRen, check, langType);
            } else {
                return prepareInitModelSession(appId, appSecret, "", langType);
            }
        }

        long remainDay = (System.currentTimeMillis() - startTime) / 1000L;
        if (8 < maxDay && maxDay != 0) {
            return prepareInitModelSession(appId, appSecret, "", langType);
        }
        return waitForAuthThenInit(appId, appSecret, listRen, check, langType);
    }

    private String offlineInitModelSession(Context context, String modelPath, String langType, String authCode) {
        return this.offline.init(this, context, modelPath, langType, this.params.sampleRate, authCode);
    }

    @Nullable
    private ErrorCodes.ErrorCode offlineInitOnlineAuth(String appId, String appSecret, boolean check) {
        OnlineAuthResult onlineAuthResult = onlineAuth(appId, appSecret, check, false, null);
        if (ErrorCodes.errNetwork.equals(onlineAuthResult.err) || ErrorCodes.errNoInternetConnection.equals(onlineAuthResult.err)) {
            new Thread(() -> {
                long sleepTime = 15000;
                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException ignored) {
                }
                offlineInitOnlineAuth(appId, appSecret, check);
            }).start();
            return ErrorCodes.timeout;
        } else {
            if (ErrorCodes.success.equals(onlineAuthResult.err)) {
                authCode = onlineAuthResult.authCode;
                ErrorCodes.ErrorCode errorCode = SpeechEvalAuth.check(this, context, appId, appSecret, onlineAuthResult.authCode, null);
                if (ErrorCodes.success.equals(errorCode)) {
                    // 成功的情况下不返回事件
                    return ErrorCodes.success;
                } else {
                    return errorCode;
                }
            } else {
                ErrorCodes.ErrorCode errorCode = onlineAuthResult.err;
                switch (errorCode.getCode()) {
                    case "12191":
                    case "12192":
                    case "12193":
                    case "12194":
                    case "12195":
                    case "12198":
                        authCode = "error";
                        onWarningOffline(onlineAuthResult.err);
                        return onlineAuthResult.err;
                    default:
                        return ErrorCodes.success;
                }
            }
        }
    }

    /**
     * Clears the timeout and maps error_code; 0 and -20100 go straight on. Volume too low, too
     * short and empty audio only raise a warning and the result is still converted and delivered;
     * other mapped or unmapped codes raise an error and stop here. A converted result is dropped
     * if the timeout already fired or the task was cancelled.
     */
    private void offlineOnResult(String json) {
        removeTimeoutCallback();
        int code = JSONUtils.getInt(json, "error_code");
        if (code != 0 && code != -20100) {
            String msg = JSONUtils.getString(json, "message");
            ErrorCodes.ErrorCode error = null;
            String step = "soe_get_result";
            switch (code) {
                case -10005:
                    if (msg.contains("Failed to set data to frontend")) {
                        error = ErrorCodes.errInternalGetResultErr1;
                    } else if (msg.contains("Failed to calc prob")) {
                        error = ErrorCodes.errInternalGetResultErr2;
                    } else {
                        error = ErrorCodes.newError(code, msg);
                    }
                    break;
                case -11000:
                    error = ErrorCodes.errAudioVolumeTooLow;
                    break;
                case -11002:
                    error = ErrorCodes.errInternalGetResultParam;
                    break;
                case -11003:
                    error = ErrorCodes.errInternalTextTooLong;
                    break;
                case -11007:
                    error = ErrorCodes.errAudioTooShort;
                    break;
                case -32767:
                    error = ErrorCodes.errInternalGetResultOutJsonSize;
                    break;
                case -32768:
                    error = ErrorCodes.errInternalGetResultInvalidMode;
                    break;
                default:
                    break;
            }
            if (error == null) {
                onErrorOffline(ErrorCodes.newError(code, msg), step, code, msg);
                return;
            }
            // No bytes were fed at all (dataLen 0 at doStop), so the low-volume code is reported
            // as empty audio.
            if (error.equals(ErrorCodes.errAudioVolumeTooLow) && offLineAudioLengthZero) {
                error = ErrorCodes.errAudioEmpty;
                onWarningOffline(error.getCode(), error);
            } else if (error.equals(ErrorCodes.errAudioVolumeTooLow) || error.equals(ErrorCodes.errAudioTooShort) || error.equals(ErrorCodes.errAudioEmpty)) {
                // 音频音量太小返回音频为空提示
                onWarningOffline(error.getCode(), error);
            } else { // msg
                onErrorOffline(error, step, code, msg);
                return;
            }
        }
        json = offline.convertResult(context, jniTaskIdnew, json, params, appId);

        if (timeout) {
            return;
        }
        if (!cancelCalled) {
            onResult(json, false);
        }
    }

    /**
     * The check argument is passed on as onlineAuth's renew flag; its own check is always false,
     * so a new code is requested.
     */
    private void offlineRenew(String appId, String appSecret, boolean check, SpeechEvalAuth.RenewalListener listener) {
        onlineAuth(appId, appSecret, false, check, listener);
    }

    /**
     * 16 kHz 16-bit mono is 32 bytes per millisecond, so the optional sleep paces feeding at real
     * time: a 1920-byte chunk sleeps 60 ms. An empty reply or code 0 means the chunk was accepted.
     */
    private void offlineSetData(byte[] pcm) {
        dataLen += pcm.length;
        String json = offlineDoSetData(pcm);
        if (this.sleep) {
            long sleep_l = pcm.length / 32;
            try {
                Thread.sleep(sleep_l);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (json.isEmpty()) {
            return;
        }

        int code = JSONUtils.getInt(json, "error_code");
        if (code == 0) {
            return;
        }
        String msg = JSONUtils.getString(json, "message");

        ErrorCodes.ErrorCode error = null;
        String step = "soe_set_data";
        switch (code) {
            case -10005:
                if (msg.contains("Failed to set data to frontend")) {
                    error = ErrorCodes.errInternalSetDataErr1;
                } else if (msg.contains("Failed to calc prob")) {
                    error = ErrorCodes.errInternalSetDataErr2;
                } else {
                    error = ErrorCodes.newError(code, msg);
                }
                break;
            case -11002:
                error = ErrorCodes.errInternalSetDataParam;
                break;
            case -11003:
                error = ErrorCodes.errAudioTooLong;
                break;
            case -32767:
                error = ErrorCodes.errInternalSetDataOutJsonSize;
                break;
            default:
                break;

        }

        if (error == null) {
            error = ErrorCodes.newError(code, msg);
        }

        // Checked after mapping: -11009 only warns and the task goes on, -11008 warns and stops
        // the task, so neither reaches onErrorOffline.
        if (code == -11009) {
            onWarningOffline(ErrorCodes.errInternalSetDataMaxP);
            return;
        }
        if (code == -11008) {
            onWarningOffline(ErrorCodes.errInternalSetDataMaxS);
            stop();
            return;
        }
        onErrorOffline(error, step, code, msg);
    }

    /**
     * Returns an error JSON string when paramsJson or its mode is missing; otherwise hands the
     * chunk to the engine with callbacks for over-long audio, call-order errors, realtime results
     * and audio saving.
     */
    private String offlineDoSetData(byte[] pcm) {
        if (this.params.paramsJson == null) {
            return ErrorCodes.newErrorString(ErrorCodes.errOfflineParam, "mode错误:" + this.params.getMode());
        }
        if (this.params.getMode() == null) {
            return ErrorCodes.newErrorString(ErrorCodes.errOfflineParam, "mode错误:" + this.params.getMode());
        }

        return this.offline.setData(this, pcm, this.params.langType, this.params.sampleRate, this.params.getMode(), this.saveAudio, new JNIImpl.SetDataListener() {
            @Override
            public void audioTooLong() {
                onAudioTooLongOffline();
                removeTimeoutCallback();
                stopRecording();
            }

            @Override
            public void invokeOrderError() {
                // With the SDK recorder, feed can run before the engine started, so the order
                // error is only reported for caller-fed audio.
                if (!useSdkRecorder) {
                    ErrorCodes.ErrorCode sdkErr = ErrorCodes.errInvokeOrder;
                    ErrorCodes.ErrorCode error = ErrorCodes.newError(sdkErr.getCode(), sdkErr.getMsg() + ":setData前未调用start");
                    onErrorOffline(error);
                }
                removeTimeoutCallback();

            }

            @Override
            public void onRealtimeResult(String json) {
                try {
                    // Realtime results are only forwarded in SENTENCE and CHAPTER modes; other
                    // modes ignore them.
                    if (params.getMode() != Mode.SENTENCE && params.getMode() != Mode.CHAPTER) {
                        // 仅句子和篇章模式返回实时结果
                    } else {
                        // use realtime result
                        JSONObject jsonObject = new JSONObject(json);
                        int code = jsonObject.getInt("error_code");
                        if (code == -11008) {
                            onWarningOffline(ErrorCodes.errInternalSetDataMaxS);
                            stop();
                            return;
                        }
                        if (code == -11009) {
                            onWarningOffline(ErrorCodes.errInternalSetDataMaxP);
                            return;
                        }
                        if (code == 0) {
                            JSONObject result = jsonObject.getJSONObject("result");
                            // Adds a seconds timestamp and the task id for the current language
                            // before forwarding.
                            result.put("timestamp", System.currentTimeMillis() / 1000);
                            if (params.langType.equals(LangType.enUS)) {
                                result.put("taskId", jniTaskId);
                            } else {
                                result.put("taskId", jniTaskIdZh);
                            }

                            SpeechEval.this.onRealtimeResult(result.toString(), true);
                        }
                    }
                } catch (JSONException e) {
                    // A malformed realtime JSON is rethrown unchecked on the feeding thread.
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void saveAudio(byte[] pcmArray) {
                SpeechEval.this.saveAudio(pcmArray);
            }
        });
    }

    private String offlineStart() {
        // The startSave callback opens the temporary PCM file when the engine starts saving audio.
        return this.offline.start(this, this.context, getAuthCode(), this.params.langType, this.params.getMode(), this.params.looseness, this.params.scale, this.params.sampleRate, this.params.getRefText(), this.params.getRatioStr(), this.saveAudio, new JNIImpl.StartSaveListener() {
            @Override
            public void startSave() {
                SpeechEval.this.startSave();
            }
        }, this.params.realtime, this.params.getMaxPrefixSilence(), this.params.getMaxSuffixSilence());
    }

    private void offlineStop() {

        // The engine answers through these callbacks: the result goes through offlineOnResult and
        // then the optional rename, stopSave finishes the WAV file, and stopSending is forwarded
        // to the listener.
        this.offline.stop(this, this.saveAudio, this.params.langType, this.params.sampleRate, new JNIImpl.StopListener() {
            @Override
            public void invokeOrderError() {
                if (!SpeechEval.this.useSdkRecorder) {
                    ErrorCodes.ErrorCode sdkErr = ErrorCodes.errInvokeOrder;
                    ErrorCodes.ErrorCode error = ErrorCodes.newError(sdkErr.getCode(), sdkErr.getMsg() + ":stop前未调用start");
                    onErrorOffline(error);
                }
                removeTimeoutCallback();
            }

            @Override
            public void onResult(String result) {
                isStart = false;
                offlineOnResult(result);
                if (!renameWavFile) {
                    return;
                }
                rename(result, false);
            }

            @Override
            public void stopSave() {
                SpeechEval.this.stopSave();
            }

            @Override
            public void stopSending() {
                SpeechEval.this.listener.onStopSending();
            }
        });
    }

    /**
     * Reports once per task and then marks it cancelled, so the result that follows is not
     * delivered.
     */
    private void onAudioTooLongOffline() {
        if (onAudioTooLongCalled) {
            return;
        }
        onAudioTooLongCalled = true;
        onErrorOffline(ErrorCodes.errAudioTooLong);
        cancelCalled = true;
    }

    private void onRealtimeResult(String result, boolean online) {
        this.listener.onRealtimeResult(result);
    }

    /**
     * English offline results first log their mode and any out-of-vocabulary words, e.g. words
     * "foo" and "bar" logged as "foo|bar". A missing params.request.params.mode path throws, is
     * printed, and the result is still delivered.
     */
    private void onResult(String json, boolean online) {
        // 英文离线结果：记录模式及oov单词
        if (LangType.enUS == this.params.getLangType() && !online) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                String mode = jsonObject.getJSONObject("params").getJSONObject("request").getJSONObject("params").getString("mode");
                logOfflineResult(mode, "normal", "");
                if (jsonObject.has("wordInfo")) {
                    JSONArray wordInfo = jsonObject.getJSONArray("wordInfo");
                    List<String> oovWords = new ArrayList<>();
                    for (int i = 0; i < wordInfo.length(); i++) {
                        JSONObject word = wordInfo.getJSONObject(i);
                        if ("oov".equals(word.getString("type"))) {
                            oovWords.add(word.getString("refText"));
                        }
                    }
                    if (!oovWords.isEmpty()) {
                        logOfflineResult(mode, "oov", String.join("|", oovWords));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        this.listener.onResult(json);
    }

    private void onStart(StartListener listener, ErrorCodes.ErrorCode startResult) {
        if (listener == null) {
            return;
        }
        listener.onStart(startResult);
    }

    /**
     * Unlike the two-argument overload this one is not suppressed after cancel.
     */
    private void onWarningOffline(ErrorCodes.ErrorCode error) {
        SoeLog.offlineWarning(this.context, this.appId, getTaskId(), getModule(), error, this.params.online, this.params.langType);
        this.listener.onWarning(getTaskId(), error.getCode(), error.getMsg());
    }

    private void onlineDoStart(StartListener listener) {
        if (invalidAudioSavePathOrParams(listener)) {
            return;
        }
        // responseTimeout is clamped to DEFAULT_TIMEOUT (15) once more before connecting.
        if (this.params.getResponseTimeout() < 5 || this.params.getResponseTimeout() > 60) {
            this.params.setResponseTimeout(Params.DEFAULT_TIMEOUT);
        }
        this.online.start(this, this.context, getAppId(), getAppSecret(), this.params.langType.value, listener);
    }

    /**
     * An invalid auth code is cleared and offlineInit runs again without check, so it fetches a
     * new one instead of reusing the stored one.
     */
    private ErrorCodes.ErrorCode prepareInitModelSession(String appId, String appSecret, String authCode, String langType) {
        ErrorCodes.ErrorCode errorCode = initModelSession(appId, appSecret, authCode, langType);
        if (errorCode.equals(ErrorCodes.errInvalidAuth)) {
            clearAuthCode();
            return offlineInit(appId, appSecret, false, langType);
        } else {
            return errorCode;
        }
    }

    /**
     * Removes every callback and message on the handler, not just timeoutCallback; timeoutCallback
     * is the only thing posted to it here.
     */
    private void removeTimeoutCallback() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Renames the last saved WAV to
     * "<n>-<refText>-<overall>-<yyyyMMdd-HHmmss>-online|offline.wav", where n counts .wav files in
     * its folder including itself. E.g. 3 files, refText "hello" and overall 85.5 give
     * "3-hello-85.5-<time>-online.wav". Offline results hold these fields under "result"; a
     * missing overall ends silently.
     */
    private void rename(String result, boolean onLine) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (!onLine) {
                jsonObject = jsonObject.getJSONObject("result");
            }
            String name = "";
            if (jsonObject.has("refText")) {
                name = jsonObject.getString("refText");
            }
            double score = jsonObject.getDouble("overall");
            if (lastWavPath == null) {
                return;
            }
            File lastWavFile = new File(lastWavPath);
            if (!lastWavFile.exists()) {
                return;
            }

            File path = lastWavFile.getParentFile();

            int length = path.list(new FilenameFilter() {
                @Override
                public boolean accept(File file, String s) {
                    return s.endsWith(".wav");
                }
            }).length;
            name = length + "-" + name + "-" + score + "-" + new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date()) + "-";
            if (onLine) {
                name += "online";
            } else {
                name += "offline";
            }
            name += ".wav";
            lastWavFile.renameTo(new File(lastWavFile.getParentFile(), name));

        } catch (JSONException e) {
        }
    }

    /**
     * Compares hex MD5 of the stream and the file; any IOException, including from reset on the
     * stream, gives false and the file is copied again.
     */
    private boolean sameFile(File file, InputStream inputStream) {
        try {
            byte[] inputMd5Bytes = DigestUtils.md5(inputStream);
            String inputMd5 = new String(Hex.encodeHex(inputMd5Bytes));
            byte[] fileInputStream = DigestUtils.md5(new FileInputStream(file));
            String fileMd5 = new String(Hex.encodeHex(fileInputStream));
            inputStream.reset();
            return inputMd5.equals(fileMd5);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The key holds only the language, not appId.
     */
    private void saveAuthCode(String appId, String authCode) {
        SpUtils.save(this.context, "online-auth-v2-" + this.params.langType.getValue(), authCode);
    }

    /**
     * 保存时间戳
     */
    private void saveStartTime() {
        SpUtils.save(this.context, "soe-offline-start-time", System.currentTimeMillis());
    }

    /**
     * Clears cancel for the new task and starts recording. Engine start happens in the recorder's
     * onStart; each chunk in getData is fed and then passed on with its volume; a failed start
     * stops the recorder, and onStop calls doStop only after a successful start.
     */
    private void startRecording(Recorder recorder, final StartListener wrapped) {
        cancelCalled = false;
        recorder.start(new Recorder.Listener() {

            private boolean success;

            @Override
            public void getData(byte[] audio) {
                feed(audio);
                if (listener != null) {
                    listener.onGetAudio(audio);
                    double volume = getVolume(audio);
                    listener.onGetVolume(volume);
                }
            }

            @Override
            public void onStart() {
                SoeTestLog.log("Recorder,onStart", "");
                if (listener != null) {
                    listener.onStartRecording();
                }
                recorderStarted = true;
                start(true, new StartListener() {
                    @Override
                    public void onStart(ErrorCodes.ErrorCode error) {
                        String code = error.getCode();
                        if (wrapped != null) {
                            // isStart is only set when a StartListener was given.
                            isStart = true;
                            wrapped.onStart(error);
                        }

                        // "00000" is the success code; anything else stops the recorder, whose
                        // onStop then only resets flags.
                        success = code.equals("00000");
                        if (!success) {
                            isStart = false;
                            recorderStarted = false;
                            stopRecording();
                        }
                    }
                });
            }

            @Override
            public void onStop() {
                // If the websocket is still connecting, audio and stop are queued to be sent once
                // it connects.
                if (online.getReadyState() == SoeOkhttpWsClient.ReadyStates.NOT_YET_CONNECTED) {
                    online.setSendDataAndStop(true);

                }
                SoeTestLog.log("Recorder,onStop", "");
                if (!success) {
                    setStartCalled(false);

                    recorderStarted = false;
                    return;
                }
                doStop();
                recorderStarted = false;
                setStartCalled(false);
                if (recorder != null) {
                    recorder.release();
                }
            }
        });
    }

    private void stopRecording() {
        if (this.recorder != null) {
            this.recorder.stop();
        }
    }

    /**
     * Modes not listed, such as QA or CHOICE, keep maxLength 0, so only an empty refText passes
     * for them. E.g. WORD with "apple" is 5 <= 100.
     */
    private boolean validRefTextLength(String refText, Mode mode) {
        int maxLength = 0;
        switch (mode) {
            case WORD: {
                maxLength = MAX_CHAR_WORD;
                break;
            }
            case SENTENCE: {
                maxLength = MAX_CHAR_SENTENCE;
                break;
            }
            case CHAPTER: {
                maxLength = MAX_CHAR_CHAPTER;
                break;
            }
            case PHONEME: {
                maxLength = MAX_CHAR_PHONEME;
                break;
            }
            case WORDCHECK:
                maxLength = MAX_CHAR_WORD;
                break;
            case SENTENCECHECK:
                maxLength = MAX_CHAR_SENTENCE;
                break;
            case POEM:
            case RECITE:
            case FREEDOM:
                maxLength = MAX_CHAR_CHAPTER;
                break;
            default:
                break;
        }
        return refText.length() <= maxLength;
    }

    /**
     * Spins without sleeping until the auth thread posts a result. Success clears the trial start
     * time and loads the model without a code. A failure while maxDay is above 8 and the deadline
     * has not passed returns licence codes 12191 to 12195 and retries auth synchronously for any
     * other code; otherwise 11111 maps to errNetwork, 12101 to errInvalidAuth, and the rest are
     * returned unchanged.
     */
    private ErrorCodes.ErrorCode waitForAuthThenInit(String appId, String appSecret, List<ErrorCodes.ErrorCode> listRen, boolean check, String langType) {
        while (true) {
            if (listRen.isEmpty()) {
                // 空着
            } else {
                ErrorCodes.ErrorCode authEnd = listRen.remove(0);
                // 三种情况 success,非授权异常，授权异常
                if (authEnd.equals(ErrorCodes.success)) {
                    clearStartTime();
                    return prepareInitModelSession(appId, appSecret, "", langType);
                }

                int maxDay = getMaxDay();
                long currentTimeMillis = System.currentTimeMillis();
                long startTime = getStartTime();
                long deadline = getDeadline();

                long remainDay = (currentTimeMillis - startTime) / 1000L;
                if (8 < maxDay && maxDay != 0 && currentTimeMillis < deadline) {
                    switch (authEnd.getCode()) {
                        case "12191":
                        case "12192":
                        case "12193":
                        case "12194":
                        case "12195":
                            return authEnd;
                        default: {
                            ErrorCodes.ErrorCode errorCode = offlineInitOnlineAuth(appId, appSecret, check);
                            ArrayList<ErrorCodes.ErrorCode> list = new ArrayList<>();
                            list.add(errorCode);
                            return waitForAuthThenInit(appId, appSecret, list, check, langType);
                        }
                    }
                } else {
                    if ("11111".equals(authEnd.getCode())) {
                        return ErrorCodes.errNetwork;
                    } else if ("12101".equals(authEnd.getCode())) {
                        return ErrorCodes.errInvalidAuth;
                    } else {
                        return authEnd;
                    }
                }
            }
        }
    }

    /**
     * Appends ":field" to the message, e.g. ":looseness", and routes by params.online, so this
     * offline code can also go out as an online warning.
     */
    private void warningOfflineParam(String field) {
        ErrorCodes.ErrorCode initial = ErrorCodes.errOfflineParam;
        ErrorCodes.ErrorCode err = new ErrorCodes.ErrorCode(initial.getCode(), initial.getMsg() + ":" + field);
        if (this.params.online) {
            onWarningOnline(err.getCode(), err);
        } else {
            onWarningOffline(err.getCode(), err);
        }

    }

    private void warningOnlineParam(String field) {
        ErrorCodes.ErrorCode initial = ErrorCodes.errOnlineParam;
        ErrorCodes.ErrorCode err = new ErrorCodes.ErrorCode(initial.getCode(), initial.getMsg() + ":" + field);
        if (this.params.online) {
            onWarningOnline(err.getCode(), err);
        } else {
            onWarningOffline(err.getCode(), err);
        }
    }

    /**
     * 取消语音评测本次任务，回调函数不再接收任何事件<br>
     * Cancel this task, no event will be received in callback
     */
    public void cancel() {
        // Clears both start flags first so a new start is allowed at once.
        setStartCalled(false);
        isStart = false;
        if (this.params.online) {
            this.online.cancel();
        }
        if (useSdkRecorder) {
            cancelRecording(true);
        } else {
            cancelSetData();
        }
    }

    /**
     * 清理录音文件<br>
     * 将会删除通过录音机保存的录音文件<br>
     * Clear audio files<br>
     * Delete the audio files that saved from the recorder
     */
    public void clearAudioFiles() {
        // Only the "output" folder is cleaned; temporary .pcm files from startSave live in the
        // external files root. listFiles gives null when the folder does not exist.
        File[] files = new File(context.getExternalFilesDir(null), "output").listFiles(file -> {
            String name = file.getName();
            return name.endsWith(".wav") || name.endsWith(".pcm") || name.endsWith(".txt");
        });
        if (files == null) {
            return;
        }
        for (File file : files) {
            file.delete();
        }
    }

    /**
     * 创建录音机<br>
     * 录音机用于读取多媒体设备输入的音频数据<br>
     * 录音机将收到的音频数据传给SDK进行评测<br>
     * Create Recorder<br>
     * Recorder is used to read the multimedia audio data,which will be send to the SDK to score<br>
     */
    public Recorder createRecorder() {
        // -1 is PackageManager.PERMISSION_DENIED; the error is reported but the recorder is still
        // created.
        if (ContextCompat.checkSelfPermission(context, "android.permission.RECORD_AUDIO") == -1) {
            this.onError(ErrorCodes.errLackRecordingPermission);
        }
        this.recorder = new Recorder(context);
        return this.recorder;
    }

    /**
     * 销毁实例<br>
     * Destroy this instance<br>
     */
    public void destroy() {
        this.taskId = "";
        this.offline.finishAll();
    }

    /**
     * Offline: an empty task is flagged, the response timeout is posted (15 s becomes 15000 ms),
     * and the engine is asked for the final result.
     */
    public void doStop() {
        if (this.params.online) {
            this.online.stop(this, new SpeechEvalOnline.StopListener() {
                @Override
                public void onStopSending() {
                    SpeechEval.this.listener.onStopSending();
                }
            });
        } else {
            if (dataLen == 0) {
                offLineAudioLengthZero = true;
            }
            int responseTimeout = this.params.getResponseTimeout();
            this.handler.postDelayed(this.timeoutCallback, responseTimeout * 1000L);
            dataLen = 0;

            offlineStop();
        }

    }

    /**
     * 输入语音评测的音频数据<br>
     * 如果使用SDK录音机，该方法由SDK调用<br>
     * 如果使用自定义录音机，调用此方法传入音频数据<br>
     * Input the data that to be evaluated<br>
     * If use the SDK recorder,SDK will call this method automatically<br>
     * You should call this method to input data if you use a custom recorder<br>
     */
    public void feed(byte[] audio) {
        // Audio is ignored after start failed parameter checks; chunks that are empty once any WAV
        // header is removed are skipped.
        if (startError) {
            return;
        }
        SoeTestLog.log("feed", "length:" + audio.length);
        audio = WavUtils.removeWavHeader(audio);
        if (audio.length == 0) {
            return;
        }
        if (this.params.online) {
            this.online.setData(this, audio, this.saveAudio);
        } else {
            offlineSetData(audio);
        }
    }

    /**
     * 获取appId
     *
     * @return appId
     */
    public String getAppId() {
        return this.appId;
    }

    /**
     * 获取appSecret
     *
     * @return appSecret
     */
    public String getAppSecret() {
        return this.appSecret;
    }

    /**
     * 获取保存的音频文件路径<br>
     * Returns the audio save path
     */
    public String getAudioSavePath() {
        return audioSavePath;
    }

    /**
     * 获取到期的时间戳<br>
     * Access to the expired timestamp<br>
     *
     * @param isOnline 是否为在线评测 Whether online evaluation
     * @return 时间戳 Timestamp
     */
    public long getExpireTimestamp(boolean isOnline) {
        // Online reads the token expiry through Auth; offline blocks, polling every 100 ms, until
        // onGetResult arrives, and errors are only printed.
        if (isOnline) {
            LangType langType = this.params.getLangType();
            return new Auth(this.appId, this.appSecret, this.params.langType.getValue()).getTokenExpireTime(this.context);
        } else {
            final Long[] time = new Long[]{null};
            getOfflineExpireTime(new GetOfflineExpireTimeListener() {
                @Override
                public void onError(String code, String msg) {
                    System.err.println(code);
                    System.err.println(msg);

                }

                @Override
                public void onGetResult(long timestamp) {
                    time[0] = timestamp;
                }
            });
            while (time[0] == null) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return time[0];
        }
    }

    /**
     * 获取已经初始化的语种
     */
    public String getInitlangtype() {
        return this.initlangtype;
    }


    /**
     * 获取当前的评测语种
     */
    public String getLangtype() {
        return this.params.langType.getValue();
    }

    /**
     * 获取当前的评测模式
     *
     * @return 当前的评测模式
     */
    public Mode getMode() {
        // Upper-cases the stored name, e.g. "sentence" to SENTENCE; a missing mode returns WORD
        // and an unknown name throws IllegalArgumentException.
        try {
            return Mode.valueOf(this.params.getParamsJson().getString("mode").toLowerCase().toUpperCase());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return Mode.WORD;
    }

    /**
     * 获取模型路径
     *
     * @return 模型路径
     */
    public String getModelPath() {
        // Many methods compare this with the external files dir to choose between assets (default
        // path) and archive files in a custom path.
        if (isEmpty(this.modelPath)) {
            return context.getExternalFilesDir(null).getPath();
        } else {
            return this.modelPath;
        }
    }

    /**
     * 获取评测参数对象
     *
     * @return 评测参数对象
     */
    public Params getParams() {
        return this.params;
    }

    /**
     * 获取当前的评测参数ratio<br>
     * Returns ratio
     */
    public float getRatio() {
        return this.params.getRatio();
    }

    /**
     * 获取当前的评测参数scale<br>
     * Returns scale
     */
    public int getScale() {
        return this.params.getScale();
    }

    /**
     * 获取最近保存的音频文件路径
     */
    public String getWavPath() {
        return SpUtils.getString(this.context, "wav-path");
    }

    /**
     * 初始化SDK<br>
     * 该方法将创建授权码并做本地化校验<br>
     * Init SDK<br>
     * This function would create and save auth code
     */
    public void init(String appId, String appSecret, String userId) {
        // Runs on a new single-thread executor, so it can block on network and model loading. With
        // no listener it returns without doing anything.
        Executors.newSingleThreadExecutor().execute(() -> {
            if (listener == null) {
                return;
            }
            onErrorCalled = false;
            this.appSecret = appSecret;
            this.appId = appId;
            this.params.setUserId(userId);
            // A fresh UUID serves as task id until a start replaces it.
            this.taskId = UUID.randomUUID().toString();

            ErrorCodes.ErrorCode error = null;
            boolean paramError = isEmpty(appId) || isEmpty(appSecret);
            List<ErrorCodes.ErrorCode> listRen = new ArrayList<>();
            if (paramError) {
                error = ErrorCodes.newError(ErrorCodes.errOnlineParamAbsent, "appId/appSecret不能为空");
                this.listener.engineInitState(error.getCode(), error.getMsg());
                return;

            } else {

                if (initOnlineEn.equals(InitSettingOnline.OraloffLine) && initOnlineZn.equals(InitSettingOnline.OraloffLine)) {
                    if (initOnlineEn.equals(InitSettingOnline.OralTypeMixed) && initOnlineZn.equals(InitSettingOnline.OralTypeMixed)) {
                        if (getFreeSpace() < 100_000_000) {
                            error = ErrorCodes.errNoEnoughSpace;
                            if (listener == null) return;
                            this.listener.engineInitState(error.getCode(), error.getMsg());
                            return;
                        }

                    }


                }

                // The token response key holds only appId, so English and Chinese read the same
                // cached token.
                String TOKEN_JSON_KEY = "soe-token-json-" + appId;
                String enToken = SpUtils.getString(this.context, TOKEN_JSON_KEY);

                // 在线en
                if (initOnlineEn.equals(InitSettingOnline.OralOnLine)) {
                    if (enToken.isEmpty()) {
                        error = this.createToken(appId, appSecret, InitEvaluateLanguage.InitenUS.getValue());
                        listRen.add(error);
                    } else {
                        error = ErrorCodes.success;
                        listRen.add(error);
                    }
                }
                // 离线en
                if (initOnlineEn.equals(InitSettingOnline.OraloffLine) && initBol) {
                    initBol = false;
                    copyModel(LangType.enUS.getValue());

                    error = offlineInit(appId, appSecret, true, InitEvaluateLanguage.InitenUS.getValue());
                    initEn = true;
                    initBol = true;
                    listRen.add(error);
                }
                // 混合
                if (initOnlineEn.equals(InitSettingOnline.OralTypeMixed)) {
                    if (enToken.isEmpty()) {
                        error = this.createToken(appId, appSecret, InitEvaluateLanguage.InitenUS.getValue());
                        listRen.add(error);
                    } else {
                        error = ErrorCodes.success;
                        listRen.add(error);
                    }
                    if (initBol) {
                        initBol = false;
                        copyModel(LangType.enUS.getValue());
                        error = offlineInit(appId, appSecret, true, InitEvaluateLanguage.InitenUS.getValue());
                        initEn = true;
                        initBol = true;
                        listRen.add(error);
                    }
                }

                String TOKEN_JSON_KEY2 = "soe-token-json-" + appId;
                String zhToken = SpUtils.getString(this.context, TOKEN_JSON_KEY2);

                // 在线zh
                if (initOnlineZn.equals(InitSettingOnline.OralOnLine)) {
                    if (zhToken.isEmpty()) {
                        error = this.createToken(appId, appSecret, InitEvaluateLanguage.InitzhHans.getValue());
                        listRen.add(error);
                    } else {
                        error = ErrorCodes.success;
                        listRen.add(error);
                    }
                }
                // 离线zh
                if (initOnlineZn.equals(InitSettingOnline.OraloffLine) && initBol) {
                    initBol = false;
                    copyModel(InitEvaluateLanguage.InitzhHans.getValue());
                    error = offlineInit(appId, appSecret, true, InitEvaluateLanguage.InitzhHans.getValue());
                    initZn = true;
                    initBol = true;
                    listRen.add(error);
                }
                // 混合
                if (initOnlineZn.equals(InitSettingOnline.OralTypeMixed)) {
                    if (zhToken.isEmpty()) {
                        error = this.createToken(appId, appSecret, InitEvaluateLanguage.InitzhHans.getValue());
                        listRen.add(error);
                    } else {
                        error = ErrorCodes.success;
                        listRen.add(error);
                    }
                    if (initBol) {
                        initBol = false;
                        copyModel(LangType.zhHans.getValue());
                        error = offlineInit(appId, appSecret, true, InitEvaluateLanguage.InitzhHans.getValue());
                        initZn = true;
                        initBol = true;
                        listRen.add(error);
                    }
                }


                // error stays null when neither language was configured, and then engineInitState
                // is never called.
                if (error != null) {
                    // Compares string forms: if any step succeeded, e.g. [errNetwork, success],
                    // init reports success; otherwise the last step's error.
                    if (listRen.toString().contains(ErrorCodes.success.toString())) {
                        this.listener.engineInitState(ErrorCodes.success.getCode(), ErrorCodes.success.getMsg());
                    } else {

                        this.listener.engineInitState(error.getCode(), error.getMsg());


                    }

                }
            }


        });


    }

    /**
     * 查看是否已取消本次评测任务<br>
     * Judge whether the task has been canceled.<br>
     */
    public boolean isCancelCalled() {
        return cancelCalled;
    }

    /**
     * 判断当前是否为在线评测
     *
     * @return true：在线评测；false：离线评测
     */
    public boolean isOnline() {
        return this.params.isOnline();
    }

    /**
     * 判断是否开启实时结果回调<br>
     *
     * @return true/false
     */
    public boolean isRealtime() {
        return this.params.isRealtime();
    }

    public boolean isRenameWavFile() {
        return renameWavFile;
    }

    /**
     * 判断是否保存录音文件<br>
     * Judge whether you save audio file from recorder <br>
     *
     * @return true/false
     */
    public boolean isSaveAudio() {
        return saveAudio;
    }

    /**
     * 上传离线评测错误日志
     */
    public void logOfflineError(ErrorCodes.ErrorCode error, String step, boolean online) {
        // Uses taskId when start failed before the engine ran (offTask false) and the engine's id
        // otherwise.
        if (!offTask) {
            SoeLog.offlineError(this.context, this.appId, this.taskId, getModule(), step, error, online, params.langType);

        } else {
            SoeLog.offlineError(this.context, this.appId, this.jniTaskIdnew, getModule(), step, error, online, params.langType);

        }

    }

    public void logOfflineResult(String module, String payload, String addition) {
        SoeLog.offlineResult(this.context, this.appId, getTaskId(), module, payload, addition, params.langType);
    }

    public void logOnlineError(ErrorCodes.ErrorCode error) {
        SoeLog.onlineError(this.context, this.appId, getTaskId(), getModule(), error, this.params.langType);
    }

    /**
     * 当发生错误时
     */
    public void onError(ErrorCodes.ErrorCode error) {
        if (this.params.online) {
            onErrorOnline(error);
        } else {
            onErrorOffline(error);
        }
    }

    /**
     * Clears startCalled even when the report is then suppressed, after cancel or after this
     * task's first error.
     */
    public void onErrorOffline(ErrorCodes.ErrorCode error) {
        setStartCalled(false);
        if (isCancelCalled()) {
            return;
        }
        if (onErrorCalled) {
            return;
        }
        logOfflineError(error, "", this.params.online);
        if (!offTask) {
            listener.onError(taskId, error.getCode(), error.getMsg());
            onErrorCalled = true;
        } else {
            listener.onError(jniTaskIdnew, error.getCode(), error.getMsg());
            onErrorCalled = true;
        }
    }

    /**
     * The step becomes "step#code#msg" in the log, e.g. "soe_get_result#-11002#<engine message>".
     */
    public void onErrorOffline(ErrorCodes.ErrorCode error, String step, int innerCode, String innerMsg) {
        setStartCalled(false);
        if (isCancelCalled()) {
            return;
        }
        if (onErrorCalled) {
            return;
        }
        logOfflineError(error, String.format(Locale.CHINA, "%s#%d#%s", step, innerCode, innerMsg), this.params.online);
        listener.onError(getTaskId(), error.getCode(), error.getMsg());
        onErrorCalled = true;
    }

    /**
     * Not gated by onErrorCalled, so every online error reaches the listener unless the task was
     * cancelled.
     */
    public void onErrorOnline(ErrorCodes.ErrorCode error) {
        setStartCalled(false);
        if (isCancelCalled()) {
            return;
        }
        logOnlineError(error);
        listener.onError(getTaskId(), error.getCode(), error.getMsg());
        onErrorCalled = true;
    }

    public void onErrorOnline(String code, String msg) {
        // 创建错误对象
        onErrorOnline(ErrorCodes.newError(code, msg));
    }

    public void onWarningOnline(ErrorCodes.ErrorCode error) {
        onWarningOnline(error.getCode(), error);
    }

    /**
     * With check and a stored code it returns that code at once. Otherwise it blocks, polling
     * every 100 ms, until the auth call reports a code (stored via saveAuthCode) or an error.
     */
    public OnlineAuthResult onlineAuth(String appId, String appSecret, boolean check, boolean renew, final SpeechEvalAuth.RenewalListener renewalListener) {
        if (check) {
            String code_ = getAuthCode();
            if (!code_.isEmpty()) {
                return new OnlineAuthResult(code_, ErrorCodes.success);
            }
        }

        final String[] authCode = {""};
        final ErrorCodes.ErrorCode[] err = {null};
        SpeechEvalAuth.onlineAuth(this.context, appId, appSecret, this.params.userId, new String[]{this.params.langType.getValue()}, renew, new SpeechEvalAuth.Listener() {
            @Override
            public void logErrorMsg(String code, String msg) {
                logOnlineError(ErrorCodes.newError(code, msg));
            }

            @Override
            public void onAuth(String code) {
                authCode[0] = code;
                err[0] = ErrorCodes.success;
                saveAuthCode(appId, authCode[0]);

            }

            @Override
            public void onError(String code, String msg) {
                err[0] = ErrorCodes.newError(code, msg);

            }
        }, renewalListener);

        while (err[0] == null) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return new OnlineAuthResult(authCode[0], err[0]);
    }

    /**
     * Plays the newest .wav in "output" by modification time, or audioSavePath when set. While a
     * player is active it only reports progress. Any exception, including an empty or missing
     * folder, is printed.
     */
    public void playback() {
        try {
            // 文件保存路径
            File file = new File(this.context.getExternalFilesDir(null), "output");
            file.mkdirs();

            // 文件列表
            File[] fileList = new File(file.getPath()).listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.toLowerCase().endsWith(".wav");
                }
            });

            // 文件时间排序
            Arrays.sort(fileList, new Comparator<File>() {
                @Override
                public int compare(File o1, File o2) {
                    // Newest first, so fileList[0] is the most recent recording.
                    return Long.compare(o2.lastModified(), o1.lastModified());
                }
            });

            if (fileList.length > 0) {
                String audioSavePath = fileList[0].getAbsolutePath();
                if (isStop) {

                    mediaPlayer = new MediaPlayer();
                    if (this.audioSavePath == null || this.audioSavePath.trim().isEmpty()) {
                        mediaPlayer.setDataSource(audioSavePath);
                    } else {
                        mediaPlayer.setDataSource(this.audioSavePath);
                    }
                    mediaPlayer.prepare();
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mediaPlayer.start();
                            isStop = false;
                            if (playListener != null) {
                                playListener.startPlayBack();
                            }
                        }
                    });
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            if (playListener != null) {
                                playListener.stopPlayBack();
                            }
                            mediaPlayer.release();
                            isStop = true;
                        }
                    });
                } else {
                    if (playListener != null) {
                        playListener.progressPlayBack();
                    }
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public void printLastPktDelay() {
        if (!print) {
            return;
        }
        long delaly = (stopTime - lastPktTime);
        System.out.println("print-lastPktDelay:" + delaly + "ms.");

    }

    /**
     * Real-time factor: 600 ms of processing for 3000 ms of audio prints 0.2.
     */
    public void printRTF() {
        if (!print) {
            return;
        }

        float rtf = (stopTime - startTime) * 1.0f / audioLenInMs;
        System.out.println("print-rtf:" + rtf);

    }

    /**
     * Writes only for SDK-recorder tasks after startSave succeeded; a write failure stops
     * recording.
     */
    public void saveAudio(byte[] pcmArray) {
        if (!this.useSdkRecorder) {
            return;
        }
        if (!startSaveSuccess) {
            return;
        }
        try {
            os.write(pcmArray);
        } catch (IOException e) {
            stopRecording();
        }
    }

    /**
     * 设置保存的音频文件路径<br>
     * 非.wav后缀将转换为.wav<br>
     * Set save audio file path<br>
     * Suffix other than .wav will be converted to .wav
     */
    public void setAudioSavePath(String audioSavePath) {
        // The .wav suffix conversion happens later, in stopSave.
        this.audioSavePath = audioSavePath;
    }

    /**
     * 设置精准定位url<br>
     *
     * @param audioUrl 是否设置精准定位url
     */
    public void setAudioUrl(boolean audioUrl) {
        this.params.setAudioUrl(audioUrl);
    }

    /**
     * 设置连接超时(秒)<br>
     * 设置值范围：5-60<br>
     * 默认值：15<br>
     * Set connect timeout(second)<br>
     * Value range:5-60<br>
     * Default:15
     *
     * @param connectTimeout 超时时间
     */
    public void setConnectTimeout(int connectTimeout) {
        this.params.setConnectTimeout(connectTimeout);
    }

    /**
     * Must be set before init, which reads it to decide what to prepare for English.
     */
    public void setInitLanguageEn(InitSettingOnline en) {
        initOnlineEn = en;
    }

    public void setInitLanguageZn(InitSettingOnline zn) {
        initOnlineZn = zn;
    }

    /**
     * 设置语种<br>
     * Set language type
     *
     * @param langType 语种<br>
     *                 支持英文和中文评测<br>
     *                 英文参数:en-US<br>
     *                 中文参数:zh-cmn-Hans-CN<br>
     */
    public void setLangType(LangType langType) {
        this.params.setLangType(langType);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * 设置松紧度<br>
     * 作用：调整评测难度，用于更好的匹配不同的人群<br>
     * 设置值范围 0-9<br>
     * 默认值 4<br>
     * Set Looseness<br>
     * Functions：for different groups of people<br>
     * Value range:0-9<br>
     * Default:4<br>
     *
     * @param looseness 松紧度
     */
    public void setLooseness(int looseness) {
        this.params.setLooseness(looseness);
    }

    /**
     * 设置最大前端静音时长<br>
     * 单位：秒，取值范围：0-30<br>
     * Set the maximum front silence segment duration<br>
     * Unit: seconds, range:0-30<br>
     *
     * @param maxPrefixSilence 时长
     */
    public void setMaxPrefixSilence(int maxPrefixSilence) {
        this.params.setMaxPrefixSilence(maxPrefixSilence);
    }

    /**
     * 设置最大末端静音时长<br>
     * 单位：秒，取值范围：0-30<br>
     * Set the maximum back silence segment duration<br>
     * Unit: seconds, range:0-30<br>
     *
     * @param maxSuffixSilence 时长
     */
    public void setMaxSuffixSilence(int maxSuffixSilence) {
        this.params.setMaxSuffixSilence(maxSuffixSilence);
    }

    /**
     * 设置模型路径，该路径用于保存评测所需的模型文件<br>
     * 注意：不需要包括model目录，范例：/sdcard，而不是/sdcard/model<br>
     * Set the model path for saving evaluation model<br>
     * Notice : Do not need model directory,for example,/sdcard,but not /sdcard/model<br>
     *
     * @param modelPath 模型路径
     */
    public void setModelPath(String modelPath) {
        this.modelPath = modelPath;
    }

    /**
     * 设置在线评测/离线评测
     *
     * @param online true:在线评测；false:离线评测；默认true
     */
    public void setOnline(boolean online) {
        this.params.setOnline(online);
    }

    /**
     * 设置评测参数<br>
     * Set parameter to evaluate<br>
     *
     * @param paramsJson 评测参数
     */
    public void setParamsJson(JSONObject paramsJson) {
        this.params.setParamsJson(paramsJson);
    }

    /**
     * 设置是否显示音素发音评估<br>
     * Whether display the phoneme score<br>
     */
    public void setPhonemes(boolean phonemes) {
        this.params.setPhonemes(phonemes);
    }

    public void setPlayBackListener(PlayBackListener playBackListener) {
        this.playListener = playBackListener;
    }

    public void setRatio(float ratio) {
        this.params.setRatio(ratio);
    }

    public void setRealtime(boolean realtime) {
        this.params.setRealtime(realtime);
    }

    public void setRenameWavFile(boolean renameWavFile) {
        this.renameWavFile = renameWavFile;
    }

    /**
     * 设置响应超时(秒)<br>
     * 在整个评测过程中，如果没有获取到评测结果，此为最大超时时长<br>
     * 设置值范围：5-60<br>
     * 默认值：15<br>
     * Set response timeout (second)<br>
     * Value range 5-60<br>
     * Default 15<br>
     *
     * @param responseTimeout 超时时间
     */
    public void setResponseTimeout(int responseTimeout) {
        this.params.setResponseTimeout(responseTimeout);
    }

    /**
     * 设置采样率<br>
     * 当前只支持16000,使用默认值即可<br>
     * Set sampling rate<br>
     * Currently only supports 16000，or use the defaults<br>
     */
    public void setSampleRate(int sampleRate) {
        this.params.setSampleRate(sampleRate);
    }

    /**
     * 设置是否录音将音频文件保存<br>
     * Set whether to save the audio file from recorder <br>
     *
     * @param saveAudio saveAudio
     */
    public void setSaveAudio(boolean saveAudio) {
        this.saveAudio = saveAudio;
    }

    public void setScale(int scale) {
        this.params.setScale(scale);
    }

    public void setStartCalled(boolean startCalled) {
        SpeechEval.startCalled = startCalled;
    }

    /**
     * 设置用户id
     *
     * @param userId 用户id
     */
    public void setUserId(String userId) {
        this.params.setUserId(userId);
    }

    /**
     * 开始，同时设置recorder
     *
     * @param recorder recorder
     */
    public void start(@NonNull Recorder recorder) {
        // Ignored while a recorder task is running.
        if (isStart) {
            return;
        }
        start(recorder, null);
    }

    /**
     * The temporary file is named to the millisecond, "yyyyMMdd-HHmmss.SSS.pcm", in the external
     * files root; if it cannot be created, errInvalidAudioPath is reported.
     */
    public void startSave() {
        if (!this.useSdkRecorder) {
            return;
        }
        String path = this.context.getExternalFilesDir(null).getPath();

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss.SSS", Locale.CHINA);
        String format = simpleDateFormat.format(new Date());
        pcmFile = new File(path, format + ".pcm");
        try {
            pcmFile.createNewFile();
            os = new FileOutputStream(pcmFile);
        } catch (IOException e) {
            // SD卡写入出错
            // sdk error
            onError(ErrorCodes.errInvalidAudioPath);
            startSaveSuccess = false;
            return;
        }
        startSaveSuccess = true;
    }

    /**
     * 停止<br>
     * Stop<br>
     */
    public void stop() {
        // stopAudio is set even when nothing was started. With the SDK recorder, stopping it leads
        // to doStop from the recorder's onStop; otherwise doStop runs here.
        SpeechEval.stopAudio = true;

        if (!startCalled) {
            return;
        }

        setStartCalled(false);
        SoeTestLog.log("eval.stop", "");
        if (useSdkRecorder) {
            stopRecording();
        } else {
            doStop();
        }

    }

    /**
     * 音频停止回播
     */
    public void stopPlayBack() {
        // Also tells the playListener playback stopped, and lets a new playback start.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            isStop = true;
            if (playListener != null) {
                playListener.stopPlayBack();
            }
        }
    }

    /**
     * Closes the temporary PCM, writes it into the target WAV and deletes it. The default target
     * is output/<taskId>.wav. In a custom path ".mp3" or ".pcm" is replaced and any other ending
     * is appended to: "/a/b.mp3" gives "/a/b.wav", "/a/b.m4a" gives "/a/b.m4a.wav"; paths under 4
     * chars are used as is.
     */
    public void stopSave() {
        if (!this.useSdkRecorder) {
            return;
        }
        if (!startSaveSuccess) {
            return;
        }
        try {
            os.flush();
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            File path = new File(this.context.getExternalFilesDir(null), "output");
            path.mkdirs();

            String savePath;
            if (this.audioSavePath == null || this.audioSavePath.trim().isEmpty()) {
                savePath = path.getPath() + "/" + getTaskId() + ".wav";
            } else {
                savePath = this.audioSavePath;
                if (!TextUtils.isEmpty(savePath) && savePath.length() >= 4) {
                    String symbols = savePath.substring(savePath.length() - 4, savePath.length());
                    String prefix = savePath.substring(0, savePath.length() - 4);
                    if (!symbols.equals(".wav")) {
                        if (symbols.equals(".mp3")) {
                            savePath = prefix + ".wav";
                        } else if (symbols.equals(".pcm")) {
                            savePath = prefix + ".wav";
                        } else {
                            savePath = this.audioSavePath + ".wav";
                        }
                    }
                }
            }

            // The raw PCM bytes are written between WavUtils.fopen and WavUtils.fclose;
            // available() sizes the buffer to the whole file.
            RandomAccessFile randomAccessFile = WavUtils.fopen(savePath);
            if (!pcmFile.exists()) {
                return;
            }
            FileInputStream fileInputStream = new FileInputStream(pcmFile);
            byte[] buffer = new byte[fileInputStream.available()];
            fileInputStream.read(buffer);
            randomAccessFile.write(buffer);

            WavUtils.fclose(randomAccessFile);

            // 删除pcm
            pcmFile.delete();
            this.listener.onSaveAudioFile(savePath);
            WavPath = savePath;
            // The path is stored under "wav-path" for getWavPath and, with renaming on, kept for
            // rename.
            SpUtils.save(this.context, "wav-path", WavPath);

            if (renameWavFile) {
                lastWavPath = WavPath;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    public String toString() {
        return Integer.toHexString(this.hashCode());
    }

    /**
     * 更新授权
     *
     * @param listener 监听器
     */
    public void update(boolean check, OnUpdateListener listener) {
        update(check, listener, false);
    }

    private void onWarningOnline(String code, String msg) {
        ErrorCodes.ErrorCode error = ErrorCodes.newError(code, msg);
        onWarningOnline(code, error);
    }

    /**
     * check selects an online token update through Auth; otherwise the offline auth code is
     * renewed, with reNew passed on as the renew flag.
     */
    public void update(boolean check, OnUpdateListener listener, boolean reNew) {
        if (check) {
            Auth.updateToken(context, appId, appSecret, params.langType.getValue(), new Auth.UpdateTokenListener() {
                @Override
                public void onError(String code, String msg) {
                    listener.onError(code, msg);
                }

                @Override
                public void onResult(String json, boolean onLine) {
                    listener.onResult(json);
                }
            });
        } else {
            offlineRenew(this.appId, this.appSecret, reNew, new SpeechEvalAuth.RenewalListener() {
                @Override
                public void onError(String code, String msg) {
                    listener.onError(code, msg);
                }

                @Override
                public void onResult(String json) {
                    listener.onResult(json);
                }
            });
        }
    }

    /**
     * The first argument reaches the listener as the warning code; callers pass error.getCode().
     * Suppressed after cancel.
     */
    private void onWarningOffline(String step, ErrorCodes.ErrorCode error) {
        if (isCancelCalled()) {
            return;
        }
        SoeLog.offlineWarning(this.context, this.appId, getTaskId(), getModule(), error, this.params.online, this.params.langType);
        this.listener.onWarning(getTaskId(), step, error.getMsg());
    }

    private void onWarningOnline(String step, ErrorCodes.ErrorCode error) {
        if (isCancelCalled()) {
            return;
        }
        SoeLog.onlineWarning(this.context, this.appId, getTaskId(), getModule(), error, this.params.langType);
        this.listener.onWarning(getTaskId(), step, error.getMsg());
    }

    /**
     * 开始评测，必须调用此方法后才可以调用feed传入音频数据<br>
     * 如果使用此方法启动录音，需要添加录音权限<br>
     * 建议传入listener，用于检查方法调用错误及读取start事件<br>
     * Start evaluating,We must call this method to input data by calling function feed<br>
     * If use this method start recorder,need to add permission of recorder<br>
     * Listener is recommended for error callback and get event start<br>
     *
     * @param recorder 录音机<br>
     *                 Recorder<br>
     * @param listener 监听器<br>
     *                 Listener
     */
    public void start(@NonNull Recorder recorder, StartListener listener) {
        // Validates paramsJson before recording starts; the engine itself starts later, in the
        // recorder's onStart.
        if (isStart) {
            return;
        }

        ErrorCodes.ErrorCode error = checkParamsJson();
        if (error != null) {
            onStart(listener, error);
            onError(error);
            return;
        }

        stopAudio = false;
        this.useSdkRecorder = true;
        startRecording(recorder, listener);
    }

    public void start() {
        // A no-op listener is needed because start(boolean, StartListener) calls listener.onStart
        // directly when validation fails.
        start(code -> {
        });
    }

    public void start(StartListener listener) {
        start(false, listener);
    }

    public void start(String wavPath) {
        start(wavPath, null);
    }

    /**
     * Starts a caller-fed task and, once started, reads the whole file, skips 44 header bytes,
     * feeds the rest and stops. Errors reading the file report errOnlineWavFile or
     * errOfflineWavFile.
     */
    public void start(String wavPath, StartListener listener) {
        SpeechEval.stopAudio = false;
        this.start(false, new StartListener() {
            @Override
            public void onStart(ErrorCodes.ErrorCode error_) {
                if (!error_.equals(ErrorCodes.success)) {
                    if (listener != null) {
                        listener.onStart(error_);
                    }
                    return;
                }
                ErrorCodes.ErrorCode fileError = params.online ? ErrorCodes.errOnlineWavFile : ErrorCodes.errOfflineWavFile;
                File file = new File(wavPath);
                if (!file.exists()) {
                    onError(fileError);
                    if (listener != null) {
                        listener.onStart(fileError);
                    }
                    return;
                }
                byte[] fileData = null;
                byte[] buf = null;
                boolean success = false;
                try (FileInputStream fileInputStream = new FileInputStream(wavPath)) {
                    fileData = new byte[fileInputStream.available()];
                    fileInputStream.read(fileData);
                    success = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (!success) {
                    onError(fileError);
                    if (listener != null) {
                        listener.onStart(fileError);
                    }
                    return;
                }
                // 1920 bytes is 960 16-bit samples, 60 ms at 16000 Hz.
                byte[] pcmData = new byte[LEN];
                int ra;
                ByteArrayInputStream bais = new ByteArrayInputStream(fileData);
                if (fileData.length != 0) {
                    // 跳过44字节的wav头
                    bais.skip(44);
                    int realLength = 0;
                    // Each chunk is fed one read late so the last one can be trimmed: 5000 bytes
                    // of audio feed 1920 and 1920 in the loop, then ra ends as 1160 and the last
                    // 1160 bytes are fed below.
                    while (true) {
                        ra = bais.read(pcmData, 0, LEN);
                        if (ra <= 0) {
                            ra = realLength;
                            break;
                        } else {
                            if (buf == null) {
                                buf = new byte[LEN];
                            } else {
                                feed(buf);
                            }
                            System.arraycopy(pcmData, 0, buf, 0, ra);
                            realLength = ra;
                        }
                    }

                    // When any chunk was read, ra is the size of the last one, 1 to LEN bytes.
                    if (buf != null) {
                        byte[] finalBytes = new byte[ra];
                        System.arraycopy(buf, 0, finalBytes, 0, ra);
                        feed(finalBytes);
                    }

                } else {
                    // An empty file stops at once without feeding anything.
                    stop();
                    return;
                }
                stop();
            }
        });
    }

    /**
     * Order matters: reset the error latch, validate (listener must not be null), refuse if
     * another start is in progress, then set startCalled, a new taskId and cleared per-task flags
     * before handing off to the online or offline start.
     */
    private void start(boolean useSdkRecorder, StartListener listener) {
        onErrorCalled = false;
        ErrorCodes.ErrorCode error = checkParamsJson();
        if (error != null) {
            listener.onStart(error);
            onError(error);
            return;
        }
        if (SpeechEval.startCalled) {
            SoeTestLog.log("eval.start", "startCalled,return...");
            return;
        }
        setStartCalled(true);
        SoeTestLog.log("eval.start", "");

        this.useSdkRecorder = useSdkRecorder;
        this.taskId = UUID.randomUUID().toString();
        startSaveSuccess = false;
        onAudioTooLongCalled = false;
        cancelCalled = false;
        timeout = false;
        startError = false;

        if (this.params.online) {
            onlineDoStart(listener);
        } else {
            offlineDoStart(listener);
        }
    }

    /**
     * Set when checkParams fails at start; feed ignores audio while it is set. Cleared by each
     * start.
     */
    private boolean startError;

    /**
     * 音频回播
     */
    public void playback(String audioPath) {
        // Same player lifecycle as playback(), but for a given file; blank or missing paths are
        // only printed.
        try {
            if (audioPath.trim().isEmpty()) {
                System.out.println("音频路径不存在");
                return;
            }
            if (!new File(audioPath).exists()) {
                System.out.println("读取音频错误");
                return;
            }
            if (isStop) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(audioPath);
                mediaPlayer.prepare();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mediaPlayer.start();
                        isStop = false;
                        if (playListener != null) {
                            playListener.startPlayBack();
                        }
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (playListener != null) {
                            playListener.stopPlayBack();
                        }
                        mediaPlayer.release();
                        isStop = true;
                    }
                });
            } else {
                if (playListener != null) {
                    playListener.progressPlayBack();
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    public void EvaluateLanguageinit(){
    }

    /**
     * Numeric settings are plain fields; mode, refText and other evaluation options live in
     * paramsJson, whose mode starts as "word". setParamsJson replaces the whole object, default
     * mode included.
     */
    public static class Params implements Serializable {
        public static final int DEFAULT_TIMEOUT = 15;
        public static boolean productionEnvironment = true;
        public static boolean productionv1 = true;
        private static final float DEFAULT_RATIO = 1;
        private static final int DEFAULT_SCALE = 100;
        private static final int DEFAULT_LOOSENESS = 4;

        private int looseness = DEFAULT_LOOSENESS;
        private int connectTimeout = DEFAULT_TIMEOUT;
        private int responseTimeout = DEFAULT_TIMEOUT;
        private int scale = DEFAULT_SCALE;
        private float ratio = DEFAULT_RATIO;
        private LangType langType = LangType.enUS;
        private String userId = "";
        private int sampleRate = 16000;
        private int maxPrefixSilence = 0;
        private int maxSuffixSilence = 0;
        private boolean online = true;
        private boolean realtime = false;
        // 精准定位
        private boolean audioUrl = false;
        private boolean phonemes = false;

        private JSONObject paramsJson = new JSONObject();

        {
            jsonPut("mode", Mode.WORD.toString());
        }

        /**
         * Returns -1 when the key is absent or not an int.
         */
        private int jsonGetInt(String key) {
            try {
                return this.paramsJson.getInt(key);
            } catch (JSONException e) {
                e.printStackTrace();
                return -1;
            }
        }

        /**
         * Returns "false" when the key is absent, so callers read it as off.
         */
        private String jsonGetPhonemesString(String key) {
            try {
                return this.paramsJson.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
                return "false";
            }
        }

        /**
         * Returns "" when the key is absent, so getRefText and getMode never see null.
         */
        private String jsonGetString(String key) {
            try {
                return this.paramsJson.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
                return "";
            }
        }

        private void jsonPut(String key, String value) {
            try {
                this.paramsJson.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * 获取比较模式<br>
         * Get Comparison Mode
         *
         * @return 比较模式，未设置时返回空字符串
         */
        public String getComparison() {
            // The substring check runs on the whole JSON text, so "comparison" anywhere, even
            // inside refText, passes it; getString then falls back to "false" if the key is not
            // there.
            String paramString = paramsJson.toString();
            if (!paramString.contains("comparison")) {
                return "";
            }
            return jsonGetPhonemesString("comparison");
        }

        /**
         * 获取超时时长(连接超时)<br>
         * 单位：seconds<br>
         * Get connect timeout(seconds)
         *
         * @return 超时时长
         */
        public int getConnectTimeout() {
            return this.connectTimeout;
        }

        public LangType getLangType() {
            return this.langType;
        }

        /**
         * 获取松紧度<br>
         *
         * @return 松紧度
         */
        public int getLooseness() {
            return this.looseness;
        }

        /**
         * 获取最大前端静音时长<br>
         * Get the maximum front silence segment duration
         *
         * @return 最大前端静音时长
         */
        public int getMaxPrefixSilence() {
            return maxPrefixSilence;
        }

        /**
         * 获取最大末端静音时长<br>
         * Get the maximum back silence segment duration
         *
         * @return 最大末端静音时长
         */
        public int getMaxSuffixSilence() {
            return maxSuffixSilence;
        }

        /**
         * 获取评测模式
         *
         * @return 评测模式
         */
        public Mode getMode() {
            // An empty mode gives null; an unknown name throws IllegalArgumentException.
            String modeStr = jsonGetString("mode");
            if (modeStr.toLowerCase().isEmpty()) {
                return null;
            } else {
                return Mode.valueOf(modeStr.toUpperCase());
            }
        }

        /**
         * 获取评测参数<br>
         * Get parameter to evaluate
         *
         * @return 评测参数
         */
        public JSONObject getParamsJson() {
            return this.paramsJson;
        }

        /**
         * 获取是否显示音素发音评估<br>
         * Whether to display the phoneme score<br>
         *
         * @return 是否显示音素发音评估<br>
         *         true为开启<br>
         *         false为关闭<br>
         * Open-true<br>
         * Close-false<br>
         */
        public Boolean getPhonemes() {
            // Only a stored value whose string form is exactly "true" gives TRUE; a missing key or
            // any other value gives FALSE.
            String paramString = paramsJson.toString();
            if (!paramString.contains("phonemes")) {
                return Boolean.FALSE;
            }
            String json = jsonGetPhonemesString("phonemes");
            if (json.isEmpty()) {
                return Boolean.FALSE;
            }
            if (json.equals("true")) {
                return Boolean.TRUE;
            }
            return Boolean.FALSE;
        }

        /**
         * 获取ratio值<br>
         * 默认值 1<br>
         * Get ratio<br>
         * Default：1<br>
         *
         * @return ratio
         */
        public float getRatio() {
            return ratio;
        }

        /**
         * 获取ratio浮点数格式<br>
         * Get ratio float format string<br>
         *
         * @return ratio
         */
        public String getRatioStr() {
            // The 0.0001 nudge before "#.###" rounding offsets float error: 0.9f is 0.89999998 and
            // prints "0.9", 1.25f prints "1.25", 1.0f prints "1".
            float ratio = this.getRatio();
            DecimalFormat decimalFormat = new DecimalFormat("#.###");
            // 向上微调0.0001，避免浮点误差
            double d = ratio + 0.0001d;
            return decimalFormat.format(d);
        }

        /**
         * 获取是否返回全量部分结果<br>
         *
         * @return true:返回全量结果 false:返回增量结果
         * Return all the results - true
         * Return incremental results - false
         */
        public Boolean getRealtimeFull() {
            // Same text-then-key lookup as getPhonemes, for the realtime_full option.
            String paramString = paramsJson.toString();
            if (!paramString.contains("realtime_full")) {
                return Boolean.FALSE;
            }
            String json = jsonGetPhonemesString("realtime_full");
            if (json.isEmpty()) {
                return Boolean.FALSE;
            }
            if (json.equals("true")) {
                return Boolean.TRUE;
            }
            return Boolean.FALSE;
        }

        /**
         * 获取评测文本<br>
         * Get SOE refText
         *
         * @return 评测文本
         */
        public String getRefText() {
            return jsonGetString("refText");
        }

        /**
         * 获取超时时长(响应超时)<br>
         * 单位：秒<br>
         * Get response timeout
         *
         * @return 超时时长
         */
        public int getResponseTimeout() {
            return this.responseTimeout;
        }

        /**
         * 获取采样率
         *
         * @return 采样率
         */
        public int getSampleRate() {
            return this.sampleRate;
        }

        /**
         * 获取scale值<br>
         * 取值范围1-100<br>
         * 默认值 100<br>
         * Get scale<br>
         * Value range:1-100<br>
         * Default:100<br>
         *
         * @return scale值
         */
        public int getScale() {
            return this.scale;
        }

        /**
         * 获取用户id
         *
         * @return 用户id
         */
        public String getUserId() {
            return this.userId;
        }

        public boolean isAudioUrl() {
            return audioUrl;
        }

        /**
         * 判断当前评测模式是否为在线模式<br>
         *
         * @return true：在线评测；false：离线评测；默认：true
         */
        public boolean isOnline() {
            return this.online;
        }

        /**
         * 是否显示音素发音评估<br>
         * Whether to display the phoneme score<br>
         *
         * @return true：是，false：否；
         * Whether,ture or false<br>
         */
        public boolean isPhonemes() {
            return this.phonemes;
        }

        /**
         * 判断是否开启实时结果回调<br>
         *
         * @return true/false
         */
        public boolean isRealtime() {
            return this.realtime;
        }

        public void setAudioUrl(boolean audioUrl) {
            this.audioUrl = audioUrl;
        }

        /**
         * 设置超时(连接超时)<br>
         * 单位：秒<br>
         * Set connect timeout
         *
         * @param connectTimeout 超时时长
         */
        public void setConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
        }

        /**
         * 设置语种<br>
         * Set language type
         */
        public void setLangType(LangType langType) {
            this.langType = langType;
        }

        /**
         * 设置松紧度<br>
         * 作用：调整评测的难度，用于更好的匹配不同的人群<br>
         * 设置范围:0-9<br>
         * 默认值:4<br>
         * Set looseness<br>
         * Function:Adjusting the difficulty of evaluation for better match between different groups<br>
         * Parameter Range: 0-9<br>
         * Default Value: 4<br>
         */
        public void setLooseness(int looseness) {
            this.looseness = looseness;
        }

        /**
         * 设置最大前端静音时长<br>
         * 单位：秒，取值范围：0-30<br>
         * Set the maximum front silence segment duration<br>
         * Unit: seconds, range:0-30<br>
         */
        public void setMaxPrefixSilence(int maxPrefixSilence) {
            this.maxPrefixSilence = maxPrefixSilence;
        }

        /**
         * 设置最大末端静音时长<br>
         * 单位：秒，取值范围：0-30<br>
         * Set the maximum back silence segment duration<br>
         * Unit: seconds, range:0-30<br>
         */
        public void setMaxSuffixSilence(int maxSuffixSilence) {
            this.maxSuffixSilence = maxSuffixSilence;
        }

        /**
         * 设置在线评测/离线评测<br>
         * Choose online or offline
         *
         * @param online true:在线评测；false:离线评测；默认true
         *               true:online,false,offline,default true
         */
        public void setOnline(boolean online) {
            this.online = online;
        }

        /**
         * 设置评测参数paramsJson<br>
         * Set soe parameter paramsJson
         */
        public void setParamsJson(JSONObject paramsJson) {
            // Stores the caller's object itself, so later edits to it change the parameters.
            this.paramsJson = paramsJson;
        }

        /**
         * 是否显示音素发音评估<br>
         * Whether to display the phoneme score<br>
         *
         * @param value true：是，false：否；true or false<br>
         */
        public void setPhonemes(boolean value) {
            this.phonemes = value;
        }

        /**
         * ratio是一个用于调整发音流畅度分值的参数<br>
         * 取值范围0.8-1.5<br>
         * 默认值 1<br>
         * ratio is used to adjust the pronunciation fluency score<br>
         * Default value - 1, value range - 0.8-1.5<br>
         */
        public void setRatio(float ratio) {
            this.ratio = ratio;
        }

        /**
         * 开启/关闭实时结果回调<br>
         *
         * @param realtime true：开启  false：关闭<br>
         *                 ture or false<br>
         */
        public void setRealtime(boolean realtime) {
            this.realtime = realtime;
        }

        /**
         * 设置响应超时(秒)<br>
         * 在整个评测过程中，如果没有获取到评测结果，此为最大超时时长<br>
         * 设置值范围：5-60<br>
         * 默认值：15<br>
         * Set soe timeout.<br>
         */
        public void setResponseTimeout(int responseTimeout) {
            this.responseTimeout = responseTimeout;
        }

        /**
         * 设置采样率<br>
         * 当前只支持16000，使用默认值即可<br>
         * Set parameter sampleRate<br>
         * Currently only supports 16000,or use the default value<br>
         */
        public void setSampleRate(int sampleRate) {
            this.sampleRate = sampleRate;
        }

        /**
         * 设置scale值<br>
         * 设置范围1-100，默认值 100<br>
         * scale用于调整评分显示比例<br>
         * Set scale<br>
         * Default value - 100, value range - 1-100<br>
         * Can be used to adjust the scoring display ratio<br>
         */
        public void setScale(int scale) {
            this.scale = scale;
        }

        /**
         * 设置用户id
         */
        public void setUserId(String userId) {
            this.userId = userId;
        }

        @NonNull
        public String toString() {
            // ratio, the silence limits, audioUrl and phonemes are not included.
            return "Params{" +
                    "looseness=" + looseness +
                    ", connectTimeout=" + connectTimeout +
                    ", responseTimeout=" + responseTimeout +
                    ", scale=" + scale +
                    ", langType=" + langType +
                    ", userId='" + userId + '\'' +
                    ", sampleRate=" + sampleRate +
                    ", online=" + online +
                    ", realtime=" + realtime +
                    ", paramsJson=" + paramsJson +
                    '}';
        }
    }

    /**
     * 回播监听器
     */
    public interface PlayBackListener {
        void startPlayBack();

        void progressPlayBack();

        void stopPlayBack();
    }

    /**
     * Same strings as LangType; init uses these when loading or fetching per language.
     */
    public enum InitEvaluateLanguage {
        InitenUS("en-US"),
        InitzhHans("zh-cmn-Hans-CN");

        private final String value;


        InitEvaluateLanguage(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }

        @NonNull
        public String toString() {
            return this.value;
        }
    }

    /**
     * 初始化方式：离线/在线/混合
     */
    public enum InitSettingOnline {
        /**
         * None, the default, makes init skip that language.
         */
        None,
        OraloffLine,
        OralOnLine,
        OralTypeMixed
    }

    public enum LangType {
        enUS("en-US"),
        zhHans("zh-cmn-Hans-CN");

        private final String value;


        LangType(String value) {
            this.value = value;
        }

        public String getValue() {
            return this.value;
        }

        @NonNull
        public String toString() {
            return this.value;
        }
    }

    /**
     * toString is lower case, so paramsJson stores names like "word"; lookups upper-case them
     * before valueOf.
     */
    public enum Mode {
        WORD,
        SENTENCE,
        CHAPTER, // 篇章
        PHONEME,
        WORDCHECK,
        SENTENCECHECK,

        QA, // 问答 Q&A
        TOPIC, // 专题
        RETELL, // 复述
        EXTCHOICE, // 泛选 EC
        CHOICE, // 精选（单选）Choice
        ELECTIVE, // 选做, 主动说话(多选)
        COMPARISON, // 二选一(对比选择)
        POEM, // 背诵
        RECITE, // 朗读
        FREEDOM, // 情景交流
        ;

        /**
         * 判断当前模式是否为进阶模式
         *
         * @return true: 是 false：否
         */
        public boolean isAdvanced() {
            // Advanced modes skip the refText checks in checkParamsJson; only QA, TOPIC and RETELL
            // need an answer array.
            return this == QA || this == TOPIC || this == RETELL || this == EXTCHOICE ||
                    this == CHOICE || this == ELECTIVE || this == COMPARISON ||
                    this == POEM || this == RECITE || this == FREEDOM;
        }

        @NonNull
        @Override
        public String toString() {
            return name().toLowerCase();
        }
    }

    /**
     * 更新授权监听器
     */
    public interface OnUpdateListener {
        /**
         * 错误回调<br>
         * 注意：当回调onError时，代表更新失败<br>
         * error callback<br>
         * Notice:When onerror is called,updating is failed
         *
         * @param code error code
         * @param msg  error message
         */
        void onError(String code, String msg);

        /**
         * 成功回调<br>
         * 注意：当回调onResult时，代表更新成功<br>
         * success callback<br>
         * Notice:When onResult is called,updating is succeeded
         *
         * @param json json
         */
        void onResult(String json);
    }

    /**
     * onlineAuth only returns once err is set; authCode stays "" unless auth succeeded or the
     * stored code was reused.
     */
    public static class OnlineAuthResult {
        private final String authCode;
        private final ErrorCodes.ErrorCode err;

        public OnlineAuthResult(String authCode, ErrorCodes.ErrorCode err) {
            this.authCode = authCode;
            this.err = err;
        }

        public String getAuthCode() {
            return this.authCode;
        }

        @NonNull
        public String toString() {
            return "OnlineAuthResult{" +
                    "authCode='" + authCode + '\'' +
                    ", err=" + err +
                    '}';
        }
    }

    public interface SetupListener {
        void finish(String code, String msg);
    }

    /**
     * engineInitState is called from init's executor thread; the other callbacks come from
     * whatever thread delivers the recorder, websocket or engine event.
     */
    public interface Listener {
        /**
         * 引擎初始化结果<br>
         */
        void engineInitState(String code, String msg);

        /**
         * 错误回调<br>
         * error callback<br>
         *
         * @param taskId 任务id，用于定位问题<br>
         *               TaskId for locating issues<br>
         * @param code   错误码<br>
         *               Error code<br>
         * @param msg    错误信息<br>
         *               Error message<br>
         */
        void onError(String taskId, String code, String msg);

        /**
         * 获取音频回调<br>
         * 获取到原始音频数据时回调本接口<br>
         * callback function for audio data<br>
         * When system has recoded audio and get data,this function will be called<br>
         *
         * @param data 原始音频<br>
         *             Audio data<br>
         */
        void onGetAudio(byte[] data);

        /**
         * 获取音频对应音量回调<br>
         * 获取到原始音频数据对应音量时回调本接口<br>
         * callback function for volume<br>
         * When system has get audio data and calculate the volume<br>
         *
         * @param value 当前音频音量幅度<br>
         *              Volume<br>
         */
        void onGetVolume(double value);

        /**
         * 实时结果回调<br>
         * real time result callback<br>
         *
         * @param json json
         */
        void onRealtimeResult(String json);

        /**
         * 结果回调<br>
         * result callback<br>
         *
         * @param json 评测结果<br>
         *             Evaluation results<br>
         */
        void onResult(String json);

        /**
         * 保存音频文件回调<br>
         * save audio file callback<br>
         *
         */
        void onSaveAudioFile(String path);

        /**
         * 开启录音回调<br>
         * 仅使用SDK录音机时进行回调<br>
         * start recording callback<br>
         * Callback only when using the SDK recorder<br>
         */
        void onStartRecording();

        /**
         * 停止发送音频回调<br>
         * stop transfer audio callback<br>
         */
        void onStopSending();

        /**
         * 警告回调<br>
         * 注意：警告不是错误，语音评测任务可以继续<br>
         * warning callback<br>
         * Notice:Warning is not error,task can continue<br>
         *
         * @param taskId 任务id，用于定位问题<br>
         *               TaskId for locating issues<br>
         * @param code   警告码<br>
         *               warning code<br>
         * @param msg    警告信息<br>
         *               warning message<br>
         */
        void onWarning(String taskId, String code, String msg);

        /**
         * 表示连接成功建立，接下来，可以调用feed方法，向引擎提交数据进行评测<br>
         * After start correctly,call this method to input data by feed,then evaluation starts.<br>
         *
         * @param taskId 任务id，用于定位问题<br>
         *               TaskId for locating issues<br>
         */
        void onWsStart(String taskId);
    }

    /**
     * Used by getExpireTimestamp(false), which waits only for onGetResult.
     */
    public interface GetOfflineExpireTimeListener {
        void onError(String code, String msg);

        void onGetResult(long timestamp);
    }

    /**
     * Called once per start attempt with "00000" on success.
     */
    public interface StartListener {
        /**
         * 表示开始评测<br>
         * After start correctly,call this method to input data by feed,then evaluation starts.<br>
         *
         * @param error 错误码<br>
         *              Error code<br>
         *              错误码为00000说明开始正常<br>
         *              When code is 00000,it means starting is normal<br>
         */
        void onStart(ErrorCodes.ErrorCode error);

    }
}
