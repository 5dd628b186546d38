/*
 * Runs the app's HTTP layer against a com.sun HttpServer on loopback: HttpProxy callbacks,
 * DownloadService pause and resume, DownloadListService batches, and RxHttp/RxHttps converter
 * chains. handle() routes by path. /echo reflects the method, query, body and X-T header. /fail
 * and /json-error serve one error envelope with status 500 and 200. /json-busy and /json-ok serve
 * other envelopes. /files/ and /slow/ serve deterministic bytes and honour Range. Any other path
 * gets a 404 HTML page. Callbacks are delivered through the main looper, so await() idles it while
 * polling. ranges logs each file request's Range header so resume offsets can be checked.
 */
package com.syvinix.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.lzy.okrx2.adapter.ObservableBody;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.syvinix.http.common.HttpProxy;
import com.syvinix.http.common.imp.BaseProgressCallBack;
import com.syvinix.http.okgoclient.constant.JSCode;
import com.syvinix.http.okgoclient.exception.ResultException;
import com.syvinix.http.okgoclient.interfaces.NetworkBatchFileCallBack;
import com.syvinix.http.okgoclient.rx.RxHttp;
import com.syvinix.http.okgoclient.rx.RxHttps;
import com.syvinix.http.okgoclient.rx.convert.EflyConvert;
import com.syvinix.http.okgoclient.rx.convert.JsonConvert;
import com.syvinix.http.okgoclient.rx.entity.ErrorEntity;
import com.syvinix.http.okgoclient.rx.entity.HttpResult;
import com.syvinix.http.okgoclient.rx.observer.RxObserver;
import com.syvinix.http.okgoclient.service.DownloadListService;
import com.syvinix.http.okgoclient.service.DownloadService;
import com.syvinix.http.okgoclient.utils.RxUtils;
import com.web.old.fly.bean.ErrorEntityNew;
import com.web.old.fly.bean.HttpResultNew;
import com.web.old.fly.httpPlus.observer.RxResultObserver;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The HTTP layer against a server on 127.0.0.1, through HttpProxy as App.onCreate joins it. */
@RunWith(RobolectricTestRunner.class)
public class HttpLayerTest {
    /**
     * status 1 with data.intent 10000 and error_msg relogin. The tests expect 10000 as the error
     * code and relogin as the message, on both the 500 and the 200 route.
     */
    private static final String JSON_ERROR = "{\"status\":1,\"data\":{\"intent\":10000,\"error_msg\":\"relogin\"}}";
    private HttpServer server;
    private String base;
    /**
     * Server threads append while the test thread reads, hence a copy-on-write list.
     */
    private final List<String> ranges = new CopyOnWriteArrayList<>();
    private Application app;

    /**
     * The target of EflyConvert. Its fields match the name and count keys in /json-ok's data.
     */
    static class Item {
        String name;
        int count;
    }

    /** Records what a CallBack hears. */
    static class Rec extends BaseProgressCallBack {
        String body;
        int errorCode;
        Throwable error;
        float progress;
        long current;
        boolean finished;

        @Override
        public void onSuccess(String result) {
            body = result;
        }

        @Override
        public void onError(int statusCode, Throwable throwable) {
            errorCode = statusCode;
            error = throwable;
        }

        @Override
        public void onProgress(float progress, long currentSize, long totalSize) {
            this.progress = progress;
            current = currentSize;
        }

        @Override
        public void onFinish() {
            finished = true;
        }
    }

    private static byte[] data(int size) {
        byte[] b = new byte[size];
        // Byte i is i*31 mod 251. For example, i = 9 gives 279 mod 251 = 28. Client and server
        // both derive it, so a resumed file can be compared whole.
        for (int i = 0; i < size; i++) b[i] = (byte) (i * 31 % 251);
        return b;
    }

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the OS pick a free port, and base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool lets a slow download run while other requests are being served.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        // The request body is read fully before any response is written.
        byte[] in = ex.getRequestBody().readAllBytes();
        try {
            if (path.equals("/echo")) {
                // The output is "METHOD q=<raw query> body=<body> h=<X-T>". A missing query or
                // header prints as null.
                send(ex, 200, "text/plain", (ex.getRequestMethod() + " q=" + ex.getRequestURI().getRawQuery()
                        + " body=" + new String(in, StandardCharsets.UTF_8) + " h=" + ex.getRequestHeaders().getFirst("X-T")).getBytes());
            } else if (path.equals("/fail")) {
                send(ex, 500, "application/json", JSON_ERROR.getBytes());
            } else if (path.equals("/json-error")) {
                send(ex, 200, "application/json", JSON_ERROR.getBytes());
            } else if (path.equals("/json-busy")) {
                send(ex, 200, "application/json", "{\"code\":3,\"msg\":\"busy\",\"data\":{\"name\":\"n\"}}".getBytes());
            } else if (path.equals("/json-ok")) {
                send(ex, 200, "application/json", ("{\"status\":0,\"msg\":\"ok\",\"data\":{\"name\":\""
                        + ex.getRequestURI().getQuery() + new String(in) + "\",\"count\":2}}").getBytes());
            } else if (path.startsWith("/files/") || path.startsWith("/slow/")) {
                // Sizes: any /slow/ path serves 262144 bytes, a path containing a.bin serves
                // 20000, and every other /files/ path serves 30000.
                byte[] file = data(path.startsWith("/slow/") ? 256 * 1024 : path.contains("a.bin") ? 20000 : 30000);
                String range = ex.getRequestHeaders().getFirst("Range");
                // String.valueOf makes a missing header log as "null", which is what the resume
                // test expects for the first request.
                ranges.add(String.valueOf(range));
                // Keeps only the digits, so "bytes=12288-" becomes 12288. Only an open-ended start
                // offset is understood.
                int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
                ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
                if ("HEAD".equals(ex.getRequestMethod())) {
                    ex.getResponseHeaders().set("Content-Length", String.valueOf(file.length));
                    // -1 tells HttpServer that the HEAD response has no body.
                    ex.sendResponseHeaders(200, -1);
                    return;
                }
                // 206 when resuming, and the declared length is only the remaining bytes.
                ex.sendResponseHeaders(from > 0 ? 206 : 200, file.length - from);
                OutputStream out = ex.getResponseBody();
                // Writes and flushes in 4096-byte chunks. /slow/ sleeps 10 ms per chunk, so 64
                // chunks take about 640 ms, which leaves time to pause.
                for (int i = from; i < file.length; i += 4096) {
                    out.write(file, i, Math.min(4096, file.length - i));
                    out.flush();
                    if (path.startsWith("/slow/")) Thread.sleep(10);
                }
            } else {
                // The meta tag's content "gone" is what the client is expected to surface as the
                // toast message for an HTML error.
                send(ex, 404, "text/html", "<html><head><meta name=\"ek-error\" content=\"gone\"></head></html>".getBytes());
            }
        } catch (IOException | InterruptedException e) {
            // the client went away
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Fails with "timed out" once 20 s have passed without the condition becoming true.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idles before each check, so callbacks posted to the main looper have run.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    @Test
    public void getAndPostWithParamsAndHeadersReturnTheBody() throws Exception {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-T", "h1");
        Map<String, String> params = new HashMap<>();
        params.put("a", "1");
        Rec get = new Rec();
        Rec post = new Rec();
        HttpProxy.getInstance().get(base + "/echo", "t", headers, params, false, get);
        HttpProxy.getInstance().post(base + "/echo", "t", headers, params, false, post);
        await(() -> get.finished && post.finished);
        // GET params travel in the query and POST params in the form body. Both carry the X-T
        // header.
        assertEquals("GET q=a=1 body= h=h1", get.body);
        assertEquals("POST q=null body=a=1 h=h1", post.body);
    }

    @Test
    public void errorStatusesComeBackAsResultException() throws Exception {
        Rec json = new Rec();
        Rec html = new Rec();
        HttpProxy.getInstance().get(base + "/fail", "t", null, null, false, json);
        HttpProxy.getInstance().post(base + "/nothing", "t", null, null, false, html);
        await(() -> json.finished && html.finished);
        // /fail gives error code 10000 from the JSON body, with HTTP 500 kept on the exception.
        // /nothing gives 2100, with code 404, the message from the meta tag and the request URL.
        ResultException e = (ResultException) json.error;
        assertEquals(10000, json.errorCode);
        assertEquals(500, e.getHttpCode());
        assertEquals("relogin", e.getToastMessage());
        e = (ResultException) html.error;
        assertEquals(2100, html.errorCode);
        assertEquals(404, e.getCode());
        assertEquals("gone", e.getToastMessage());
        assertEquals(base + "/nothing", e.getRequestUrl());
    }

    @Test
    public void withoutNetworkRequestsFailWithTheNoNetCode() throws Exception {
        // Clearing the active network and broadcasting CONNECTIVITY_ACTION makes the layer see no
        // network. The request then fails with -1 and ERROR_CODE_NO_NET even though the server is
        // up.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        Rec rec = new Rec();
        HttpProxy.getInstance().get(base + "/echo", "t", null, null, false, rec);
        await(() -> rec.finished);
        assertEquals(-1, rec.errorCode);
        assertEquals(JSCode.ERROR_CODE_NO_NET, ((ResultException) rec.error).getJsCode());
    }

    @Test
    public void uploadSendsAFile() throws Exception {
        File file = new File(app.getFilesDir(), "up.txt");
        Files.write(file.toPath(), "hello upload".getBytes());
        Map<String, Object> params = new HashMap<>();
        // A File value becomes a multipart file part, and other values become plain form fields.
        params.put("file", file);
        params.put("n", 7);
        Rec rec = new Rec();
        HttpProxy.getInstance().upload(base + "/echo", "t", null, params, false, rec);
        await(() -> rec.finished);
        assertTrue(rec.body, rec.body.contains("filename=\"up.txt\"") && rec.body.contains("hello upload"));
        // The integer 7 must arrive as the text value of field n, between the part headers and the
        // next boundary.
        assertTrue(rec.body, rec.body.contains("name=\"n\"") && rec.body.contains("\r\n\r\n7\r\n"));
        assertEquals(1f, rec.progress, 0f);
    }

    @Test
    public void downloadServiceResumesAPausedDownload() throws Exception {
        String url = base + "/slow/big.bin";
        File dir = new File(app.getFilesDir(), "dl");
        File file = new File(dir, "big.bin");
        Rec rec = new Rec();
        DownloadService.getInstance().start(url, dir.getPath(), "big.bin", rec);
        // Pauses after the first progress report. The partial file must be non-empty and shorter
        // than the full 262144 bytes.
        await(() -> rec.current > 0);
        DownloadService.getInstance().pause(url);
        long had = file.length();
        assertTrue("had " + had, had > 0 && had < 256 * 1024);
        DownloadService.getInstance().start(url, dir.getPath(), "big.bin", rec);
        await(() -> rec.body != null);
        assertEquals(file.getPath(), rec.body);
        assertArrayEquals(data(256 * 1024), Files.readAllBytes(file.toPath()));
        // Exactly two requests: the first has no Range, and the second asks from the bytes already
        // on disk. A HEAD request would add a third entry.
        assertEquals(Arrays.asList("null", "bytes=" + had + "-"), ranges);
        assertEquals(1f, rec.progress, 0f);
    }

    @Test
    public void downloadListServiceReportsEachFileAndProgressToOne() throws Exception {
        List<String> success = new ArrayList<>();
        List<String> failed = new ArrayList<>();
        float[] loading = {0};
        // -1 marks "not finished yet" until onFinished fills in the counts.
        int[] finished = {-1, -1};
        // The middle URL falls through to the 404 route, while the outer two are served as files.
        List<String> urls = Arrays.asList(base + "/files/a.bin", base + "/missing/c.bin", base + "/files/b.bin");
        new DownloadListService().download("batch", urls, new File(app.getFilesDir(), "batch").getPath(), new NetworkBatchFileCallBack() {
            public void onStart() {
            }

            public void onLoading(float progress) {
                loading[0] = progress;
            }

            public void onFileSuccess(String url, String filePath, long durationTime) {
                success.add(url);
            }

            public void onFileFailed(String url, int code, String msg, long durationTime) {
                failed.add(url + " " + code);
            }

            public void onFinished(int successNum, int totalNum, long durationTime) {
                finished[0] = successNum;
                finished[1] = totalNum;
            }
        });
        await(() -> finished[0] >= 0);
        assertEquals(Arrays.asList(urls.get(0), urls.get(2)), success);
        // The 404 is reported per file with code 2100, and the batch continues.
        assertEquals(Arrays.asList(urls.get(1) + " 2100"), failed);
        assertArrayEquals(new int[]{2, 3}, finished);
        // Progress ends at 1 even though one file failed.
        assertEquals(1f, loading[0], 1e-6f);
    }

    @Test
    public void rxRequestsConvertJsonAndServerErrors() throws Exception {
        Object[] got = new Object[4];
        // JsonConvert parses the whole envelope, so status 1 arrives through onNext rather than as
        // a failure.
        RxHttp.getInstance().<HttpResult<ErrorEntity>>get(base + "/json-error")
                .converter(new JsonConvert<HttpResult<ErrorEntity>>() {
                })
                .adapt(new ObservableBody<HttpResult<ErrorEntity>>())
                .compose(RxUtils.<HttpResult<ErrorEntity>>apply())
                .subscribe(new RxObserver<HttpResult<ErrorEntity>>() {
                    @Override
                    public void onNext(HttpResult<ErrorEntity> result) {
                        got[0] = result;
                    }
                });
        // EflyConvert unwraps data. The POST has no query, so getQuery() adds "null" ahead of the
        // body "k=v", giving the name "nullk=v".
        RxHttps.getInstance().<Item>post(base + "/json-ok").params("k", "v")
                .converter(new EflyConvert<Item>() {
                })
                .adapt(new ObservableBody<Item>())
                .compose(RxUtils.<Item>apply())
                .subscribe(new RxObserver<Item>() {
                    @Override
                    public void onNext(Item item) {
                        got[1] = item;
                    }
                });
        // The same error envelope through EflyConvert goes to onFailed, carrying relogin and
        // 10000.
        RxHttp.getInstance().<Item>get(base + "/json-error")
                .converter(new EflyConvert<Item>() {
                })
                .adapt(new ObservableBody<Item>())
                .compose(RxUtils.<Item>apply())
                .subscribe(new RxObserver<Item>() {
                    @Override
                    public void onFailed(ErrorEntity entity) {
                        got[2] = entity;
                    }
                });
        // code 3 on an HttpResultNew is reported through onFailed. Both overrides write got[3], so
        // the ErrorEntityNew cast below also proves onSuccess was not the one called.
        RxHttp.getInstance().<HttpResultNew<Item>>get(base + "/json-busy")
                .converter(new JsonConvert<HttpResultNew<Item>>() {
                })
                .adapt(new ObservableBody<HttpResultNew<Item>>())
                .compose(RxUtils.<HttpResultNew<Item>>apply())
                .subscribe(new RxResultObserver<Item>() {
                    @Override
                    public void onFailed(ErrorEntityNew entity) {
                        got[3] = entity;
                    }

                    @Override
                    public void onSuccess(Item data) {
                        got[3] = data;
                    }
                });
        // Waits until all four chains have delivered before checking any of them.
        await(() -> got[0] != null && got[1] != null && got[2] != null && got[3] != null);
        HttpResult<ErrorEntity> result = (HttpResult<ErrorEntity>) got[0];
        assertEquals(1, result.getStatus());
        assertEquals(10000, result.getData().getStatus());
        assertEquals("nullk=v", ((Item) got[1]).name);
        assertEquals(2, ((Item) got[1]).count);
        assertEquals("relogin", ((ErrorEntity) got[2]).getErrorMsg());
        assertEquals(10000, ((ErrorEntity) got[2]).getStatus());
        assertEquals("busy", ((ErrorEntityNew) got[3]).getErrorMsg());
        assertEquals(3, ((ErrorEntityNew) got[3]).getCode());
    }
}
