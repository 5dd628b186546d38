/*
 * Drives the speech_engine Flutter method channel the way the Dart side would, under Robolectric,
 * and checks the calls native code sends back and the files it writes. Setup grants RECORD_AUDIO,
 * starts a local SelrarelServer with the key pair that init() also puts in its config, replaces
 * the SpeechEngineManager singleton, and queues every outgoing speech_engine call in events.
 * call() delivers an inbound call and notes successful replies in answers. next() and idle() keep
 * running the main looper, since native events and replies are posted there. mic() swaps the
 * AudioRecord source so each recorder hears a chosen WAV.
 */
package app.recorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.media.AudioRecord;
import android.os.Looper;
import android.provider.Settings;

import com.dratador.student.Start;
import com.dratador.student.stub.SelrarelServer;
import com.google.gson.Gson;
import com.syvinix.audiocompose.MediaDevice;
import com.syvinix.engine.RecordEngineFactory.RecordEngineType;
import com.web.old.fly.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/** The speech_engine channel as the Dart side drives it, with Singsound ("2") and Selrarel ("4"). */
@RunWith(RobolectricTestRunner.class)
public class SpeechEnginePluginTest {
    /**
     * Reference texts. words(String) drops the periods and splits on spaces, so PARAGRAPH is
     * expected back as the six words I, am, Tom, I, like, tea.
     */
    private static final String SENTENCE = "I like to read books";
    private static final String PARAGRAPH = "I am Tom. I like tea.";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Filled by the Dart listener from whichever thread sends. A blocking queue lets next() poll
     * with a timeout while the looper runs between polls.
     */
    private final BlockingQueue<MethodCall> events = new LinkedBlockingQueue<>();
    /**
     * One "method result" entry per success reply. initRecorderPreparesTheChosenEngine pins the
     * exact list, so any extra success reply breaks it.
     */
    private final List<String> answers = new ArrayList<>();
    private MainActivity host;
    private SelrarelServer server;

    @Before
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Set before the activity is built, so anything reading ANDROID_ID during setup sees the
        // same value on every run.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1a4ae1d00f7a11");
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // These key values must match the selrarel entry that init() sends, or the Selrarel engine
        // is not prepared against this server.
        server = SelrarelServer.start("app-7", "secret-7", tmp.newFolder("uploads"));
        // A fresh manager per test keeps the prepared flag and engines from an earlier test out of
        // this one.
        SpeechEngineManager.SpeechEngineManagerHolder.INSTANCE = new SpeechEngineManager();
        DartExecutor.setDartListener((channel, call) -> {
            if (channel.equals("speech_engine")) {
                events.add(call);
            }
        });
        // Built last, so the listener, the permission and the settings are in place before the
        // plugin starts.
        host = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stop() {
        // Teardown detaches the listener, drops the fake microphone and stops the server, so
        // nothing carries over into the next test.
        DartExecutor.setDartListener(null);
        ShadowAudioRecord.clearSource();
        server.stop();
    }

    @Test
    public void initRecorderPreparesTheChosenEngine() throws Exception {
        // recordAndEvaluate sent before any initRecorder must come back as a scoreError.
        call("recordAndEvaluate", Map.of("record_bean", bean(SENTENCE, "sentence", "")));
        MethodCall early = next(2000);
        assertEquals("scoreError", early.method);
        assertEquals("1000008", early.<String>argument("errorCode"));

        init("2");
        SpeechRecorder recorder = SpeechEngineManager.getInstance().getEngine();
        assertTrue(recorder.engines[RecordEngineType.kSingSound.ordinal()].isReady());
        // Initialising "4" after "2" leaves only the Selrarel slot filled, so the SingSound engine
        // is dropped on a switch.
        init("4");
        assertTrue(recorder.engines[RecordEngineType.kSelrarelSound.ordinal()].isReady());
        assertNull(recorder.engines[RecordEngineType.kSingSound.ordinal()]);
        // Lets any late replies post before answers is checked.
        idle(100);
        assertEquals(List.of("initRecorder null"), answers);
    }

    @Test
    public void recordAudioSavesWhatTheMicrophoneHeard() throws Exception {
        byte[] heard = pcm(mic(speech(SENTENCE)));
        String dir = tmp.getRoot() + "/takes";
        call("recordAudio", Map.of("name", "take1", "path", dir));
        assertEquals("recordStart", next(2000).method);
        idle(1500);
        assertEquals("", call("stopRecordAudio", null));
        MethodCall finish = next(2000);
        assertEquals("recordFinish", finish.method);
        assertEquals(dir + "/take1.wav", finish.argument("filePath"));
        assertEquals("take1", finish.argument("fileName"));
        byte[] saved = pcm(new File(dir, "take1.wav"));
        // At 16 kHz, 16-bit mono, 1 ms of audio is 32 bytes, so 1500 ms is 48000 bytes. That
        // prefix must match what the microphone played, byte for byte.
        assertTrue(saved.length >= 1500 * 32);
        assertArrayEquals(Arrays.copyOf(heard, 1500 * 32), Arrays.copyOf(saved, 1500 * 32));

        call("recordAudio", Map.of("name", "take2", "path", dir));
        assertEquals("recordStart", next(2000).method);
        idle(500);
        // A cancelled take sends no event and leaves no file. Only take1's .pcm and .wav remain.
        call("cancelRecordAudio", null);
        assertNull(next(500));
        assertEquals(Arrays.asList("take1.pcm", "take1.wav"), sorted(new File(dir).list()));
    }

    @Test
    public void recordAndEvaluateScoresTheReferenceWordsFromTheMicrophone() throws Exception {
        File sentence = speech(SENTENCE);
        File paragraph = speech(PARAGRAPH);
        // Both engines must pass the same checks: "2" is SingSound and "4" is Selrarel.
        for (String speech : new String[] {"2", "4"}) {
            init(speech);
            JSONObject spoken = recordAndEvaluate(sentence, SENTENCE, "sentence");
            assertEquals(speech, words(SENTENCE), words(spoken));
            assertTrue(speech + spoken, spoken.getInt("score") > 50);
            // Silence still returns every reference word, but with a score of 0.
            JSONObject quiet = recordAndEvaluate(silence(), SENTENCE, "sentence");
            assertEquals(speech, words(SENTENCE), words(quiet));
            assertEquals(speech + quiet, 0, quiet.getInt("score"));
            assertEquals(speech, List.of("water"), words(recordAndEvaluate(speech("water"), "water", "word")));
            JSONObject read = recordAndEvaluate(paragraph, PARAGRAPH, "paragraph");
            assertEquals(speech, words(PARAGRAPH), words(read));

            // Cancelling 800 ms into a recording must suppress any scoreFinish or scoreError for
            // the next 2 s.
            mic(sentence);
            call("recordAndEvaluate", Map.of("record_bean", bean(SENTENCE, "sentence", tmp.getRoot() + "/dropped.wav")));
            assertEquals("recordStart", next(3000).method);
            idle(800);
            call("cancelRecordAndEvaluate", null);
            assertNull(speech, next(2000));
        }
        // A call with no record_bean is rejected with an errorMsg of record_bean=null.
        call("recordAndEvaluate", new HashMap<>());
        MethodCall missing = next(2000);
        assertEquals("scoreError", missing.method);
        assertEquals("record_bean=null", missing.argument("errorMsg"));
    }

    @Test
    public void evaluateAudioScoresAWavFile() throws Exception {
        File sentence = speech(SENTENCE);
        File quiet = silence();
        for (String speech : new String[] {"2", "4"}) {
            init(speech);
            JSONObject spoken = evaluateAudio(sentence, SENTENCE);
            assertEquals(speech, words(SENTENCE), words(spoken));
            assertTrue(speech + spoken, spoken.getInt("score") > 50);
            assertEquals(speech, 0, evaluateAudio(quiet, SENTENCE).getInt("score"));
        }
        // cancelled once the evaluation has its listener (Selrarel takes a while to answer)
        SpeechRecorder recorder = SpeechEngineManager.getInstance().getEngine();
        // The test waits up to about 2000 ms for callback to change, so the cancel lands while the
        // evaluation is still pending rather than before it starts.
        Object listener = recorder.callback;
        call("evaluateAudio", Map.of("record_bean", bean(SENTENCE, "sentence", sentence.getPath())));
        for (int i = 0; i < 2000 && recorder.callback == listener; i++) {
            Thread.sleep(1);
        }
        call("cancelEvaluateAudio", null);
        // After the cancel, no scoreFinish may arrive within 3 s.
        assertNull(next(3000));
        call("evaluateAudio", new HashMap<>());
        MethodCall missing = next(2000);
        assertEquals("scoreError", missing.method);
        assertEquals("record_bean=null", missing.argument("errorMsg"));
    }

    // ---- the Dart side ----

    private Object call(String method, Object arguments) throws Exception {
        // Holds whatever reply the handler gives before executeCall returns. It stays null if the
        // handler answers later.
        Object[] reply = new Object[1];
        host.getFlutterEngine().getDartExecutor().executeCall("speech_engine", new MethodCall(method, arguments),
                new MethodChannel.Result() {
                    @Override public void success(Object result) {
                        reply[0] = result;
                        // Only success replies are recorded in answers. Errors and notImplemented
                        // come back only as the return value.
                        answers.add(method + " " + result);
                    }

                    @Override public void error(String code, String message, Object details) {
                        reply[0] = "error " + code + " " + message;
                    }

                    @Override public void notImplemented() {
                        reply[0] = "notImplemented";
                    }
                });
        return reply[0];
    }

    /** The next event native code sends, running the main looper meanwhile; null if none comes in time. */
    private MethodCall next(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        // Runs the looper, then polls for 10 ms, in turns until the deadline.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            MethodCall event = events.poll(10, TimeUnit.MILLISECONDS);
            if (event != null) {
                return event;
            }
        }
        // One last looper run and poll catch an event posted right at the deadline.
        shadowOf(Looper.getMainLooper()).idle();
        return events.poll();
    }

    private void idle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep gives background recording and network threads time between looper runs.
            Thread.sleep(10);
        }
    }

    @SuppressWarnings("unchecked")
    private void init(String speech) throws Exception {
        // The config is single-quoted JSON, which Gson's lenient reader accepts. The engine digit
        // is spliced into whichSDK.all.speech.
        String config = "{'keySecret':{'singsound':{'appKey':'ss-app','secretKey':'ss-secret'},"
                + "'selrarel':{'appKey':'app-7','secretKey':'secret-7'}},'parameter':{'uid':'u1'},"
                + "'whichSDK':{'all':{'speech':'" + speech + "','connectTimeout':10,'responseTimeout':10,"
                + "'online':true,'switchEngineOff':false,'onlineConfig':{'adjust':'1','scale':'1'},"
                + "'offlineConfig':{'adjust':'1','scale':'1'}}}}";
        call("initRecorder", new Gson().fromJson(config, HashMap.class));
        // "2" selects SingSound and any other value selects Selrarel.
        RecordEngineType type = speech.equals("2") ? RecordEngineType.kSingSound : RecordEngineType.kSelrarelSound;
        // Waits at most 500 × 20 ms, about 10 s, for the engine to become ready.
        for (int i = 0; i < 500 && !ready(type); i++) {
            idle(20);
        }
        assertTrue("engine " + speech + " prepared", ready(type));
    }

    private static boolean ready(RecordEngineType type) {
        SpeechRecorder recorder = SpeechEngineManager.getInstance().getEngine();
        // Ready means the manager is prepared, a recorder exists and the slot for this type is
        // filled and reports isReady.
        return SpeechEngineManager.getInstance().prepared && recorder != null && recorder.engines[type.ordinal()] != null && recorder.engines[type.ordinal()].isReady();
    }

    private String bean(String text, String recordType, String path) throws Exception {
        // The reference text goes in as a one-element array, next to recordType and the output or
        // input path.
        return new JSONObject().put("text", new JSONArray().put(text)).put("recordType", recordType)
                .put("path", path).toString();
    }

    private JSONObject recordAndEvaluate(File heard, String text, String recordType) throws Exception {
        mic(heard);
        call("recordAndEvaluate", Map.of("record_bean", bean(text, recordType, tmp.getRoot() + "/eval.wav")));
        assertEquals("recordStart", next(3000).method);
        // Records for the clip's length plus 300 ms of slack. For example, 48000 bytes of PCM
        // gives 1500 + 300 = 1800 ms.
        idle(pcm(heard).length / 32 + 300);
        call("stopRecordAndEvaluate", null);
        return score(next(5000));
    }

    private JSONObject evaluateAudio(File wav, String text) throws Exception {
        call("evaluateAudio", Map.of("record_bean", bean(text, "sentence", wav.getPath())));
        return score(next(5000));
    }

    private static JSONObject score(MethodCall event) throws Exception {
        assertNotNull("no score", event);
        // The event's arguments serve as the failure message, so an unexpected scoreError shows
        // its code.
        assertEquals(event.arguments.toString(), "scoreFinish", event.method);
        return new JSONObject(event.<String>argument("result"));
    }

    private static List<String> words(JSONObject result) throws Exception {
        List<String> words = new ArrayList<>();
        JSONArray list = result.getJSONArray("words");
        for (int i = 0; i < list.length(); i++) {
            words.add(list.getJSONObject(i).getString("text"));
        }
        return words;
    }

    private static List<String> words(String text) {
        // The dots are removed before splitting, so "Tom." matches the engine's "Tom".
        return Arrays.asList(text.replaceAll("[.]", "").split(" "));
    }

    private static List<String> sorted(String[] names) {
        // Sorts the array in place, so the order File.list() returns does not matter.
        Arrays.sort(names);
        return Arrays.asList(names);
    }

    // ---- the device ----

    private File speech(String words) throws Exception {
        // The name comes from the text's length and hashCode, so the same text reuses one path
        // within a test.
        return MediaDevice.speech(new File(tmp.getRoot(), words.length() + "-" + words.hashCode() + ".wav"), words);
    }

    private File silence() throws Exception {
        // sox writes 1.5 s of silence as 16 kHz, mono, 16-bit, into the same file that run() is
        // given.
        return MediaDevice.run(new File(tmp.getRoot(), "silence.wav"), "sox", "-n", "-r", "16000", "-c", "1",
                "-b", "16", tmp.getRoot() + "/silence.wav", "trim", "0", "1.5");
    }

    private static byte[] pcm(File wav) throws Exception {
        byte[] bytes = Files.readAllBytes(wav.toPath());
        // Skips the 44-byte WAV header and keeps only the PCM samples that follow it.
        return Arrays.copyOfRange(bytes, 44, bytes.length);
    }

    /** From now on each recorder hears this WAV from its start, at its pace, then silence. */
    private static File mic(File wav) throws Exception {
        byte[] pcm = pcm(wav);
        // Keyed weakly by AudioRecord, so each new recorder gets its own Mic that starts at the
        // first sample, and released recorders are not kept alive.
        Map<AudioRecord, Start.Mic> mics = new WeakHashMap<>();
        ShadowAudioRecord.setSourceProvider(record -> {
            // The provider may be called from more than one thread, so the lookup and insert are
            // synchronized together.
            synchronized (mics) {
                return mics.computeIfAbsent(record, r -> new Start.Mic(pcm, r));
            }
        });
        return wav;
    }
}
