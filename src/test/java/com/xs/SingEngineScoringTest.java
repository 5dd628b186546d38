package com.xs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.constraint.CoreProvideTypeEnum;
import com.constraint.ResultBody;
import com.google.gson.Gson;
import com.syvinix.engine.RecordEngineFactory;
import com.syvinix.engine.RecordResult;
import com.syvinix.engine.singsound.SingsoundJsonParser;
import com.syvinix.engine.singsound.SingsoundStringData;
import com.xs.impl.ResultListener;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Drives SingEngine the way SSoundEngine does, against the Singsound stand-in, and parses what it scores. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SingEngineScoringTest {
    private static final String SENTENCE = "The quick brown fox jumps over the lazy dog.";

    private List<JSONObject> results;
    private CountDownLatch ready;
    private CountDownLatch end;
    private int endCode;

    private SingEngine engine(String text, int chivoxType, String coreType) throws Exception {
        results = new ArrayList<>();
        ready = new CountDownLatch(1);
        end = new CountDownLatch(1);
        endCode = -1;
        SingEngine engine = SingEngine.newInstance(RuntimeEnvironment.getApplication());
        engine.setListener(new ResultListener() {
            public void onBegin() {}
            public void onUpdateVolume(int volume) {}
            public void onRecordLengthOut() {}
            public void onFrontVadTimeOut() {}
            public void onBackVadTimeOut() {}
            public void onRecordingBuffer(byte[] bytes, int length) {}
            public void onRecordStop() {}
            public void onPlayCompeleted() {}
            public void onReady() { ready.countDown(); }
            public void onEnd(ResultBody body) { endCode = body.a(); end.countDown(); }
            public void onResult(JSONObject result) { results.add(result); }
        });
        engine.setServerType(CoreProvideTypeEnum.CLOUD);
        engine.setNewCfg(engine.buildInitJson("key", "secret"));
        engine.createEngine();
        assertTrue("onReady", ready.await(1, TimeUnit.SECONDS));
        JSONObject params = new JSONObject(new Gson().toJson(
                new SingsoundStringData(coreType, text, 0, 1f, chivoxType == 0 ? 1 : 0, chivoxType == 0 ? 1 : 0, chivoxType == 2 ? 1 : 0)));
        engine.setStartCfg(engine.buildStartJson("uid", params));
        return engine;
    }

    private RecordResult finish(int chivoxType) throws Exception {
        assertTrue("onEnd", end.await(20, TimeUnit.SECONDS));
        assertEquals(0, endCode);
        assertEquals(1, results.size());
        return SingsoundJsonParser.parse(true, results.get(0), chivoxType, null, RecordEngineFactory.RecordEngineType.kSingSound);
    }

    private RecordResult feed(byte[] pcm) throws Exception {
        SingEngine engine = engine(SENTENCE, 0, "en.sent.score");
        engine.startWithCustomAudio();
        for (int i = 0; i < pcm.length; i += 3200) {
            int n = Math.min(3200, pcm.length - i);
            engine.ssoundFeedWithCustomAudio(Arrays.copyOfRange(pcm, i, i + n), n);
        }
        engine.stopWithCustomAudio();
        return finish(0);
    }

    private static List<String> words(RecordResult r) {
        List<String> out = new ArrayList<>();
        for (RecordResult.WordResult w : r.words) {
            out.add(w.text);
        }
        return out;
    }

    private static File speak(String text, String type) throws Exception {
        File out = File.createTempFile("speech", "." + type);
        out.deleteOnExit();
        Process p = new ProcessBuilder("sh", "-c", "espeak-ng --stdout \"$0\" | sox -t wav - -r 16000 -c 1 -b 16 -e signed -t " + type + " \"$1\" pad 0.3 0.5", text, out.getPath())
                .inheritIO().start();
        assertEquals(0, p.waitFor());
        return out;
    }

    @Test
    public void fedSpeechScoresItsWordsAndSilenceScoresNothing() throws Exception {
        RecordResult spoken = feed(Files.readAllBytes(speak(SENTENCE, "raw").toPath()));
        List<String> expected = Arrays.asList("The", "quick", "brown", "fox", "jumps", "over", "the", "lazy", "dog");
        assertEquals(expected, words(spoken));
        assertTrue("speech overall " + spoken.score, spoken.score >= 80);
        assertTrue("speech errors " + spoken.errChars.size(), spoken.errChars.size() <= 2);

        RecordResult silence = feed(new byte[2 * 16000 * 3]);
        assertEquals(expected, words(silence));
        assertEquals(0, silence.score);
        assertEquals(expected.size(), silence.errChars.size());
    }

    @Test
    public void readsAWavFileByItself() throws Exception {
        SingEngine engine = engine("beautiful", 2, "en.word.score");
        engine.startWithPCM(speak("beautiful", "wav").getPath());
        RecordResult word = finish(2);
        assertEquals(Arrays.asList("beautiful"), words(word));
        assertTrue("word score " + word.score, word.score >= 80);
        assertEquals(3, word.words.get(0).syllables.size());
    }
}
