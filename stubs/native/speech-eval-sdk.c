/* Stand-in for the Selrarel SDK's native library (not to be had): scores fed 16 kHz PCM against the reference text; its licence check always refuses. */
#include <jni.h>
#include <math.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define FRAME 320          /* 20 ms of 16 kHz mono samples */
#define FRAME_MS 20
#define VOICED_RMS 300.0   /* a frame louder than this counts as speech */
#define SLOTS 4

/* One model and session per language type ("en-US", "zh-cmn-Hans-CN"). */
typedef struct {
    char type[32];
    int model, session, started;
    char mode[16];
    char *ref;
    short *pcm;
    size_t n, cap;
} Slot;

static Slot slots[SLOTS];

typedef struct { char *s; size_t len, cap; } Buf;

static void put(Buf *b, const char *fmt, ...) {
    va_list ap;
    va_start(ap, fmt);
    int need = vsnprintf(NULL, 0, fmt, ap);
    va_end(ap);
    if (b->len + need + 1 > b->cap) {
        b->cap = (b->len + need + 1) * 2;
        b->s = realloc(b->s, b->cap);
    }
    va_start(ap, fmt);
    vsnprintf(b->s + b->len, need + 1, fmt, ap);
    va_end(ap);
    b->len += need;
}

static void put_str(Buf *b, const char *s, size_t n) {
    put(b, "\"");
    for (size_t i = 0; i < n; i++) {
        unsigned char c = s[i];
        if (c == '"' || c == '\\') put(b, "\\%c", c);
        else if (c < 0x20) put(b, "\\u%04x", c);
        else put(b, "%c", c);
    }
    put(b, "\"");
}

static jstring reply(JNIEnv *env, Buf *b) {
    jstring r = (*env)->NewStringUTF(env, b->s);
    free(b->s);
    return r;
}

static jstring status(JNIEnv *env, int code, const char *msg) {
    Buf b = {0};
    put(&b, "{\"error_code\":%d,\"message\":", code);
    put_str(&b, msg, strlen(msg));
    put(&b, "}");
    return reply(env, &b);
}

static Slot *slot(JNIEnv *env, jstring jtype, int create) {
    const char *t = (*env)->GetStringUTFChars(env, jtype, NULL);
    Slot *found = NULL, *free_slot = NULL;
    for (int i = 0; i < SLOTS; i++) {
        if (slots[i].type[0] && strcmp(slots[i].type, t) == 0) found = &slots[i];
        else if (!slots[i].type[0] && !free_slot) free_slot = &slots[i];
    }
    if (!found && create && free_slot) {
        snprintf(free_slot->type, sizeof free_slot->type, "%s", t);
        found = free_slot;
    }
    (*env)->ReleaseStringUTFChars(env, jtype, t);
    return found;
}

static int is_word_char(char c) {
    return (c & 0x80) || (c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || c == '\'' || c == '-';
}

/*
 * Splits the audio into 20 ms frames and marks the loud ones as speech. The speech span, from the
 * first loud frame to the last, is shared among the reference words in proportion to their length;
 * a word scores the share of loud frames in its part. A final result of silence has code -11000.
 */
static jstring score(JNIEnv *env, Slot *s, int final) {
    size_t frames = s->n / FRAME;
    char *voiced = calloc(frames + 1, 1);
    long first = -1, last = -1, loud = 0;
    for (size_t f = 0; f < frames; f++) {
        double sum = 0;
        for (int i = 0; i < FRAME; i++) sum += (double) s->pcm[f * FRAME + i] * s->pcm[f * FRAME + i];
        voiced[f] = sqrt(sum / FRAME) > VOICED_RMS;
        if (voiced[f]) {
            if (first < 0) first = (long) f;
            last = (long) f;
            loud++;
        }
    }
    const char *ref = s->ref ? s->ref : "";
    size_t chars = 0, words = 0;
    for (const char *p = ref; *p;) {
        while (*p && !is_word_char(*p)) p++;
        if (!*p) break;
        words++;
        while (*p && is_word_char(*p)) { p++; chars++; }
    }
    long span = first < 0 ? 0 : last - first + 1;
    Buf w = {0};
    put(&w, "[");
    long sum_scores = 0, said = 0;
    size_t before = 0, index = 0;
    for (const char *p = ref; *p;) {
        while (*p && !is_word_char(*p)) p++;
        if (!*p) break;
        const char *start = p;
        while (*p && is_word_char(*p)) p++;
        size_t len = p - start;
        long a = first + (long) (span * before / chars), b = first + (long) (span * (before + len) / chars);
        if (b <= a) b = a + 1;
        long hit = 0;
        for (long f = a; span && f < b; f++) hit += voiced[f];
        int sc = span ? (int) lround(100.0 * hit / (b - a)) : 0;
        sum_scores += sc;
        said += hit > 0;
        put(&w, "%s{\"refText\":", index++ ? "," : "");
        put_str(&w, start, len);
        put(&w, ",\"type\":\"normal\",\"score\":%d,\"accuracy\":%d,\"startTime\":%ld,\"endTime\":%ld}",
            sc, sc, span ? a * FRAME_MS : 0, span ? b * FRAME_MS : 0);
        before += len;
    }
    put(&w, "]");
    int accuracy = words ? (int) (sum_scores / (long) words) : 0;
    int integrity = words ? (int) (100 * said / (long) words) : 0;
    int fluency = span ? (int) lround(100.0 * loud / span) : 0;
    int overall = (int) lround(0.6 * accuracy + 0.2 * integrity + 0.2 * fluency);
    Buf b = {0};
    put(&b, "{\"error_code\":%d,\"message\":\"%s\",\"result\":{\"refText\":", span || !final ? 0 : -11000,
        span || !final ? "success" : "volume too low");
    put_str(&b, ref, strlen(ref));
    put(&b, ",\"mode\":\"%s\",\"overall\":%d,\"accuracy\":%d,\"integrity\":%d,\"fluency\":{\"overall\":%d},"
            "\"startTime\":%ld,\"endTime\":%ld,\"waveTime\":%ld,\"wordInfo\":%s}}",
        s->mode, overall, accuracy, integrity, fluency, span ? first * FRAME_MS : 0,
        span ? (last + 1) * FRAME_MS : 0, (long) (s->n * 1000 / 16000), w.s);
    free(w.s);
    free(voiced);
    return reply(env, &b);
}

JNIEXPORT jstring JNICALL Java_com_selrarel_speech_1eval_1sdk_JNI_soeGetVersion(JNIEnv *env, jclass c) {
    return (*env)->NewStringUTF(env, "{\"error_code\":0,\"version\":\"0.1-stand-in\"}");
}

JNIEXPORT jint JNICALL Java_com_selrarel_speech_1eval_1sdk_JNI_getVpSize(JNIEnv *env, jclass c) {
    return (jint) sizeof(void *);
}

JNIEXPORT jstring JNICALL Java_com_selrarel_speech_1eval_1sdk_JNI_initModel(JNIEnv *env, jclass c, jobject se,
        jobject ctx, jstring configPath, jstring authCode, jstring type, jint threads) {
    const char *path = (*env)->GetStringUTFChars(env, configPath, NULL);
    FILE *f = fopen(path, "r");
    (*env)->ReleaseStringUTFChars(env, configPath, path);
    if (!f) return status(env, -10000, "model or config file not found");
    fclose(f);
    Slot *s = slot(env, type, 1);
    if (!s) return status(env, -10002, "too many models");
    s->model = 1;
    return status(env, 0, "success");
}

JNIEXPORT jstring JNICALL Java_com_selrarel_speech_1eval_1sdk_JNI_releaseModel(JNIEnv *env, jclass c, jobject se,
        jstring type, jint threads) {
    Slot *s = slot(env, type, 0);
    if (s) s->model = s->session = s->started = 0;
    return status(env, 0, "success");
}

JNIEXPORT void JNICALL Java_com_selrarel_speech_1eval_1sdk_JNI_releaseModelAll(JNIEnv *env, jclass c) {
    for (int i = 0; i < SLOTS; i++) {
        free(slots[i].ref);
        free(slots[i].pcm);
        memset(&slots[i], 0, sizeof slots[i]);
    }
}

JNIEXPORT jstring JNICALL Java_com_selrarel_speech_1eval_1sdk_JNI_initSession(JNIEnv *env, jclass c, jobject se,
        jstring type, jint threads) {
    Slot *s = slot(env, type, 0);
    if (!s || !s->model) return status(env, -11000, "model not loaded");
    s->session = 1;
    return status(env, 0, "success");
}

JNIEXPORT jstring JNICALL Java_com_selrarel_speech_1eval_1sdk_JNI_releaseSession(JNIEnv *env, jclass c, jobject se,
        jstring type, jint threads) {
    Slot *s = slot(env, type, 0);
    if (s) s->session = s->started = 0;
    return status(env, 0, "success");
}

/* Without a session (initSession opens one once initModel has loaded a model, whatever auth code it was given) the engine is not activated. */
JNIEXPORT jstring JNICALL Java_com_selrarel_speech_1eval_1sdk_JNI_resetSession(JNIEnv *env, jclass c, jobject se,
        jobject ctx, jstring cacheDir, jstring type, jint sampleRate, jint channel, jint sampleBytes,
        jstring saveFormat, jstring refText, jstring outerParams, jstring innerParams, jboolean realtime,
        jint threads, jint requestId) {
    Slot *s = slot(env, type, 0);
    if (!s || !s->session) return status(env, -40002, "not activated");
    const char *ref = (*env)->GetStringUTFChars(env, refText, NULL);
    free(s->ref);
    s->ref = strdup(ref);
    (*env)->ReleaseStringUTFChars(env, refText, ref);
    if (!s->ref[0]) return status(env, -11000, "reference text is empty");
    const char *inner = (*env)->GetStringUTFChars(env, innerParams, NULL);
    const char *m = strstr(inner, "\"mode\":\"");
    s->mode[0] = 0;
    if (m) sscanf(m + 8, "%15[^\"]", s->mode);
    (*env)->ReleaseStringUTFChars(env, innerParams, inner);
    s->n = 0;
    s->started = 1;
    return status(env, 0, "success");
}

JNIEXPORT jstring JNICALL Java_com_selrarel_speech_1eval_1sdk_JNI_setData(JNIEnv *env, jclass c, jobject se,
        jstring type, jint threads, jbyteArray data) {
    Slot *s = slot(env, type, 0);
    if (!s || !s->started) return status(env, -11002, "session not started");
    jsize len = (*env)->GetArrayLength(env, data);
    size_t samples = (size_t) len / 2;
    if (s->n + samples > s->cap) {
        s->cap = (s->n + samples) * 2;
        s->pcm = realloc(s->pcm, s->cap * sizeof(short));
    }
    jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
    for (size_t i = 0; i < samples; i++)
        s->pcm[s->n + i] = (short) ((bytes[2 * i] & 0xff) | (bytes[2 * i + 1] << 8));
    (*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
    s->n += samples;
    return score(env, s, 0);
}

JNIEXPORT jstring JNICALL Java_com_selrarel_speech_1eval_1sdk_JNI_getResult(JNIEnv *env, jclass c, jobject se,
        jstring type, jint requestId) {
    Slot *s = slot(env, type, 0);
    if (!s || !s->started) return status(env, -11002, "session not started");
    s->started = 0;
    return score(env, s, 1);
}

JNIEXPORT jstring JNICALL Java_com_selrarel_speech_1eval_1sdk_SpeechEvalAuth_getAndroidId(JNIEnv *env, jclass c,
        jobject ctx) {
    jclass ctxClass = (*env)->GetObjectClass(env, ctx);
    jmethodID getResolver = (*env)->GetMethodID(env, ctxClass, "getContentResolver", "()Landroid/content/ContentResolver;");
    jobject resolver = (*env)->CallObjectMethod(env, ctx, getResolver);
    jclass secure = (*env)->FindClass(env, "android/provider/Settings$Secure");
    jmethodID getString = (*env)->GetStaticMethodID(env, secure, "getString",
            "(Landroid/content/ContentResolver;Ljava/lang/String;)Ljava/lang/String;");
    jobject id = (*env)->CallStaticObjectMethod(env, secure, getString, resolver, (*env)->NewStringUTF(env, "android_id"));
    return id ? (jstring) id : (*env)->NewStringUTF(env, "");
}

/* The licence check: no authorisation code passes it. */
JNIEXPORT jstring JNICALL Java_com_selrarel_speech_1eval_1sdk_SpeechEvalAuth_doCheck(JNIEnv *env, jclass c,
        jobject ctx, jstring authCode) {
    return status(env, -40002, "authorisation code not valid");
}
