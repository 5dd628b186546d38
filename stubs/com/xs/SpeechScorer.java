// Part of the Singsound SDK stand-in: scores 16 kHz mono PCM against the start request's reference text.
package com.xs;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * No recogniser: the audio is cut into 20 ms frames, each frame is active (above the noise floor)
 * and voiced (periodic at a speaking pitch) or not, and the reference words are laid over the
 * speech in proportion to their expected length. A word scores by how much of its span is voiced
 * and active; silence scores 0, noise scores low, clear speech high. Sentences, words and
 * paragraphs get per-word details, letters per-letter phones, open answers one overall score.
 */
final class SpeechScorer {
    static final int RATE = 16000;
    private static final int FRAME = 320;
    private static final int FRAME_MS = 20;
    private static final int WINDOW = 640;
    private static final int MIN_LAG = 32;
    private static final int MAX_LAG = 267;
    private static final double VOICED_R = 0.5;
    private static final int PAUSE_FRAMES = 20;
    /** Share of a text's syllables that the nucleus count finds in clear speech, at the least. */
    private static final double NUCLEI_HEARD = 0.7;
    /** A nucleus stands 5 dB above the dips on both sides, within 20 dB of the loudest. */
    private static final double NUCLEUS_RISE_DB = 5;
    private static final double NUCLEUS_RANGE_DB = 20;
    private static final int NUCLEUS_SMOOTH = 2;
    private static final Pattern WORD = Pattern.compile("[A-Za-z0-9]+(?:['\u2019-][A-Za-z0-9]+)*");
    private static final Pattern MARK = Pattern.compile("\\([st]:[^)]*\\)");
    private static final Pattern SENTENCE_END = Pattern.compile("[.!?]+");
    private static final Pattern BREAK = Pattern.compile("[,;:.!?]+(?=\\s*[A-Za-z0-9])");
    /** Letter names in the engine's phone codes. */
    private static final String[] LETTERS = {"ey", "b iy", "s iy", "d iy", "iy", "eh f", "jh iy", "ey ch",
            "ay", "jh ey", "k ey", "eh l", "eh m", "eh n", "ow", "p iy", "k y_uw", "aa", "eh s", "t iy",
            "y_uw", "v iy", "d ah b ax l y_uw", "eh k s", "w ay", "z eh d"};

    private SpeechScorer() {
    }

    private static final class Token {
        final String text;
        final int begin;
        final int end;
        final String[] parts;
        final double weight;
        final int syllables;
        int from;
        int to;

        Token(String text, int begin, int end, String[] parts, double weight, int syllables) {
            this.text = text;
            this.begin = begin;
            this.end = end;
            this.parts = parts;
            this.weight = weight;
            this.syllables = syllables;
        }
    }

    private static final class Frames {
        final int n;
        final double[] db;
        final boolean[] active;
        final boolean[] voiced;
        final double[] f0;
        int first = -1;
        int last = -1;

        Frames(int n) {
            this.n = n;
            db = new double[n];
            active = new boolean[n];
            voiced = new boolean[n];
            f0 = new double[n];
        }
    }

    static JSONObject score(JSONObject startCfg, short[] pcm, long startedAt) throws JSONException {
        JSONObject request = startCfg == null ? null : startCfg.optJSONObject("request");
        if (request == null) {
            throw new IllegalArgumentException("no request");
        }
        String coreType = request.optString("coreType");
        float rateScale = (float) request.optDouble("rateScale", 1.0);
        int typeThres = request.optInt("typeThres");
        Frames f = analyse(pcm);

        JSONObject result = new JSONObject();
        String refText = request.optString("refText");
        JSONArray lm = request.optJSONArray("lm");
        if (coreType.equals("en.alpha.score")) {
            alpha(result, f, refText, rateScale, typeThres);
        } else if (lm != null && !request.has("refText")) {
            openAnswer(result, f, lm, rateScale, typeThres);
        } else if (coreType.equals("en.pred.score")) {
            paragraph(result, f, refText, rateScale, typeThres);
        } else {
            sentence(result, f, refText, rateScale, typeThres, coreType.equals("en.word.score") || request.optInt("syldet") == 1);
        }
        result.put("wavetime", pcm.length * 1000L / RATE);
        result.put("delaytime", System.currentTimeMillis() - startedAt);
        result.put("rank", request.optInt("rank", 100));

        JSONObject answer = new JSONObject();
        answer.put("request_id", UUID.randomUUID().toString().replace("-", ""));
        if (request.has("refText")) {
            answer.put("refText", refText);
        }
        answer.put("params", startCfg);
        answer.put("eof", 1);
        answer.put("result", result);
        return answer;
    }

    // ---- kinds of request ----

    private static void sentence(JSONObject result, Frames f, String refText, float rateScale, int typeThres,
                                 boolean syllables) throws JSONException {
        List<Token> words = words(refText);
        align(f, words);
        JSONArray details = new JSONArray();
        double sum = 0;
        double weights = 0;
        int spoken = 0;
        for (Token w : words) {
            int score = wordScore(f, w.from, w.to, rateScale, typeThres);
            boolean said = said(f, w);
            spoken += said ? 1 : 0;
            sum += score * w.weight;
            weights += w.weight;
            JSONObject d = new JSONObject();
            d.put("char", w.text);
            d.put("score", score);
            d.put("pron", score);
            d.put("integrity", said ? 100 : 0);
            d.put("start", w.from * FRAME_MS);
            d.put("end", w.to * FRAME_MS);
            d.put("beginindex", w.begin);
            d.put("endindex", w.end - 1);
            if (syllables) {
                d.put("syllable", parts(f, w, rateScale, typeThres, null));
            }
            details.put(d);
        }
        int pron = (int) Math.round(sum / weights);
        int integrity = Math.round(100f * spoken / words.size());
        int fluency = fluency(f, f.first, f.last + 1, breaks(refText));
        putSummary(result, pron, fluency, integrity, rhythm(f, integrity));
        result.put("fluency", fluency);
        result.put("details", details);
    }

    private static void paragraph(JSONObject result, Frames f, String refText, float rateScale, int typeThres)
            throws JSONException {
        List<Token> words = words(refText);
        align(f, words);
        List<Integer> ends = new ArrayList<>();
        Matcher m = SENTENCE_END.matcher(refText);
        while (m.find()) {
            ends.add(m.end());
        }
        ends.add(refText.length() + 1);
        JSONArray details = new JSONArray();
        double sum = 0;
        double weights = 0;
        int spoken = 0;
        int sentenceStart = 0;
        int w = 0;
        for (int end : ends) {
            List<Token> inSentence = new ArrayList<>();
            while (w < words.size() && words.get(w).begin < end) {
                inSentence.add(words.get(w++));
            }
            if (inSentence.isEmpty()) {
                continue;
            }
            JSONArray snt = new JSONArray();
            double sSum = 0;
            double sWeights = 0;
            for (Token t : inSentence) {
                int score = wordScore(f, t.from, t.to, rateScale, typeThres);
                spoken += said(f, t) ? 1 : 0;
                sSum += score * t.weight;
                sWeights += t.weight;
                snt.put(new JSONObject().put("char", t.text).put("score", score)
                        .put("start", t.from * FRAME_MS).put("end", t.to * FRAME_MS));
            }
            sum += sSum;
            weights += sWeights;
            Token first = inSentence.get(0);
            Token last = inSentence.get(inSentence.size() - 1);
            JSONObject d = new JSONObject();
            d.put("text", refText.substring(Math.max(sentenceStart, 0), Math.min(end, refText.length())).trim());
            d.put("score", (int) Math.round(sSum / sWeights));
            d.put("fluency", new JSONObject().put("overall", fluency(f, first.from, last.to, breaks(d.getString("text")))));
            d.put("start", first.from * FRAME_MS);
            d.put("end", last.to * FRAME_MS);
            d.put("snt_details", snt);
            details.put(d);
            sentenceStart = end;
        }
        int pron = (int) Math.round(sum / weights);
        int integrity = Math.round(100f * spoken / words.size());
        int fluency = fluency(f, f.first, f.last + 1, breaks(refText));
        putSummary(result, pron, fluency, integrity, rhythm(f, integrity));
        result.put("fluency", new JSONObject().put("overall", fluency));
        result.put("details", details);
    }

    private static void alpha(JSONObject result, Frames f, String refText, float rateScale, int typeThres)
            throws JSONException {
        List<Token> letters = new ArrayList<>();
        for (int i = 0; i < refText.length(); i++) {
            char c = Character.toLowerCase(refText.charAt(i));
            if (c >= 'a' && c <= 'z') {
                String[] phones = LETTERS[c - 'a'].split(" ");
                int vowels = 0;
                for (String ph : phones) {
                    vowels += ph.matches(".*[aeiou].*") ? 1 : 0;
                }
                letters.add(new Token(String.valueOf(refText.charAt(i)), i, i + 1, phones, 0.7 + 0.3 * phones.length, vowels));
            }
        }
        if (letters.isEmpty()) {
            throw new IllegalArgumentException("no letters in refText");
        }
        align(f, letters);
        JSONArray details = new JSONArray();
        double sum = 0;
        int spoken = 0;
        for (Token t : letters) {
            int score = wordScore(f, t.from, t.to, rateScale, typeThres);
            sum += score;
            spoken += said(f, t) ? 1 : 0;
            details.put(new JSONObject().put("char", t.text).put("score", score)
                    .put("start", t.from * FRAME_MS).put("end", t.to * FRAME_MS)
                    .put("phone", parts(f, t, rateScale, typeThres, t.text)));
        }
        int pron = (int) Math.round(sum / letters.size());
        int integrity = Math.round(100f * spoken / letters.size());
        putSummary(result, pron, fluency(f, f.first, f.last + 1, letters.size() - 1), integrity, rhythm(f, integrity));
        result.put("details", details);
    }

    /** Open answers (retell, picture talk, answers from a list): quality of the speech times how much was said. */
    private static void openAnswer(JSONObject result, Frames f, JSONArray lm, float rateScale, int typeThres)
            throws JSONException {
        double expected = 0;
        int texts = 0;
        int breaks = 0;
        for (int i = 0; i < lm.length(); i++) {
            JSONObject item = lm.optJSONObject(i);
            String text = item == null ? "" : item.optString("text");
            List<Token> words = tokens(text);
            for (Token t : words) {
                expected += t.syllables;
            }
            texts += words.isEmpty() ? 0 : 1;
            breaks = Math.max(breaks, breaks(text));
        }
        if (texts == 0) {
            throw new IllegalArgumentException("no text in lm");
        }
        expected /= texts;
        int quality = f.first < 0 ? 0 : wordScore(f, f.first, f.last + 1, rateScale, typeThres);
        double coverage = Math.min(1, nuclei(f, 0, f.n) / (NUCLEI_HEARD * expected));
        int integrity = (int) Math.round(100 * coverage);
        int fluency = fluency(f, f.first, f.last + 1, breaks);
        result.put("overall", (int) Math.round(quality * (0.3 + 0.7 * coverage)));
        result.put("pron", quality);
        result.put("integrity", integrity);
        result.put("fluency", fluency);
        result.put("rhythm", new JSONObject().put("overall", rhythm(f, integrity)));
    }

    private static void putSummary(JSONObject result, int pron, int fluency, int integrity, int rhythm)
            throws JSONException {
        result.put("overall", (int) Math.round(0.6 * pron + 0.2 * fluency + 0.2 * integrity));
        result.put("pron", pron);
        result.put("accuracy", pron);
        result.put("integrity", integrity);
        result.put("rhythm", new JSONObject().put("overall", rhythm).put("stress", rhythm).put("tone", rhythm)
                .put("sense", fluency));
    }

    // ---- measures ----

    /** Syllables of a word or phones of a letter, each scored on its share of the span. */
    private static JSONArray parts(Frames f, Token t, float rateScale, int typeThres, String letter)
            throws JSONException {
        JSONArray out = new JSONArray();
        int n = t.parts.length;
        for (int i = 0; i < n; i++) {
            int a = t.from + (t.to - t.from) * i / n;
            int b = t.from + (t.to - t.from) * (i + 1) / n;
            JSONObject p = new JSONObject().put("char", t.parts[i].replace('_', ' '))
                    .put("score", wordScore(f, a, b, rateScale, typeThres))
                    .put("start", a * FRAME_MS).put("end", b * FRAME_MS);
            if (letter != null) {
                p.put("phid", t.begin + "_" + i).put("ph2alpha", letter);
            }
            out.put(p);
        }
        return out;
    }

    private static int wordScore(Frames f, int from, int to, float rateScale, int typeThres) {
        if (to <= from) {
            return 0;
        }
        int voiced = 0;
        for (int i = from; i < to; i++) {
            voiced += f.voiced[i] ? 1 : 0;
        }
        double raw = 100 * (0.55 * Math.min(1, voiced / (0.5 * (to - from)))
                + 0.45 * Math.min(1, activeRatio(f, from, to) / 0.75));
        if (raw < 1) {
            return 0;
        }
        return (int) Math.min(100, Math.round(raw * rateScale + typeThres * 2.5));
    }

    private static double activeRatio(Frames f, int from, int to) {
        if (to <= from) {
            return 0;
        }
        int active = 0;
        for (int i = from; i < to; i++) {
            active += f.active[i] ? 1 : 0;
        }
        return active / (double) (to - from);
    }

    /** A word counts as said when at least 15% of its span is voiced. */
    private static boolean said(Frames f, Token t) {
        int voiced = 0;
        for (int i = t.from; i < t.to; i++) {
            voiced += f.voiced[i] ? 1 : 0;
        }
        return t.to > t.from && voiced >= 0.15 * (t.to - t.from);
    }

    /**
     * Syllables a second (2 to 6.5 is fluent), less 10 for each pause of 400 ms or more beyond the
     * text's own breaks (punctuation between words); 0 without syllables.
     */
    private static int fluency(Frames f, int from, int to, int breaks) {
        int syllables = nuclei(f, from, to);
        if (syllables == 0) {
            return 0;
        }
        double rate = syllables / ((to - from) * FRAME_MS / 1000.0);
        double factor = rate < 2 ? rate / 2 : rate > 6.5 ? 6.5 / rate : 1;
        int pauses = 0;
        int run = 0;
        for (int i = from; i < to; i++) {
            if (f.active[i]) {
                pauses += run >= PAUSE_FRAMES ? 1 : 0;
                run = 0;
            } else {
                run++;
            }
        }
        return (int) Math.max(0, Math.min(100, Math.round(100 * factor - 10 * Math.max(0, pauses - breaks))));
    }

    private static int breaks(String text) {
        Matcher m = BREAK.matcher(text);
        int n = 0;
        while (m.find()) {
            n++;
        }
        return n;
    }

    /** Syllable nuclei: peaks of the smoothed level of voiced frames that stand out from their dips. */
    private static int nuclei(Frames f, int from, int to) {
        from = Math.max(0, from);
        to = Math.min(f.n, to);
        double[] c = new double[Math.max(0, to - from)];
        double top = -100;
        for (int i = from; i < to; i++) {
            double sum = 0;
            int k = 0;
            for (int j = Math.max(from, i - NUCLEUS_SMOOTH); j <= Math.min(to - 1, i + NUCLEUS_SMOOTH); j++) {
                sum += f.db[j];
                k++;
            }
            c[i - from] = f.voiced[i] ? sum / k : -100;
            top = Math.max(top, c[i - from]);
        }
        int count = 0;
        for (int i = 0; i < c.length; i++) {
            if (c[i] <= -100 || c[i] < top - NUCLEUS_RANGE_DB || (i > 0 && c[i - 1] > c[i]) || (i + 1 < c.length && c[i + 1] >= c[i])) {
                continue;
            }
            double left = c[i];
            for (int j = i - 1; j >= Math.max(0, i - 15) && c[j] <= c[i]; j--) {
                left = Math.min(left, c[j]);
            }
            double right = c[i];
            for (int j = i + 1; j < Math.min(c.length, i + 16) && c[j] <= c[i]; j++) {
                right = Math.min(right, c[j]);
            }
            if (c[i] - Math.max(left, right) >= NUCLEUS_RISE_DB) {
                count++;
            }
        }
        return count;
    }

    /** Pitch movement: a flat tone gets 40, a spread of 2 semitones or more 100; scaled by how much was said. */
    private static int rhythm(Frames f, int integrity) {
        List<Double> semitones = new ArrayList<>();
        for (int i = 0; i < f.n; i++) {
            if (f.voiced[i]) {
                semitones.add(12 * Math.log(f.f0[i] / 100) / Math.log(2));
            }
        }
        if (semitones.size() < 5) {
            return 0;
        }
        double mean = 0;
        for (double s : semitones) {
            mean += s;
        }
        mean /= semitones.size();
        double var = 0;
        for (double s : semitones) {
            var += (s - mean) * (s - mean);
        }
        double spread = Math.sqrt(var / semitones.size());
        return (int) Math.round(Math.min(100, 40 + 30 * spread) * integrity / 100);
    }

    // ---- alignment ----

    private static List<Token> words(String text) {
        List<Token> words = tokens(text);
        if (words.isEmpty()) {
            throw new IllegalArgumentException("no words in refText");
        }
        return words;
    }

    /** Words of the text with their positions in it; stress and tone marks such as (s:1) are skipped. */
    private static List<Token> tokens(String text) {
        StringBuilder plain = new StringBuilder(text);
        Matcher mark = MARK.matcher(text);
        while (mark.find()) {
            for (int i = mark.start(); i < mark.end(); i++) {
                plain.setCharAt(i, ' ');
            }
        }
        List<Token> out = new ArrayList<>();
        Matcher m = WORD.matcher(plain);
        while (m.find()) {
            String[] syllables = syllables(m.group());
            out.add(new Token(m.group(), m.start(), m.end(), syllables, syllables.length + 0.15 * m.group().length(),
                    syllables.length));
        }
        return out;
    }

    /** Splits at each vowel group (a final silent e joins the syllable before). */
    private static String[] syllables(String word) {
        List<String> out = new ArrayList<>();
        String lower = word.toLowerCase();
        int start = 0;
        int i = 0;
        while (i < lower.length()) {
            while (i < lower.length() && "aeiouy".indexOf(lower.charAt(i)) < 0) {
                i++;
            }
            while (i < lower.length() && "aeiouy".indexOf(lower.charAt(i)) >= 0) {
                i++;
            }
            int next = i;
            while (next < lower.length() && "aeiouy".indexOf(lower.charAt(next)) < 0) {
                next++;
            }
            boolean lastGroup = next >= lower.length() || lower.substring(next).equals("e");
            if (lastGroup) {
                out.add(word.substring(start));
                break;
            }
            int cut = next - i > 1 ? i + 1 : i;
            out.add(word.substring(start, cut));
            start = cut;
            i = cut;
        }
        if (out.isEmpty()) {
            out.add(word);
        }
        return out.toArray(new String[0]);
    }

    /**
     * Lays the tokens, each as long as its weight, over the speech with its pauses of 160 ms or more
     * taken out; a pause pulls the nearest word boundary onto itself and the words between two such
     * anchors share that stretch. When fewer syllables were heard than the text has, the tokens that
     * fit them share the speech and the rest fall after it, with no frames.
     */
    private static void align(Frames f, List<Token> tokens) {
        int[] speech = new int[f.n];
        List<Integer> pauses = new ArrayList<>();
        int frames = 0;
        for (int i = Math.max(0, f.first); i <= f.last; i++) {
            int run = 0;
            while (i + run <= f.last && !f.active[i + run]) {
                run++;
            }
            if (run >= 8) {
                pauses.add(frames);
                i += run - 1;
                continue;
            }
            speech[frames++] = i;
        }
        double weight = 0;
        int syllables = 0;
        for (Token t : tokens) {
            weight += t.weight;
            syllables += t.syllables;
        }
        double heard = Math.max(0.05, Math.min(1, nuclei(f, f.first, f.last + 1) / (NUCLEI_HEARD * syllables)));
        int n = tokens.size();
        double[] even = new double[n + 1];
        for (int i = 0; i < n; i++) {
            even[i + 1] = even[i] + tokens.get(i).weight * frames / (heard * weight);
        }
        double[] bound = even.clone();
        int fromJ = 0;
        double fromP = 0;
        for (int pause : pauses) {
            int best = -1;
            for (int j = fromJ + 1; j < n && even[j] < frames; j++) {
                if (best < 0 || Math.abs(even[j] - pause) < Math.abs(even[best] - pause)) {
                    best = j;
                }
            }
            if (best < 0 || pause <= fromP
                    || Math.abs(even[best] - pause) > 0.6 * Math.max(even[best] - even[best - 1], even[best + 1] - even[best])) {
                continue;
            }
            stretch(even, bound, fromJ, fromP, even[best], pause, best);
            fromJ = best;
            fromP = pause;
        }
        if (fromJ > 0) {
            stretch(even, bound, fromJ, fromP, frames, frames, n);
        }
        for (int i = 0; i < n; i++) {
            Token t = tokens.get(i);
            int a = (int) Math.round(bound[i]);
            int b = (int) Math.round(bound[i + 1]);
            if (a >= frames || b <= a) {
                t.from = t.to = frames == 0 ? 0 : Math.min(f.n, f.last + 1);
            } else {
                t.from = speech[a];
                t.to = speech[Math.min(b, frames) - 1] + 1;
            }
        }
    }

    /** Boundaries from+1..upTo, moved in proportion so that even[from] lands on fromP and toEven on toP. */
    private static void stretch(double[] even, double[] bound, int from, double fromP, double toEven, double toP, int upTo) {
        for (int k = from + 1; k <= upTo; k++) {
            bound[k] = fromP + (even[k] - even[from]) * (toP - fromP) / (toEven - even[from]);
        }
    }

    private static Frames analyse(short[] pcm) {
        Frames f = new Frames(pcm.length / FRAME);
        for (int i = 0; i < f.n; i++) {
            double energy = 0;
            for (int k = i * FRAME; k < (i + 1) * FRAME; k++) {
                energy += (double) pcm[k] * pcm[k];
            }
            f.db[i] = 20 * Math.log10(Math.sqrt(energy / FRAME) / 32768 + 1e-9);
        }
        if (f.n == 0) {
            return f;
        }
        double[] sorted = f.db.clone();
        Arrays.sort(sorted);
        double floor = sorted[f.n / 10];
        double peak = sorted[f.n - 1];
        double threshold = Math.max(-55, Math.min(floor + 12, peak - 20));
        for (int i = 0; i < f.n; i++) {
            f.active[i] = f.db[i] > threshold;
            if (f.active[i]) {
                if (f.first < 0) {
                    f.first = i;
                }
                f.last = i;
                periodicity(pcm, f, i);
            }
        }
        return f;
    }

    /** Normalised autocorrelation over a 40 ms window; a peak above 0.5 between 60 and 500 Hz is a voiced frame. */
    private static void periodicity(short[] pcm, Frames f, int frame) {
        int start = Math.max(0, Math.min(pcm.length - WINDOW, frame * FRAME - (WINDOW - FRAME) / 2));
        if (start < 0) {
            return;
        }
        double best = 0;
        int bestLag = 0;
        for (int lag = MIN_LAG; lag <= MAX_LAG; lag++) {
            double xy = 0;
            double xx = 0;
            double yy = 0;
            for (int k = start; k < start + WINDOW - lag; k++) {
                xy += (double) pcm[k] * pcm[k + lag];
                xx += (double) pcm[k] * pcm[k];
                yy += (double) pcm[k + lag] * pcm[k + lag];
            }
            double r = xx > 0 && yy > 0 ? xy / Math.sqrt(xx * yy) : 0;
            if (r > best) {
                best = r;
                bestLag = lag;
            }
        }
        if (best > VOICED_R) {
            f.voiced[frame] = true;
            f.f0[frame] = RATE / (double) bestLag;
        }
    }

    // ---- audio ----

    /** Level of a chunk of 16-bit little-endian PCM, in dB below full scale. */
    static double levelDb(byte[] data, int length) {
        short[] s = toShorts(data, length);
        double energy = 0;
        for (short v : s) {
            energy += (double) v * v;
        }
        return 20 * Math.log10(Math.sqrt(energy / Math.max(1, s.length)) / 32768 + 1e-9);
    }

    static short[] toShorts(byte[] data, int length) {
        short[] out = new short[length / 2];
        ByteBuffer.wrap(data, 0, length - length % 2).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(out);
        return out;
    }

    /** A WAV file (16-bit PCM, any rate and channel count) as 16 kHz mono, or a headerless file as 16 kHz mono PCM. */
    static short[] readAudio(String path) throws IOException {
        byte[] bytes = Files.readAllBytes(Paths.get(path));
        ByteBuffer b = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        if (bytes.length < 12 || !new String(bytes, 0, 4, "US-ASCII").equals("RIFF")
                || !new String(bytes, 8, 4, "US-ASCII").equals("WAVE")) {
            return toShorts(bytes, bytes.length);
        }
        int channels = 1;
        int rate = RATE;
        int pos = 12;
        while (pos + 8 <= bytes.length) {
            String id = new String(bytes, pos, 4, "US-ASCII");
            int size = b.getInt(pos + 4);
            int body = pos + 8;
            if (id.equals("fmt ")) {
                if (b.getShort(body) != 1 || b.getShort(body + 14) != 16) {
                    throw new IOException("not 16-bit PCM");
                }
                channels = b.getShort(body + 2);
                rate = b.getInt(body + 4);
            } else if (id.equals("data")) {
                int len = Math.min(size < 0 ? Integer.MAX_VALUE : size, bytes.length - body);
                short[] all = new short[len / 2];
                ByteBuffer.wrap(bytes, body, len - len % 2).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(all);
                return toMono16k(all, channels, rate);
            }
            pos = body + size + (size & 1);
        }
        throw new IOException("no data chunk");
    }

    private static short[] toMono16k(short[] in, int channels, int rate) {
        int frames = in.length / channels;
        double[] mono = new double[frames];
        for (int i = 0; i < frames; i++) {
            for (int c = 0; c < channels; c++) {
                mono[i] += in[i * channels + c];
            }
            mono[i] /= channels;
        }
        int outLen = (int) ((long) frames * RATE / rate);
        short[] out = new short[outLen];
        for (int i = 0; i < outLen; i++) {
            double src = (double) i * rate / RATE;
            int k = (int) src;
            double frac = src - k;
            double a = mono[Math.min(k, frames - 1)];
            double c = mono[Math.min(k + 1, frames - 1)];
            out[i] = (short) Math.round(a + (c - a) * frac);
        }
        return out;
    }
}
