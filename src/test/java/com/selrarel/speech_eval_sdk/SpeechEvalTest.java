/*
 * Runs the speech evaluation SDK end to end under Robolectric, against a local server process
 * started per test and on WAV input that espeak-ng and sox synthesize. Each listener callback the
 * tests check is turned into a string such as "init 00000" or "result {json}" on one shared queue.
 * next then skips forward to the first string with the wanted prefix, so assertions follow the
 * order in which callbacks fire. Each test starts its server before creating an SDK instance, and
 * stopServer stops whichever server is current at the end. The cases are online scoring,
 * connection and signature errors, upload of logged errors, recording from the microphone, and the
 * offline model check.
 */
package com.selrarel.speech_eval_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.provider.Settings;

import com.dratador.student.stub.SelrarelServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.commons.codec.digest.DigestUtils;

/** The Selrarel SDK against the stand-in server and native library. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SpeechEvalTest {
    /**
     * The credentials the server is started with; init with any other secret ends in
     * errTokenSignature, as two tests check.
     */
    private static final String APP_ID = "app-7";
    private static final String SECRET = "secret-7";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Written by the listener on whatever thread the SDK calls back on and read by next on the
     * test thread, hence a blocking queue; it is never cleared, so leftovers from an earlier step
     * are skipped by the next prefix search.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    /**
     * Reassigned when a test starts a second server, so only the last one is left for stopServer;
     * earlier ones must be stopped by the test itself.
     */
    private SelrarelServer server;

    @Before
    public void deviceId() {
        // A device always has an ANDROID_ID; Robolectric's settings start without one.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1a4ae1d00f7a11");
    }

    @After
    public void stopServer() {
        // Null when the test failed before start returned.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void onlineEvaluationScoresTheReferenceWordsFromTheAudio() throws Exception {
        server = SelrarelServer.start(APP_ID, SECRET, tmp.newFolder("uploads"));
        SpeechEval eval = init(APP_ID, SECRET, SpeechEval.InitSettingOnline.OralOnLine);
        // With matching credentials the init callback carries code 00000.
        assertEquals("init 00000", next("init "));

        // The result has one wordInfo entry per reference word with the punctuation dropped, so
        // "today." comes back as "today".
        JSONObject sentence = evaluate(eval, "sentence", "The weather is nice today.", speak("The weather is nice today."));
        assertEquals(Arrays.asList("The", "weather", "is", "nice", "today"), words(sentence));
        JSONObject word = evaluate(eval, "word", "water", speak("water"));
        // 1.5 seconds of silence against the same reference must score exactly 0 overall.
        JSONObject quiet = evaluate(eval, "word", "water", silence());
        assertEquals(Arrays.asList("water"), words(word));
        // Each message argument is the whole result JSON, so a failed score check prints what came
        // back.
        assertTrue(sentence.toString(), sentence.getInt("overall") > 50);
        assertTrue(word.toString(), word.getInt("overall") > 50);
        assertEquals(quiet.toString(), 0, quiet.getInt("overall"));
    }

    @Test
    public void unreachableServerAndWrongSecretComeBackAsSdkErrors() throws Exception {
        server = SelrarelServer.start(APP_ID, SECRET, tmp.newFolder("uploads"));
        SpeechEval eval = init(APP_ID, SECRET, SpeechEval.InitSettingOnline.OralOnLine);
        assertEquals("init 00000", next("init "));
        // Stopping the server after a good init makes the next start fail on the connection,
        // reported through onError rather than as a result.
        server.stop();
        eval.setParamsJson(new JSONObject().put("mode", "word").put("refText", "water"));
        eval.start(speak("water").getPath());
        assertEquals("error " + ErrorCodes.errWsConnLost.getCode(), next("error "));

        // A second app id needs its own upload folder, because TemporaryFolder.newFolder throws
        // when the name already exists.
        server = SelrarelServer.start("app-8", SECRET, tmp.newFolder("uploads-8"));
        // A wrong secret is reported through onError, not engineInitState, so the test waits for
        // the error prefix.
        init("app-8", "not-the-secret", SpeechEval.InitSettingOnline.OralOnLine);
        assertEquals("error " + ErrorCodes.errTokenSignature.getCode(), next("error "));
    }

    @Test
    public void loggedErrorsAreUploadedByTheNextInstance() throws Exception {
        File uploads = tmp.newFolder("uploads");
        server = SelrarelServer.start(APP_ID, SECRET, uploads);
        // The failed init writes one log file ending in _online_error.log under soe-log in the
        // external files folder.
        init(APP_ID, "not-the-secret", SpeechEval.InitSettingOnline.OralOnLine);
        assertEquals("error " + ErrorCodes.errTokenSignature.getCode(), next("error "));
        File logDir = new File(app.getExternalFilesDir(null), "soe-log");
        assertEquals(1, logDir.list((d, n) -> n.endsWith("_online_error.log")).length);

        // Creating a new instance uploads that log, and the server stores the body as
        // upload-1.txt.
        SpeechEval.createInstance(app);
        File upload = new File(uploads, "upload-1.txt");
        // Polls for up to 100 rounds of 100 ms, 10 seconds in all; if the file never appears,
        // readAllBytes below throws and fails the test.
        for (int i = 0; i < 100 && !upload.exists(); i++) {
            Thread.sleep(100);
        }
        String body = new String(Files.readAllBytes(upload.toPath()), StandardCharsets.UTF_8);
        assertTrue(body, body.contains("11011|"));
        // The uploaded body carries the app id it was logged under.
        assertTrue(body, body.contains(APP_ID));
    }

    @Test
    public void recordedAudioIsSavedAsWavAndRenamedWithTheScore() throws Exception {
        server = SelrarelServer.start(APP_ID, SECRET, tmp.newFolder("uploads"));
        // Robolectric denies permissions until they are granted, and the recorder reads the
        // microphone.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        SpeechEval eval = init(APP_ID, SECRET, SpeechEval.InitSettingOnline.OralOnLine);
        assertEquals("init 00000", next("init "));
        byte[] wav = Files.readAllBytes(speak("water").toPath());
        // Starts at byte 44 so the fake microphone skips the WAV header and hands over only
        // samples; it is a one-element array because the anonymous class below must advance it.
        int[] at = {44};
        // The microphone delivers the WAV's samples in real time, then nothing.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                // Once the WAV is used up, n is 0 and every later read returns 0 bytes.
                int n = Math.min(sizeInBytes, wav.length - at[0]);
                System.arraycopy(wav, at[0], audioData, offsetInBytes, n);
                at[0] += n;
                try {
                    // At 16 kHz, 16 bits and mono there are 32 bytes per millisecond, so a
                    // 1920-byte read sleeps 60 ms and audio arrives at speaking pace.
                    Thread.sleep(n / 32);
                } catch (InterruptedException ignored) {
                }
                return n;
            }
        });
        // With renaming on, the saved file later gets a name built from the reference text and the
        // score, checked below.
        eval.setRenameWavFile(true);
        eval.setParamsJson(new JSONObject().put("mode", "word").put("refText", "water"));
        // createRecorder makes the SDK read from the shadow AudioRecord set up above instead of
        // from a file path.
        eval.start(eval.createRecorder());

        // substring(6) strips the "saved " prefix, leaving the path the SDK reported.
        File saved = new File(next("saved ").substring(6));
        assertEquals(new File(app.getExternalFilesDir(null), "output"), saved.getParentFile());
        // substring(7) strips "result ".
        JSONObject result = new JSONObject(next("result ").substring(7));
        // getWavPath returns the path as first saved, before any renaming.
        assertEquals(saved.getPath(), eval.getWavPath());
        // For an overall of 87.0 the expected prefix is "1-water-87.0-"; getDouble keeps the
        // decimal, as the file name does.
        String renamed = "1-water-" + result.getDouble("overall") + "-";
        File[] wavs = null;
        // The rename happens after the result callback, so the folder is listed every 100 ms for
        // up to 5 seconds until its first file carries the prefix.
        for (int i = 0; i < 50 && (wavs == null || !wavs[0].getName().startsWith(renamed)); i++) {
            Thread.sleep(100);
            wavs = saved.getParentFile().listFiles();
        }
        // Exactly one file remains: the renamed file took the place of the saved one.
        assertEquals(1, wavs.length);
        // After the score come eight digits, six digits and "-online.wav".
        assertTrue(wavs[0].getName(), wavs[0].getName().matches("1-water-[0-9.]+-\\d{8}-\\d{6}-online\\.wav"));
        byte[] out = Files.readAllBytes(wavs[0].toPath());
        // Still a RIFF file after the rename, so it was written as a WAV.
        assertEquals("RIFF", new String(out, 0, 4, StandardCharsets.US_ASCII));
        // The recorder also hands on its last, empty read: at most two buffers more than was spoken.
        assertTrue(out.length - wav.length >= 0 && out.length - wav.length <= 2 * 1920);
    }

    @Test
    public void offlineEvaluationStopsAtTheLicenceCheck() throws Exception {
        server = SelrarelServer.start(APP_ID, SECRET, tmp.newFolder("uploads"));
        // The model ships as en-US.tar.gz next to its list: version, deadline line with its grace
        // days, then each file's MD5.
        File models = tmp.newFolder("models");
        File packed = tmp.newFolder("packed");
        // The archive holds model/soe/en-US with a config naming a log path and a version file,
        // the same paths the list below gives.
        File model = new File(packed, "model/soe/en-US");
        model.mkdirs();
        Files.write(new File(model, "config").toPath(), "log-path = log\n".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(model, "version.txt").toPath(), "20240101\n".getBytes(StandardCharsets.UTF_8));
        // -C makes the archive entries start at model/, so unpacking into the models folder puts
        // them at models/model/soe/en-US.
        run("tar", "czf", new File(models, "en-US.tar.gz").getPath(), "-C", packed.getPath(), "model");
        // Each path|MD5 line is computed from the exact bytes written above, so the unpacked files
        // match the list.
        Files.write(new File(models, "en-US.txt").toPath(), ("20240101\ndeadline|30\n"
                + "model/soe/en-US/config|" + DigestUtils.md5Hex("log-path = log\n") + "\n"
                + "model/soe/en-US/version.txt|" + DigestUtils.md5Hex("20240101\n") + "\n").getBytes(StandardCharsets.UTF_8));

        SpeechEval eval = SpeechEval.createInstance(app);
        eval.setListener(listener());
        // Offline use takes the model folder, setOnline(false) and the offline setting together,
        // all set before init.
        eval.setModelPath(models.getPath());
        eval.setOnline(false);
        eval.setInitLanguageEn(SpeechEval.InitSettingOnline.OraloffLine);
        eval.init(APP_ID, SECRET, "user-7");
        // The licence check reports errNoRemaining twice: first as a warning, then as the init
        // result.
        assertEquals("warning " + ErrorCodes.errNoRemaining.getCode(), next("warning "));
        assertEquals("init " + ErrorCodes.errNoRemaining.getCode(), next("init "));
        File config = new File(models, "model/soe/en-US/config");
        // Unpacking has happened even though the licence check failed.
        assertTrue("the model was unpacked", config.exists());

        // The unpacked files match the list, so a second init keeps them without the archive.
        new File(models, "en-US.tar.gz").delete();
        eval.init(APP_ID, SECRET, "user-7");
        assertEquals("init " + ErrorCodes.errNoRemaining.getCode(), next("init "));
        assertTrue("the model was kept", config.exists());

        // A start after a failed licence check is refused with errInvalidAuth instead of producing
        // a result.
        eval.setParamsJson(new JSONObject().put("mode", "word").put("refText", "water"));
        eval.start(speak("water").getPath());
        assertEquals("error " + ErrorCodes.errInvalidAuth.getCode(), next("error "));
    }

    /**
     * Sets the listener before init, so the init callback already lands on the queue; the instance
     * is returned even when init fails.
     */
    private SpeechEval init(String appId, String secret, SpeechEval.InitSettingOnline setting) {
        SpeechEval eval = SpeechEval.createInstance(app);
        eval.setListener(listener());
        eval.setInitLanguageEn(setting);
        eval.init(appId, secret, "user-7");
        return eval;
    }

    /**
     * Scores a WAV file by its path and blocks until the next result, skipping other events on the
     * way; substring(7) strips "result ".
     */
    private JSONObject evaluate(SpeechEval eval, String mode, String text, File wav) throws Exception {
        eval.setParamsJson(new JSONObject().put("mode", mode).put("refText", text));
        eval.start(wav.getPath());
        return new JSONObject(next("result ").substring(7));
    }

    /**
     * Collects each wordInfo entry's refText in order, which gives the words the result says it
     * scored.
     */
    private static java.util.List<String> words(JSONObject result) throws Exception {
        JSONArray info = result.getJSONArray("wordInfo");
        java.util.List<String> words = new java.util.ArrayList<>();
        for (int i = 0; i < info.length(); i++) {
            words.add(info.getJSONObject(i).getString("refText"));
        }
        return words;
    }

    /**
     * Each poll waits up to 30 seconds, and the wait restarts after every non-matching event,
     * which is thrown away; only 30 seconds with no event at all ends in the AssertionError.
     */
    private String next(String prefix) throws InterruptedException {
        for (String e = events.poll(30, TimeUnit.SECONDS); e != null; e = events.poll(30, TimeUnit.SECONDS)) {
            if (e.startsWith(prefix)) {
                return e;
            }
        }
        throw new AssertionError("no '" + prefix + "' event");
    }

    /**
     * Records only the callbacks the tests check, each under the prefix next looks for; audio,
     * volume and progress callbacks are dropped.
     */
    private SpeechEval.Listener listener() {
        return new SpeechEval.Listener() {
            public void engineInitState(String code, String msg) { events.add("init " + code); }
            public void onError(String taskId, String code, String msg) { events.add("error " + code); }
            public void onGetAudio(byte[] data) { }
            public void onGetVolume(double value) { }
            public void onRealtimeResult(String json) { }
            public void onResult(String json) { events.add("result " + json); }
            public void onSaveAudioFile(String path) { events.add("saved " + path); }
            public void onStartRecording() { }
            public void onStopSending() { }
            public void onWarning(String taskId, String code, String msg) { events.add("warning " + code); }
            public void onWsStart(String taskId) { }
        };
    }

    /** Spoken text as a 16 kHz mono 16-bit WAV (espeak-ng, then sox). */
    private File speak(String text) throws Exception {
        // espeak-ng writes at its own sample rate, so sox converts the file to 16 kHz mono 16-bit.
        File raw = tmp.newFile();
        run("espeak-ng", "-v", "en-us", "-w", raw.getPath(), text);
        return sox(raw.getPath());
    }

    private File silence() throws Exception {
        // sox -n is an empty input, and the trim effect makes 1.5 seconds of silence, 24,000 zero
        // samples at 16 kHz.
        return sox("-n", "trim", "0", "1.5");
    }

    /**
     * Converts in to a fresh 16 kHz mono 16-bit WAV, with any sox effects placed after the output
     * path, where sox expects them.
     */
    private File sox(String in, String... effects) throws Exception {
        // nanoTime gives each output a new name in the shared temporary root.
        File wav = new File(tmp.getRoot(), "a" + System.nanoTime() + ".wav");
        String[] cmd = {"sox", in, "-r", "16000", "-c", "1", "-b", "16", wav.getPath()};
        String[] all = Arrays.copyOf(cmd, cmd.length + effects.length);
        System.arraycopy(effects, 0, all, cmd.length, effects.length);
        run(all);
        // A file longer than the 44-byte header means sox wrote at least one sample.
        assertTrue(wav.length() > 44);
        return wav;
    }

    private static void run(String... cmd) throws Exception {
        // stderr is merged and read to the end before waitFor, so a chatty process cannot block on
        // a full pipe; the text becomes the failure message.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(out, 0, p.waitFor());
        // Output containing FAIL fails the test even when the exit code is 0.
        assertFalse(out, out.contains("FAIL"));
    }
}
