/*
 * Feeds one canned result JSON per scoring engine through that engine's parser and checks the
 * RecordResult it builds: word order and scores, sentence totals, phone symbols, stress and tone
 * values, and error-word counts. Two of the parsers take stress and tone references from marks in
 * the reference text rather than from the JSON. For those, marks() first runs that text through a
 * bare RecordEngineImp and hands its sentence list to the parser. Timings are expected in
 * milliseconds, and word fragments as character offsets into the reference text.
 */
package com.syvinix.engine;

import static org.junit.Assert.assertEquals;

import com.syvinix.engine.chivox.ChivoxJsonParser;
import com.syvinix.engine.selrarel.SelrarelJsonParser;
import com.syvinix.engine.singsound.SingsoundJsonParser;
import com.syvinix.engine.skegn.SkegnJsonParser;
import com.syvinix.engine.unisound.UnisoundJsonParser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Each engine's result JSON becomes a RecordResult; stress/tone marks come from the reference text. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResultParsersTest {

    /** The stress/tone sentences an engine keeps for its reference text (RecordEngineImp's own parsing). */
    static List<RecordEngineImp.StressToneSentence> marks(String text) {
        // The anonymous subclass gives stub answers (ready, not recording, no-op cancel, destroy
        // and timeouts), since only the sentence list that startRecord leaves in mSentenceArray is
        // used.
        RecordEngineImp engine = new RecordEngineImp(RuntimeEnvironment.getApplication(), "u", null) {
            public String engineName() { return "t"; }
            public int engineFlag() { return 0; }
            public RecordEngineFactory.RecordEngineType engineType() { return RecordEngineFactory.RecordEngineType.kChivox; }
            public boolean isReady() { return true; }
            public boolean isRecording() { return false; }
            public void cancelRecord() { }
            public void destroy() { }
            public void setConnectTimeout(long time) { }
            public void setResponseTimeout(long time) { }
        };
        // CONTENT_CONVERT is the mode passed, and the other arguments are empty or zero; what is
        // returned is the mSentenceArray this call leaves behind.
        engine.startRecord(text, "", 0, 0, 0, RecordEngineImp.CONTENT_CONVERT);
        return engine.mSentenceArray;
    }

    /**
     * Flattens the words to "text:score" strings, so one toString comparison checks order, text
     * and score together, e.g. [I:90, love:55, you:88].
     */
    static List<String> texts(RecordResult r) {
        List<String> out = new ArrayList<>();
        for (RecordResult.WordResult w : r.words) out.add(w.text + ":" + w.score);
        return out;
    }

    @Test
    public void singsoundSentence() throws Exception {
        String json = "{'recordId':'r1','refText':'I love you','result':{'delaytime':100,'wavetime':1500,"
                + "'fluency':{'overall':85},'pron':80,'overall':82,'rhythm':{'overall':70,'stress':60,'tone':50},"
                + "'details':[{'char':'I','score':90,'phone':[{'char':'ay','score':90}]},"
                + "{'char':'love','score':55,'phone':[{'char':'l','score':50},{'char':'ah','score':60},{'char':'v','score':55}],"
                + "'syllable':[{'char':'love','score':55,'start':300,'end':700}],'stress':[{'char':'love','ref':1,'score':40}],"
                + "'stressref':1,'stressscore':40},{'char':'you','score':88,'toneref':2,'tonescore':70}]}}";
        // The top-level overall 82 and fluency.overall 85 are expected as the sentence score and
        // fluency, and rhythm.stress 60 and rhythm.tone 50 as the sentence stress and tone. The
        // word-level stressscore 40 and toneref 2 are expected on the words themselves.
        RecordResult r = SingsoundJsonParser.parse(true, new JSONObject(json), 0, null,
                RecordEngineFactory.RecordEngineType.kSingSound);
        assertEquals("[I:90, love:55, you:88]", texts(r).toString());
        assertEquals(82, r.score);
        assertEquals(85, r.fluency);
        RecordResult.WordResult love = r.words.get(1);
        // The phone codes l, ah, v come out as display symbols, so index 1 is checked against the
        // symbol for ah, not the code.
        assertEquals("ʌ", love.symbols.get(1).text);
        assertEquals(1, love.wordStress.get(0).ref);
        assertEquals(40, love.stress);
        assertEquals(60, r.stress);
        assertEquals(2, r.words.get(2).toneRef);
        assertEquals(50, r.tone);
        // Only one error word is expected: of the word scores 90, 55 and 88, only love's 55 is
        // low.
        assertEquals(1, r.errChars.size());
        assertEquals("singsound", r._from);
    }

    @Test
    public void selrarelWord() {
        String json = "{'taskId':'t1','refText':'banana','overall':70,'accuracy':72,'fluency':{'overall':80},"
                + "'rhythm':{'overall':60,'stress':50,'tone':65},'params':{'request':{'params':{'mode':'word'}}},"
                + "'wordInfo':[{'refText':'banana','score':70,'rhythm':{'stressRef':1,'stressScore':50,'toneRef':2,"
                + "'toneScore':65,'senseRef':0,'liaisonRef':0},'syllables':["
                + "{'syllable':'ba','stressRef':0,'stressScore':90,'score':80,'phonemes':[{'phoneme':'b','score':85},{'phoneme':'ax','score':75}]},"
                + "{'syllable':'na','stressRef':1,'stressScore':40,'score':60,'phonemes':[{'phoneme':'n','score':60},{'phoneme':'aa','score':55}]}]}]}";
        RecordResult r = SelrarelJsonParser.parse(true, json, 2, null, RecordEngineFactory.RecordEngineType.kSelrarelSound);
        assertEquals("[banana:70]", texts(r).toString());
        assertEquals(80, r.fluency);
        // The phonemes of both syllables land in one list (b, ax, n, aa), so index 1 comes from ax
        // and index 3 from aa. wordStress also has one entry per syllable, and index 1 is na with
        // ref 1 and score 40.
        RecordResult.WordResult w = r.words.get(0);
        assertEquals("ə", w.symbols.get(1).text);
        assertEquals("ɑː", w.symbols.get(3).text);
        assertEquals(1, w.wordStress.get(1).ref);
        assertEquals(40, w.wordStress.get(1).score);
        assertEquals(2, w.syllables.size());
        // The sentence stress comes from the top-level rhythm.stress 50, while the word tone comes
        // from wordInfo's toneScore 65.
        assertEquals(50, r.stress);
        assertEquals(65, w.tone);
        assertEquals("selrarel", r._from);
    }

    @Test
    public void chivoxSentenceWithMarkedReference() {
        String json = "{'recordId':'c1','result':{'overall':75,'fluency':80,'rhythm':{'stress':65,'tone':45},"
                + "'details':[{'char':'I','score':90},{'char':'love','score':50,'stressscore':65},"
                + "{'char':'you','score':85,'tonescore':45}]}}";
        RecordResult r = ChivoxJsonParser.parse(json, "", 0, marks("I love (s:1) you(t:2)"));
        assertEquals("[I love you]", r.refText.toString());
        assertEquals("[I:90, love:50, you:85]", texts(r).toString());
        assertEquals(1, r.words.get(1).stressRef);
        assertEquals(2, r.words.get(2).toneRef);
        assertEquals(65, r.stress);
        assertEquals(45, r.tone);
        assertEquals(2, r.words.get(1).fragment.start);
    }

    @Test
    public void skegnSentenceRisingTone() {
        String json = "{'recordId':'s1','refText':'are you ok','result':{'overall':70,'duration':1.5,'rear_tone':'rise',"
                + "'words':[{'word':'are','scores':{'overall':80}},{'word':'you','scores':{'overall':40}},"
                + "{'word':'ok','scores':{'overall':90}}]}}";
        // (t:1) puts tone ref 1 on ok, and with rear_tone rise the sentence tone is expected as
        // 100. The duration of 1.5 seconds becomes end 1500.
        RecordResult r = SkegnJsonParser.parse(json, "", 0, marks("are you ok(t:1)"));
        assertEquals("[are:80, you:40, ok:90]", texts(r).toString());
        assertEquals(100, r.tone);
        assertEquals(1, r.words.get(2).toneRef);
        assertEquals(1500, r.end);
        // Only you, at 40 against 80 and 90, counts as an error word.
        assertEquals(1, r.errChars.size());
    }

    @Test
    public void unisoundLines() {
        String json = "{'lines':[{'sample':'good','score':80,'fluency':90,'begin':0.1,'end':0.6},"
                + "{'sample':'morning','score':50,'fluency':70,'begin':0.6,'end':1.2}]}";
        // There is no refText in this JSON, so the reference text comes from the argument.
        // Sentence values are means over the lines: score (80+50)/2 = 65 and fluency (90+70)/2 =
        // 80, while begin 0.1 and end 1.2 seconds become 100 and 1200.
        RecordResult r = UnisoundJsonParser.parse(json, "id1", "good morning", 0, null);
        assertEquals("[good:80, morning:50]", texts(r).toString());
        assertEquals("[good morning]", r.refText.toString());
        assertEquals(65, r.score);
        assertEquals(80, r.fluency);
        assertEquals(100, r.begin);
        assertEquals(1200, r.end);
        // morning starts at character offset 5 in good morning.
        assertEquals(5, r.words.get(1).fragment.start);
        // With a single line, the mean is just that line's score, 80.
        RecordResult one = UnisoundJsonParser.parse("{'lines':[{'sample':'good','score':80}]}", "id2", "good", 0, null);
        assertEquals("[good:80]", texts(one).toString());
        assertEquals(80, one.score);
    }
}
