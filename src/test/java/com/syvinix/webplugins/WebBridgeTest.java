/*
 * Drives the app's web screen the way a page would: WebPage.js sends an event into the screen's
 * jscomm bridge, and WebPage.received waits for the toJsEvent URL the screen loads in answer. A
 * local HttpServer serves whatever bytes a test puts in files, keyed by path, for the
 * audio-download and proxy tests. answer() turns a toJsEvent URL back into its JSON argument so
 * fields can be checked one by one.
 */
package com.syvinix.webplugins;

import static com.syvinix.webplugins.WebPage.js;
import static com.syvinix.webplugins.WebPage.received;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.sun.net.httpserver.HttpServer;
import com.syvinix.audiocompose.MediaDevice;
import com.web.old.fly.CommonWebViewAct;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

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
import org.robolectric.annotation.Config;

/** Pages on the app's web screen, as App sets it up: the bridge's device, audio and HTTP events, with a local server. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebPage.class)
public class WebBridgeTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Maps a request path to its response body; HEAD requests get only the length.
     */
    private final Map<String, byte[]> files = new HashMap<>();
    private HttpServer server;
    private String base;
    private EkwWebBaseAct screen;

    @Before
    public void setUp() throws Exception {
        // LOADS is static and outlives each test, so it is emptied before the screen loads
        // anything.
        WebPage.LOADS.clear();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] body = files.get(ex.getRequestURI().getPath());
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            boolean head = ex.getRequestMethod().equals("HEAD");
            ex.sendResponseHeaders(200, head ? -1 : body.length);
            if (!head) {
                ex.getResponseBody().write(body);
            }
            ex.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The screen is built with a url extra pointing at this server and taken through
        // Robolectric's setup().
        screen = Robolectric.buildActivity(CommonWebViewAct.class, new Intent().putExtra("url", base + "/index.html")).setup().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static JSONObject answer(String toJsEvent) throws Exception {
        // Takes the text between the first comma and the last parenthesis, so
        // javascript:bridgeClass.toJsEvent('ok',{...}); gives {...}.
        return new JSONObject(toJsEvent.substring(toJsEvent.indexOf(',') + 1, toJsEvent.lastIndexOf(')')));
    }

    @Test
    public void getSysInfoAnswersTheFieldsAskedFor() throws Exception {
        // request names the wanted fields separated by spaces. Only those fields plus platform are
        // expected back, so ram is absent.
        js(screen, "getSysInfo", "{\"request\":\"uid screenWidth volume\",\"callBack\":\"sys\"}");
        JSONObject info = answer(received("sys"));
        assertEquals("Android", info.getString("platform"));
        assertEquals("-1", info.getString("uid"));
        assertTrue(Integer.parseInt(info.getString("screenWidth")) > 0);
        assertTrue(info.has("volume"));
        assertFalse(info.has("ram"));
    }

    @Test
    public void fetchedAudioIsStoredLocallyAndPlaysFromThere() throws Exception {
        MediaDevice.playerReportsMp3Durations();
        files.put("/audio/one.mp3", Files.readAllBytes(MediaDevice.tone(tmp.newFile("one.mp3"), 0.5, 440).toPath()));
        files.put("/audio/two.mp3", Files.readAllBytes(MediaDevice.tone(tmp.newFile("two.mp3"), 0.3, 660).toPath()));
        js(screen, "fetchLocalAudioSrc", "{\"oriAudioSrcArr\":[\"" + base + "/audio/one.mp3\",\"" + base
                + "/audio/two.mp3\"],\"callBack\":\"fetched\"}");
        JSONObject progress;
        int last = 0;
        // Progress events keep arriving until the list of local paths holds both files, and
        // loadingProgress must never go down along the way.
        do {
            progress = answer(received("fetched"));
            assertTrue(progress.getInt("loadingProgress") >= last);
            last = progress.getInt("loadingProgress");
        } while (!progress.has("localAudioSrcArr") || progress.getJSONArray("localAudioSrcArr").length() < 2);
        JSONArray paths = progress.getJSONArray("localAudioSrcArr");
        assertArrayEquals(files.get("/audio/one.mp3"), Files.readAllBytes(new File(paths.getString(0)).toPath()));
        assertArrayEquals(files.get("/audio/two.mp3"), Files.readAllBytes(new File(paths.getString(1)).toPath()));

        String one = paths.getString(0);
        // Bytes times 8 over 128 is the length in milliseconds of a 128 kbit/s stream; e.g. 8000
        // bytes gives 500.
        int duration = (int) (files.get("/audio/one.mp3").length * 8 / 128);
        // the page names the URL; the pool plays the downloaded copy and knows it by either name
        String url = base + "/audio/one.mp3";
        // currentSrc in the answer is expected to be the downloaded path, and a playStatus query
        // by URL is expected to find that same player.
        js(screen, "playAudio", "{\"run\":\"play\",\"src\":\"" + url + "\",\"playLocalFile\":true,\"callBack\":\"played\"}");
        JSONObject playing = answer(received("played"));
        assertEquals("playing", playing.getString("status"));
        assertEquals(one, playing.getString("currentSrc"));
        js(screen, "playStatus", "{\"src\":\"" + url + "\",\"callBack\":\"status\"}");
        JSONObject status = answer(received("status"));
        assertTrue(status.getBoolean("isPlaying"));
        assertEquals(duration, status.getInt("duration"));
        // received removes each call it returns, so this second played call is the later ended
        // event.
        assertEquals("ended", answer(received("played")).getString("status"));
    }

    @Test
    public void proxiesReachTheServerAndReportItsFailures() throws Exception {
        files.put("/api/unit", "{\"status\":0,\"data\":{\"unit\":3}}".getBytes());
        files.put("/api/expired", "{\"status\":1,\"data\":{\"intent\":10000,\"error_msg\":\"请重新登录\"}}".getBytes());
        String req = "{\"url\":\"" + base + "%s\",\"type\":\"%s\",\"success\":\"ok\",\"fail\":\"ko\"}";
        js(screen, "proxy", String.format(req, "/api/unit", "GET"));
        // proxy hands the raw body to the success callback as the page's argument.
        assertEquals("javascript:bridgeClass.toJsEvent('ok',{\"status\":0,\"data\":{\"unit\":3}});", received("ok"));
        js(screen, "netProxy", String.format(req, "/api/unit", "POST"));
        assertEquals(3, answer(received("ok")).getJSONObject("data").getInt("unit"));
        // a status-1 answer is a failure for proxy; netProxy hands the body on as it is
        js(screen, "proxy", String.format(req, "/api/expired", "GET"));
        assertEquals("javascript:bridgeClass.toJsEvent('ko','请重新登录');", received("ko"));
        js(screen, "netProxy", String.format(req, "/api/expired", "GET"));
        assertEquals(1, answer(received("ok")).getInt("status"));

        // With the server gone, netProxy fails with a JSON status -1 and an errCode in data, while
        // proxy fails with plain text.
        server.stop(0);
        js(screen, "netProxy", String.format(req, "/api/unit", "POST"));
        JSONObject failed = answer(received("ko"));
        assertEquals(-1, failed.getInt("status"));
        assertTrue(failed.getJSONObject("data").has("errCode"));
        js(screen, "proxy", String.format(req, "/api/unit", "GET"));
        assertFalse(received("ko").contains("{"));
    }
}
