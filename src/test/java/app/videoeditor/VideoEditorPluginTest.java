/*
 * Checks composeVideo on the video_editor channel of a Robolectric MainActivity, and the muxer's
 * handover between jobs. device() writes a fake clip.mp4 and registers it with
 * ShadowMediaExtractor as a 1.5 s 320×240 AVC track, plus a pass-through AAC encoder. That makes
 * the muxed output predictable byte for byte: the video samples plus the raw mixed PCM. Expected
 * audio comes from decoding the background MP3 and from the samples() and mixed() helpers, at 16
 * samples per millisecond.
 */
package app.videoeditor;

import static com.syvinix.audiocompose.decoder.WavGeneratorTest.mixed;
import static com.syvinix.audiocompose.decoder.WavGeneratorTest.samples;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaFormat;
import android.os.Looper;

import com.syvinix.audiocompose.MediaDevice;
import com.syvinix.audiocompose.decoder.Mp3Decoder;
import com.syvinix.audiocompose.muxer.EkwMp4MuxerRunnable;
import com.web.old.fly.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

@RunWith(RobolectricTestRunner.class)
public class VideoEditorPluginTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void composeVideoMixesClipsOverTheBackgroundAndMuxesThemWithTheVideo() throws Exception {
        // 3000 bytes of 7 form a run that the muxed file can be searched for.
        byte[] frames = new byte[3000];
        Arrays.fill(frames, (byte) 7);
        File video = device(frames);
        File bg = MediaDevice.tone(tmp.newFile("bg.mp3"), 3, 220);
        File hello = MediaDevice.speech(tmp.newFile("hello.wav"), "hello");
        File morning = MediaDevice.speech(tmp.newFile("morning.wav"), "good morning");
        // Clip length in milliseconds: drop the 44-byte header, then divide by 32 bytes per ms. A
        // 32044-byte file gives 1000.
        int helloMs = (int) (hello.length() - 44) / 32;
        int morningMs = (int) (morning.length() - 44) / 32;
        String outPath = tmp.getRoot() + "/final.mp4";
        Map<String, Object> args = new HashMap<>();
        // Clips are listed out of start order, so placement must follow startTime, not list
        // position.
        args.put("audioList", List.of(clip(morning, 2000, morningMs), clip(hello, 500, helloMs)));
        args.put("backgroundPath", bg.getPath());
        args.put("outPath", outPath);
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();

        // A missing video is answered with isSuccess false and errorMsg "--".
        args.put("videoPath", tmp.getRoot() + "/missing.mp4");
        assertEquals(Map.of("isSuccess", false, "errorMsg", "--"), composeVideo(host, args));
        args.put("videoPath", video.getPath());
        assertEquals(Map.of("isSuccess", true, "outPath", outPath), composeVideo(host, args));

        File audio = new File(tmp.getRoot(), "final.mp3");
        short[] background = decode(bg);
        // The mixed audio is as long as the background: a 44-byte header plus two bytes per
        // decoded background sample.
        assertEquals(44 + background.length * 2, audio.length());
        // At 16 samples per ms, ms 0–500 are samples 0–8000, which are pure background before
        // hello starts.
        assertArrayEquals(Arrays.copyOfRange(background, 0, 500 * 16), samples(audio, 0, 500));
        // Where a clip plays, the output equals mixed() of the clip's samples and the matching
        // stretch of background.
        assertArrayEquals(mixed(samples(hello, 0, helloMs), Arrays.copyOfRange(background, 500 * 16, (500 + helloMs) * 16)),
                samples(audio, 500, 500 + helloMs));
        assertArrayEquals(Arrays.copyOfRange(background, (500 + helloMs) * 16, 2000 * 16),
                samples(audio, 500 + helloMs, 2000));
        assertArrayEquals(mixed(samples(morning, 0, morningMs), Arrays.copyOfRange(background, 2000 * 16, (2000 + morningMs) * 16)),
                samples(audio, 2000, 2000 + morningMs));
        // The muxer's file holds the video's samples and the encoded audio.
        byte[] muxed = Files.readAllBytes(new File(outPath).toPath());
        // The pass-through encoder adds the audio PCM unchanged, so the muxed size is the 3000
        // frame bytes plus the audio minus its header.
        assertEquals(frames.length + audio.length() - 44, muxed.length);
        // ISO-8859-1 maps each byte to exactly one char, so contains() works as a search for the
        // contiguous frame bytes.
        assertTrue(new String(muxed, "ISO-8859-1").contains(new String(frames, "ISO-8859-1")));
    }

    @Test
    public void aJobWhoseVideoFailsWhileItsAudioWaitsForTheMuxerEndsAndTheNextJobAnswers() throws Exception {
        File video = device(new byte[3000]);
        File hello = MediaDevice.speech(tmp.newFile("hello.wav"), "hello");
        BlockingQueue<String> replies = new LinkedBlockingQueue<>();
        EkwMp4MuxerRunnable.MuxerListener listener = new EkwMp4MuxerRunnable.MuxerListener() {
            @Override public void onFailed(int code) {
                // the video thread reports its failure once the audio thread waits for the muxer to start
                for (int i = 0; i < 500 && Thread.getAllStackTraces().entrySet().stream().noneMatch(t ->
                        t.getKey().getState() == Thread.State.WAITING && Arrays.toString(t.getValue()).contains("addMuxerData")); i++) {
                    // Parks 10 ms per try, up to 500 tries (5 s), until some thread is WAITING
                    // with addMuxerData on its stack.
                    LockSupport.parkNanos(10_000_000);
                }
                replies.add("failed " + code);
            }

            @Override public void onFinished(String filePath) {
                replies.add("finished " + filePath);
            }
        };
        EkwMp4MuxerRunnable.startMux(tmp.getRoot() + "/missing.mp4", hello.getPath(), tmp.getRoot() + "/a.mp4", listener);
        // The first job's missing video must be reported as VIDEO_ERR within 10 s.
        assertEquals("failed " + EkwMp4MuxerRunnable.VIDEO_ERR, replies.poll(10, TimeUnit.SECONDS));
        // the next job first stops this one and waits for it to end
        new Thread(() -> EkwMp4MuxerRunnable.startMux(video.getPath(), hello.getPath(), tmp.getRoot() + "/b.mp4", listener)).start();
        // The second job runs on its own thread so this one can wait on replies. b.mp4 must finish
        // even though the first job's audio thread was blocked waiting for the muxer.
        assertEquals("finished " + tmp.getRoot() + "/b.mp4", replies.poll(10, TimeUnit.SECONDS));
    }

    /** The device: its extractor finds a 1.5 s video track of these frames in clip.mp4, its AAC encoder hands the samples through. */
    private File device(byte[] frames) throws Exception {
        // The file's bytes are the frames themselves, and the shadow extractor serves them as the
        // track's samples.
        File video = tmp.newFile("clip.mp4");
        Files.write(video.toPath(), frames);
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 320, 240);
        format.setLong(MediaFormat.KEY_DURATION, 1_500_000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.getPath()), format, frames);
        // Registers an AAC encoder with 8192-byte buffers whose processor copies input to output
        // unchanged.
        ShadowMediaCodec.addEncoder("audio/mp4a-latm",
                new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in)));
        return video;
    }

    private static Map<String, Object> clip(File file, int startTime, int duration) {
        // startTime and duration are in milliseconds, which is how the audio assertions read them.
        return Map.of("audioPath", file.getPath(), "startTime", startTime, "duration", duration);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> composeVideo(MainActivity host, Map<String, Object> args) throws Exception {
        // An AtomicReference, because the reply may be set on another thread while this one polls.
        AtomicReference<Object> reply = new AtomicReference<>();
        host.getFlutterEngine().getDartExecutor().executeCall("video_editor",
                new MethodCall("composeVideo", args), new MethodChannel.Result() {
                    @Override public void success(Object result) {
                        reply.set(result);
                    }

                    @Override public void error(String code, String message, Object details) {
                        reply.set("error " + code + " " + message);
                    }

                    @Override public void notImplemented() {
                        reply.set("notImplemented");
                    }
                });
        // Waits up to 2000 × 10 ms = 20 s, idling the main looper so replies posted there are
        // delivered.
        for (int i = 0; i < 2000 && reply.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(reply.get());
        return (Map<String, Object>) reply.get();
    }

    private static short[] decode(File mp3) {
        Mp3Decoder decoder = new Mp3Decoder(mp3.getPath());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // Reads until the decoder returns no more bytes. The little-endian bytes then become
        // 16-bit samples, and any odd trailing byte is dropped.
        while ((n = decoder.read(buf, buf.length)) > 0) {
            out.write(buf, 0, n);
        }
        decoder.close();
        short[] pcm = new short[out.size() / 2];
        ByteBuffer.wrap(out.toByteArray()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(pcm);
        return pcm;
    }
}
