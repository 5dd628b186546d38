/*
 * Plays audio through AudioPlayer under Robolectric, first a local MP3 and then, on the same
 * player, an FLV stream served by the JDK's HttpServer, and checks what the player caches. flvOf
 * wraps each MP3 frame in an FLV audio tag. The test can then require that the cached pieces,
 * joined, equal the MP3 byte for byte, that a merged copy exists, and that FlvCacheData maps the
 * URL to it. A second case plays a plain WAV URL twice. Callbacks only count into two counters,
 * and playUntil drives the main looper until the expected count is reached.
 */
package com.syvinix.audiocompose;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * ChainingMediaPlayer starts a player given to setNextMediaPlayer as soon as the current one
 * completes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = MediaDevice.ChainingMediaPlayer.class)
public class AudioPlayerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Atomic because the callbacks may run off the test thread; both count across every play of
     * the test's player.
     */
    private final AtomicInteger started = new AtomicInteger();
    private final AtomicInteger completed = new AtomicInteger();

    private AudioPlayer player(Application app) {
        AudioPlayer player = new AudioPlayer(app);
        player.setPlayCallback(new AudioPlayerCallback() {
            @Override public void onPlayCompleted() {
                completed.incrementAndGet();
            }

            @Override public void onPlayStarted() {
                started.incrementAndGet();
            }
        });
        return player;
    }

    @Test
    public void playsAFileThenAnFlvStreamSplitIntoCachedPieces() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Without this the shadow knows no duration for the MP3 files.
        MediaDevice.playerReportsMp3Durations();
        byte[] mp3 = Files.readAllBytes(MediaDevice.tone(tmp.newFile("tone.mp3"), 20, 440).toPath());
        AudioPlayer player = player(app);

        // The first play must complete once before the stream is started on the same player.
        player.play(tmp.getRoot() + "/tone.mp3", 0);
        playUntil(() -> completed.get() == 1);
        assertEquals(1, started.get());

        // Port 0 lets the system pick a free port, which is read back from getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] flv = flvOf(mp3);
        server.createContext("/audio/lesson.flv", exchange -> {
            exchange.sendResponseHeaders(200, flv.length);
            exchange.getResponseBody().write(flv);
            exchange.close();
        });
        server.start();
        try {
            player.play("http://127.0.0.1:" + server.getAddress().getPort() + "/audio/lesson.flv");
            playUntil(() -> completed.get() == 2);
        } finally {
            server.stop(0);
        }
        assertEquals(2, started.get());
        File dir = new File(Environment.getExternalStorageDirectory(),
                "Android/data/" + app.getPackageName() + "/files/audio/cache");
        ByteArrayOutputStream pieces = new ByteArrayOutputStream();
        // Pieces are numbered from 0 and read until one is missing; a fourth piece fails the test.
        for (int i = 0; new File(dir, "flv_lesson_" + i + ".mp3").exists(); i++) {
            pieces.write(Files.readAllBytes(new File(dir, "flv_lesson_" + i + ".mp3").toPath()));
            assertTrue(i < 3);
        }
        assertArrayEquals(mp3, pieces.toByteArray());
        // The merged file holds the whole MP3 as well.
        assertArrayEquals(mp3, Files.readAllBytes(new File(dir, "flv_lesson.mp3").toPath()));
        // The cache object read back from storage maps the stream URL to the merged file's path.
        assertEquals(dir + "/flv_lesson.mp3", BinaryFile.readObject(app, FlvCacheData.class)
                .findUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/audio/lesson.flv"));
    }

    @Test
    public void streamsAUrlThatIsNotFlvEachTimeItIsPlayed() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] wav = Files.readAllBytes(MediaDevice.speech(tmp.newFile("hello.wav"), "hello").toPath());
        server.createContext("/audio/hello.wav", exchange -> {
            exchange.sendResponseHeaders(200, wav.length);
            exchange.getResponseBody().write(wav);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/audio/hello.wav";
        // A URL has no file size to read, so the shadow is told its media info directly: 500 ms
        // long, no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(500, 0));
        AudioPlayer player = player(RuntimeEnvironment.getApplication());
        try {
            player.play(url);
            playUntil(() -> completed.get() == 1);
            // The same URL must start and complete a second time.
            player.play(url);
            playUntil(() -> completed.get() == 2);
        } finally {
            server.stop(0);
        }
        assertEquals(2, started.get());
    }

    /** Lets playback run on the main looper, a tenth of a second at a time, for at most a minute. */
    private static void playUntil(BooleanSupplier done) throws InterruptedException {
        // The 5 ms real sleep gives work on other threads time to progress, and 600 rounds of 100
        // ms of looper time make the minute.
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    /** An FLV stream with one audio tag for each MP3 frame (MPEG-1 layer III, as lame writes it). */
    private static byte[] flvOf(byte[] mp3) throws Exception {
        // MPEG-1 layer III bitrates in kbps, indexed by the four-bit bitrate field of the frame
        // header.
        int[] kbps = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        // Signature FLV, version 1, flags 4 for audio only, then a header size of 9.
        out.write(new byte[] {'F', 'L', 'V', 1, 4, 0, 0, 0, 9});
        // The first PreviousTagSize is always 0.
        out.writeInt(0);
        // Each frame holds 1152 samples, 26 ms at 44.1 kHz; stopping when fewer than 4 bytes
        // remain keeps the header read in range.
        for (int pos = 0, ms = 0; pos + 4 <= mp3.length; ms += 26) {
            // Frame length is 144000 * kbps / 44100 plus the padding bit, so 128 kbps gives 417
            // bytes, or 418 when padded.
            int len = 144000 * kbps[(mp3[pos + 2] >> 4) & 15] / 44100 + ((mp3[pos + 2] >> 1) & 1);
            int size = len + 1;
            // Tag type 8 (audio) goes in the top byte and the data size in the low 24 bits; the
            // size counts one audio header byte before the frame.
            out.writeInt(8 << 24 | size);
            // A 24-bit timestamp followed by a zero extended-timestamp byte.
            out.writeInt(ms << 8);
            // Three zero bytes of stream id, then 0x2f: MP3, 44 kHz, 16-bit, stereo.
            out.write(new byte[] {0, 0, 0, 0x2f});
            out.write(mp3, pos, len);
            // Each tag is followed by its full size, 11 header bytes plus the data.
            out.writeInt(size + 11);
            pos += len;
        }
        return bytes.toByteArray();
    }
}
