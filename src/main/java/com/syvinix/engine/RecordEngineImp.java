/*
 * Base class for speech recording and evaluation engines. Subclasses supply the engine identity,
 * readiness, recording state, cancel and destroy; this class keeps the shared session fields,
 * checks input and reports errors through the callback. A start call stores the output path and
 * clamps the evaluation type. When the option bit asks for it, the start call also parses the
 * reference text into StressToneSentence entries with the stress and tone markers stripped. After
 * recording, stopRecord arms a one-shot timeout that cancels the recording and reports an error
 * unless cancelTimeoutRunnable removes it first. The checkSanity methods gate a start and deliver
 * their failures 600 ms later.
 */
package com.syvinix.engine;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import com.syvinix.utils.DataConversionUtils;
import com.web.old.fly.record.engine.PhoneticSymbol;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract  class  RecordEngineImp {
    public  RecordEngineFactory.RecordEngineType mEngineType;
    public File mBaseDir;  //音频存储路径
    public  String mUid;
    public  int mOption;
    public  int mType; //评测类型
    public RecordCallback mCallback;  //回调接口
    /**
     * Milliseconds that stopRecord waits before the timeout fires; init sets it to 20000, and
     * setEngineTimeOut only accepts values above that.
     */
    private int mCallbackTimeout;
    public  String mRecordFilePath;
    public Context mContext;
    public final String TAG = "SpeechEngine";
    public String mPhonetic = "";
    /**
     * Written by reportError and reportErrorDelayed and read by checkEngineSanity; volatile, so a
     * write on one thread is seen by reads on others.
     */
    public volatile int mState;
    /**
     * Set by stopRecord and cleared by the timeout runnable or by cancelTimeoutRunnable, so a
     * non-null value means a timeout is pending and blocks a second one from being armed.
     */
    private Handler mTimeoutHandler;
    private Runnable mTimeoutRunnable;
    public boolean offlineEngine = false;
    private Handler mDelayedHandler;
    /**
     * Bit flags tested against the option argument; only CONTENT_CONVERT (4) is read here, so
     * option 6 sets both bits and triggers text parsing.
     */
    public static final int NUMBER_CONVERT = 2;
    public static final int CONTENT_CONVERT = 4;

    /**
     * Evaluation type codes; the start methods sort them into values below 5 plus 8, and values
     * from 5 up, and replace a type outside the expected group with 0 or 5.
     */
    public static final int CHIVOX_SENTENCE  = 0;
    public static final int CHIVOX_PARAGRAPH = 1;
    public static final int CHIVOX_WORD    = 2;
    public static final int CHIVOX_SENTENCE_CHILD = 3;
    public static final int CHIVOX_WORD_CHILD = 4;
    public static final int CHIVOX_ORAL_ANSWER = 5;   //口语评测--句子
    public static final int CHIVOX_ORAL_ANSWER_LONG = 6;   //口语评测--长难句
    public static final int CHIVOX_ORAL_ANSWER_PIC = 7;   //口语评测--看图说话
    public static final int CHIVOX_ALPHA = 8;   //口语评测--英文字母
    public static final int VAD_DISABLE = -1;
    public boolean mVad;

    /**
     * Created lazily by the parse helpers and cleared before each parse; it holds one entry per
     * reference text and stays null until the first parse.
     */
    public ArrayList<StressToneSentence> mSentenceArray;  //本音频每句重音和音调的信息

    public final static int STATE_INVALID = -1;     //无效
    public final static int STATE_IDLE = 0;         //闲置
    public final static int STATE_RECORDING = 1;    //录音中
    public final static int STATE_EVALUATING = 2;   //进行评测

    public RecordEngineImp(Context context, String uid, RecordCallback callback) {
        this.mContext = context;
        this.mUid = uid;
        this.mCallback = callback;
        // engineType() is abstract and runs here before any subclass constructor body, so an
        // override must not rely on subclass fields.
        this.mEngineType = engineType();
        init(context);
    }

    public RecordEngineImp(Context context, String uid, RecordEngineFactory.RecordEngineType engineType,
            boolean productEnv, RecordCallback callback) {
        this.mContext = context;
        this.mUid = uid;
        this.mCallback = callback;
        this.mEngineType = engineType;
        // Field initializers run before this body, so this assignment replaces the default of true
        // set at the field.
        this.mProductEnv = productEnv;
        init(context);
    }

    /**
     * Reference text with its markers removed, plus the stress and tone marks found in it as XYZ
     * entries, in the order they appear.
     */
    public class StressToneSentence
    {
        public String sentence;
        public ArrayList<XYZ> stressArray;
        public ArrayList<XYZ> toneArray;

        public StressToneSentence(String sentence)
        {
            this.sentence = sentence;
            stressArray = new ArrayList<>();
            toneArray = new ArrayList<>();
        }
    }

    /**
     * Filled by parse: x is where the marked word starts in the marker-free text, y is the
     * distance from that word start to the marker, and z is the value read just after the marker
     * prefix.
     */
    public class XYZ
    {
        public int x;
        public int y;
        public int z;
    }

    public boolean mProductEnv = true;
    public abstract  String engineName();
    public abstract  int engineFlag();
    public abstract  RecordEngineFactory.RecordEngineType engineType();

    public  abstract  boolean isReady();

    /**
     * Keeps type if it is below 5 or equal to 8, and otherwise falls back to 0, so type 6 becomes
     * 0. Text is parsed only when option has the CONTENT_CONVERT bit; otherwise mSentenceArray is
     * just emptied.
     */
    public void startRecord(String text, String recordFilePath, float precision, float scoreRatio, int type, int option) {
        this.mRecordFilePath = recordFilePath;
        this.mType = CHIVOX_SENTENCE;
        if (type < CHIVOX_ORAL_ANSWER || type == CHIVOX_ALPHA) {
            this.mType = type;
        }
        this.mOption = option;
        if (mSentenceArray != null) {
            mSentenceArray.clear();
        }
        if ((option & CONTENT_CONVERT) != 0) {
            parseString(text);
        }
    }

    /**
     * Applies the opposite rule to the first overload: type is kept if it is 5 or more and not 8,
     * and otherwise becomes 5, so both 2 and 8 become 5.
     */
    public void startRecord(List<String> texts, List<String> keyWords, String recordFilePath, float precision, float scoreRatio, int type, int option) {
        this.mRecordFilePath = recordFilePath;
        this.mType = CHIVOX_ORAL_ANSWER;
        if (type >= CHIVOX_ORAL_ANSWER && type != CHIVOX_ALPHA) {
            this.mType = type;
        }
        this.mOption = option;
        if (mSentenceArray != null) {
            mSentenceArray.clear();
        }
        if ((option & CONTENT_CONVERT) != 0) {
            parseArray(texts);
        }
    }

    /**
     * Only type >= 5 is tested here, so type 8 is kept, unlike in the two-list overload.
     */
    public void startRecord(List<String> texts, List<String> keyWords, List<String> unKeyWords, String recordFilePath, float precision, float scoreRatio, int type, int option) {
        this.mRecordFilePath = recordFilePath;
        this.mType = CHIVOX_ORAL_ANSWER;
        if (type >= CHIVOX_ORAL_ANSWER) {
            this.mType = type;
        }
        this.mOption = option;
        if (mSentenceArray != null) {
            mSentenceArray.clear();
        }
        if ((option & CONTENT_CONVERT) != 0) {
            parseArray(texts);
        }
    }

    /**
     * Keeps only types below 5, so type 8 falls back to 0 here, while startRecord keeps it.
     */
    public void startRecordFile(String text, String recordFilePath, float precision, float scoreRatio, int type, int option) {
        this.mRecordFilePath = recordFilePath;
        this.mType = CHIVOX_SENTENCE;
        if (type < CHIVOX_ORAL_ANSWER) {
            this.mType = type;
        }
        this.mOption = option;
        if (mSentenceArray != null) {
            mSentenceArray.clear();
        }
        if ((option & CONTENT_CONVERT) != 0) {
            parseString(text);
        }
    }

    /**
     * Stores type without clamping and parses regardless of the option bits. Types 5 and above
     * other than 8 parse every text; all other types parse only texts.get(0), so texts must then
     * hold at least one entry.
     */
    public void uploadPcmAndEvaluate(boolean flag, List<String> texts, List<String> keyWords, List<String> unKeyWords, String recordFilePath, int type, float precision, float scoreRatio) {
        this.mType = type;
        if (mSentenceArray != null) {
            mSentenceArray.clear();
        }
        if (type >= CHIVOX_ORAL_ANSWER && type != CHIVOX_ALPHA) {
            parseArray(texts);
        } else {
            parseString(texts.get(0));
        }
    }

    // 停止录音后开始等待评测回调，超时则报错
    public void stopRecord(Handler handler) {
        // Posts nothing when handler is null, when not recording, or while a timeout is already
        // pending.
        if (handler != null && isRecording() && this.mTimeoutHandler == null) {
            this.mTimeoutHandler = handler;
            handler.postDelayed(mTimeoutRunnable, mCallbackTimeout);
        }
    }

    public abstract boolean isRecording();

    public abstract void cancelRecord();

    public abstract  void destroy();
    public void  setPhonetic(String phonetic) {
        mPhonetic = phonetic;
    }

    public  void setListener(RecordCallback listener) {
        mCallback  = listener;
    }

    // 取消所有回调
    public void cancelCallBack()
    {
        // Once the callback is dropped, reportError and any pending timeout or delayed error reach
        // no listener and leave mState unchanged.
        if(mCallback!=null)
        {
            mCallback = null;
        }
    }

    /**
     * 取消超时监听
     */
    public synchronized void cancelTimeoutRunnable() {
        // Synchronized so that concurrent callers remove and clear the pending runnable only once;
        // with nothing pending this returns at once.
        if (mTimeoutHandler == null) return;
        mTimeoutHandler.removeCallbacks(mTimeoutRunnable);
        mTimeoutHandler = null;
    }

    public void uploadOfflineRecords()
    {}

    public abstract void setConnectTimeout(long time);

    public abstract void setResponseTimeout(long time);

    public  void  setVadTime(int voiceBegin,int voiceEnd){
    }

    public  void  setVad(boolean isEnable){
    }

    public void setScoreAdjust(float scoreRatio) {
    }

    public void setServiceType(String serviceType) {
    }

    /**
     * Passes engineType() and the current mType to the callback; mState is reset to idle only when
     * a callback is present.
     */
    public  void reportError(String errMsg, final  int errorCode) {
        if (mCallback != null) {
            mCallback.onError(errMsg, errorCode,engineType(),mType);
            mState = STATE_IDLE;
        }
    }

    public void setUid(String uid) {
       mUid = uid;
    }

    /**
     * Only values above 20000 ms replace the timeout: 15000 is ignored, while 30000 takes effect
     * at the next stopRecord.
     */
    public void setEngineTimeOut(int timeout) {
        if(timeout > 20*1000)
        {
            mCallbackTimeout = timeout;
        }
    }

    /**
     * Points mBaseDir at external storage under Android/data/<package>/files/record and creates
     * that folder if it is missing, then sets the default 20000 ms timeout and builds the timeout
     * runnable.
     */
    private  void  init(Context context){
        String path = context.getApplicationContext().getPackageName()+"/files/record";
        String sdPath = Environment.getExternalStorageDirectory()+"/Android/data/"+path;
        mBaseDir = new File(sdPath);
        mCallbackTimeout = 20*1000;
        if(!mBaseDir.exists()){
            mBaseDir.mkdirs();
        }

        // On expiry this cancels the recording and reports code 1000005 formatted with
        // engineFlag(). It then clears mTimeoutHandler so that the next stopRecord can arm a
        // timeout again.
        this.mTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                cancelRecord();
                reportError(String.format("网络不佳，请切换到更流畅的网络环境（%s-%s-%s）", engineFlag(), Integer.valueOf(1000005), "评测网络超时(ENGINE ERR)"), Integer.valueOf(1000005));
                mTimeoutHandler = null;
            }
        };
    }

    /**
     * Fails when the engine check fails, or when the list is null, empty or has a total length of
     * 0; for example ["", ""] sums to 0 and reports code 1000002 after 600 ms. Whitespace-only
     * strings count toward the length here, unlike in the String overload.
     */
    public boolean checkSanity(List<String> list) {
        if (!checkEngineSanity()) {
            return false;
        } else if (list != null && list.size() > 0) {
            int contentLength = 0;
            for (String text : list) {
                contentLength += text.length();
            }
            if (contentLength > 0) {
                return true;
            }

            reportErrorDelayed(String.format("TEXT_ERR（%s-%s-%s）", engineFlag(), Integer.valueOf(1000002), "TEXT EMPTY"), 1000002, 600);
            return false;
        } else {
            reportErrorDelayed(String.format("TEXT_ERR（%s-%s-%s）", engineFlag(), Integer.valueOf(1000002), "TEXT EMPTY"), 1000002, 600);
            return false;
        }
    }


    /**
     * The text is trimmed before testing, so "  " is rejected with code 1000001 after 600 ms.
     */
    public boolean checkSanity(String text) {
        if (!checkEngineSanity()) {
            return false;
        } else if (text == null || TextUtils.isEmpty(text.trim())) {
            reportErrorDelayed(String.format("TEXT_ERR（%s-%s-%s）", engineFlag(), Integer.valueOf(1000001), "TEXT EMPTY"), 1000001, 600);
            return false;
        } else {
            return true;
        }
    }

    /**
     * mDelayedHandler is created on first use and bound to the calling thread's Looper. The report
     * is posted only if a callback is set now, and reportError checks the callback again when the
     * post runs.
     */
    private void reportErrorDelayed(final String errMsg, final int errorCode, long delayMillis) {
        if (mDelayedHandler == null) {
            mDelayedHandler = new Handler();
        }
        mState = STATE_RECORDING;
        if (mCallback != null) {
            mDelayedHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reportError(errMsg, errorCode);
                }
            }, delayMillis);
        }
    }

    /**
     * There are three outcomes: an engine that is not ready posts code 1000008 and fails, one that
     * is already recording fails without an error, and otherwise any non-idle state is cancelled
     * before returning true.
     */
    private boolean checkEngineSanity() {
        if (!isReady()) {
            reportErrorDelayed(String.format("初使化失败（%s-%s-%s）", engineFlag(), Integer.valueOf(1000008), "Initialize engine failed"), Integer.valueOf(1000008), 600);
            return false;
        } else if (isRecording()) {
            return false;
        } else {
            if (mState != RecordEngineImp.STATE_IDLE) {
                cancelRecord();
            }
            return true;
        }
    }

    /**
     * Produces one StressToneSentence per input string, in input order.
     */
    private void parseArray(List<String> sentences) {
        if (mSentenceArray == null) {
            mSentenceArray = new ArrayList<>();
        }
        this.mSentenceArray.clear();
        for (String sentence : sentences) {
            parse(sentence);
        }
    }

    private Pattern mBothPattern = Pattern.compile(PhoneticSymbol.STRESS_TONE_PATTERN);

    private void parseString(String sentences) {
        if (mSentenceArray == null) {
            mSentenceArray = new ArrayList<>();
        }
        mSentenceArray.clear();
        parse(sentences);
    }

    /**
     * Normalizes brackets and spaces first. If s: or t: markers are present, it records each
     * marker's word position and value and then removes the markers. Both branches turn % into "
     * percent" and non-breaking spaces into spaces.
     */
    private void parse(String sentence)
    {
        String sentenceTmp = sentence.replaceAll(PhoneticSymbol.BRACKET_PATTERN, "(");
        sentenceTmp = sentenceTmp.replaceAll(PhoneticSymbol.SPACE_PATTERN, " ");
        if ((sentenceTmp.contains("s:")) || (sentenceTmp.contains("t:"))) {
            Matcher bothMatcher = mBothPattern.matcher(sentenceTmp);
            StressToneSentence oneSentence = new StressToneSentence(null);
            // Running length of the markers matched so far; subtracting it maps a position in the
            // marked text to the text after the markers are removed. For example, a match at 20
            // whose word starts at 15, after 8 earlier marker characters, gives x 7 and y 5.
            int appendOffset = 0;
            while (bothMatcher.find()) {
                int matchStart = bothMatcher.start();
                // Searches backward from the character just before the marker; a marker at index 0
                // passes -1, which yields a word start of 0.
                int wordStart = findWordStart(sentenceTmp, matchStart - 1);
                String match = bothMatcher.group();
                int xStart = match.indexOf("s:");
                if (xStart != -1) {
                    XYZ xyz = new XYZ();
                    xyz.x = (wordStart - appendOffset);
                    xyz.y = (matchStart - wordStart);
                    // Only the one character after s: is read and converted, with 1 passed to
                    // convertToInt as its second argument.
                    xyz.z = DataConversionUtils.convertToInt(match.substring(xStart + 2, xStart + 3), 1);
                    oneSentence.stressArray.add(xyz);
                }
                // One match may contain both s: and t:, and then it adds a stress entry and a tone
                // entry at the same position.
                int yStart = match.indexOf("t:");
                if (yStart != -1) {
                    XYZ xyz = new XYZ();
                    xyz.x = (wordStart - appendOffset);
                    xyz.y = (matchStart - wordStart);
                    xyz.z = DataConversionUtils.convertToInt(match.substring(yStart + 2, yStart + 3), 1);
                    oneSentence.toneArray.add(xyz);
                }
                int matchEnd = bothMatcher.end();
                appendOffset += matchEnd - matchStart;
            }
            sentenceTmp = sentenceTmp.replaceAll(PhoneticSymbol.STRESS_TONE_PATTERN, "");
            sentenceTmp = sentenceTmp.replaceAll("\\u00a0", " ").replaceAll("%", " percent");
            oneSentence.sentence = sentenceTmp;
            mSentenceArray.add(oneSentence);
            return;
        }
        String tmp = sentenceTmp.replaceAll("\\u00a0", " ");
        tmp = tmp.replaceAll("%", " percent");
        mSentenceArray.add(new StressToneSentence(tmp));
    }

    private int findWordStart(String text, int checkIndex) {
        int length = text.length() - 1;
        if (length <= checkIndex) {
            checkIndex = length;
        }
        while (checkIndex >= 0) {
            if (text.charAt(checkIndex) == ' ') {
                return checkIndex + 1;
            }
            checkIndex--;
        }
        return 0;
    }


    /**
     * Returns at once while a new thread deletes the entries directly inside mBaseDir. File.delete
     * does not remove non-empty subfolders, and listFiles returns null when the folder is missing.
     */
    public void cleanCache(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                File[] children = mBaseDir.listFiles();
                if (children != null && children.length != 0) {
                    for (File child : children) {
                        child.delete();
                    }
                }
            }
        }).start();
    }

}
