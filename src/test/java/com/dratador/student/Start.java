/*
 * Drives the app under Robolectric from a script file with one step per line, named by the script
 * system property. run starts local servers, installs the codec, media and page fakes, and
 * launches the app's launch activity. It then hands each non-blank line that doesn't start with #
 * to step, and calls settle after every step. The activities list is the back stack: its last
 * entry is the foremost screen, launch pushes onto it and settle pops finished screens. Screens,
 * intents, page messages, Dart events and replies, permission answers and status-bar changes each
 * come out as one line through print.
 */
package com.dratador.student;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.dratador.student.stub.LearningServer;
import com.dratador.student.stub.SelrarelServer;
import com.syvinix.audiocompose.MediaDevice;
import com.sun.net.httpserver.HttpServer;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Header;

/**
 * The start command (README, section Start): runs the app under Robolectric, which plays the
 * device; this class plays the host, the Dart side and the web page from a script, one step a line.
 */
@RunWith(Start.Runner.class)
@Config(shadows = {Start.PageWebView.class, Start.DevicePlayer.class})
public class Start {
    // Captured once when the class loads, so print keeps writing to the console stream held at
    // that moment even if System.out is replaced later.
    private static final PrintStream OUT = System.out;

    /** Robolectric, with the app's and libraries' stack traces and warnings in a file: the console keeps what Start prints. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws Exception {
            super(testClass);
            // The runner is built before any test runs, so every stderr write of the whole run
            // goes to this file; the true flag flushes on each println, and the stream fails to
            // open if the target folder is absent.
            System.setErr(new PrintStream(new FileOutputStream("target/start-stderr.log"), true));
        }
    }

    // The last entry is the foremost screen: launch appends, and settle removes screens that are
    // finishing.
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    // Closed in insertion order in run's finally block, even when a step throws.
    private final List<AutoCloseable> servers = new ArrayList<>();
    private Application app;
    // The last status-bar colour printed; it starts at 0, so the first top screen with any other
    // colour prints once.
    private int shownStatusBar;

    /** Stand-in servers: start yours here and add it to {@code servers}; each is closed at the end. */
    private void startServers() throws Exception {
        // the web screens' content: the script's folder on http://127.0.0.1:18080/ (GET, POST, HEAD)
        Path root = Paths.get(System.getProperty("script")).toAbsolutePath().getParent();
        // A backlog of 0 leaves the queue length to the system default.
        HttpServer web = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
        web.setExecutor(Executors.newCachedThreadPool());
        web.createContext("/", ex -> {
            // The leading slash is dropped, then normalize collapses any ".." segments. A request
            // such as /../x therefore resolves outside root, fails the startsWith check below, and
            // gets a 404.
            Path file = root.resolve(ex.getRequestURI().getPath().substring(1)).normalize();
            byte[] body = file.startsWith(root) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
            boolean head = ex.getRequestMethod().equals("HEAD");
            // Set explicitly so a HEAD reply still reports the file's length: a 120-byte file
            // answers 200 with length 120 and no body, and a missing file answers 404 with length
            // 0.
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body == null ? 0 : body.length));
            // A length of -1 tells HttpServer that no body follows, which is needed both for HEAD
            // and for 404.
            ex.sendResponseHeaders(body == null ? 404 : 200, head || body == null ? -1 : body.length);
            if (!head && body != null) {
                ex.getResponseBody().write(body);
            }
            ex.close();
        });
        web.start();
        // stop(0) closes at once without waiting for open exchanges.
        servers.add(() -> web.stop(0));
        // the app server: -Dhtml.packages names the folder it serves (default: one package, html-1.0.0.zip
        // with an index.html); -Dapp.server=down leaves it off
        if (!"down".equals(System.getProperty("app.server"))) {
            String folder = System.getProperty("html.packages");
            File packages = folder != null ? new File(folder) : defaultPackages();
            LearningServer server = LearningServer.start(packages);
            servers.add(server::stop);
            print("server " + LearningServer.HOST + " serves " + packages);
        }
        // the Selrarel servers for -Dselrarel.app and -Dselrarel.secret (default app-7 / secret-7); the SDK's
        // log uploads land in target/selrarel-uploads. The SDK sends the device's ANDROID_ID, which
        // Robolectric's settings start without.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1a4ae1d00f7a11");
        // Both fall back to the defaults when the properties are unset; the upload folder is
        // relative to the working directory.
        SelrarelServer selrarel = SelrarelServer.start(System.getProperty("selrarel.app", "app-7"),
                System.getProperty("selrarel.secret", "secret-7"), new File("target/selrarel-uploads"));
        servers.add(selrarel::stop);
    }

    private static File defaultPackages() throws Exception {
        // The folder and zip are temporary and removed at JVM exit. deleteOnExit runs in reverse
        // order of registration, so the zip goes first and leaves the folder empty for its own
        // removal.
        File dir = Files.createTempDirectory("html-packages").toFile();
        dir.deleteOnExit();
        File zip = new File(dir, "html-1.0.0.zip");
        zip.deleteOnExit();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("index.html"));
            out.write("<html><body>lesson</body></html>".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        return dir;
    }

    @Test
    public void run() throws Exception {
        // The script path is required here and is read again by startServers to find the web root.
        String script = System.getProperty("script");
        if (script == null) {
            throw new IllegalArgumentException("name the script: -Dscript=<file>");
        }
        List<String> lines = Files.readAllLines(Paths.get(script));
        app = RuntimeEnvironment.getApplication();
        // Registered before launch so events the app sends during start-up are printed too; the
        // finally block clears it.
        DartExecutor.setDartListener((channel, call) ->
                print("event " + channel + " " + call.method + " " + json(call.arguments)));
        try {
            startServers();
            // The encoder and the player's media lookup are installed before launch, so codecs and
            // players the app creates from its first screen onward find them.
            encoders();
            ShadowMediaPlayer.setMediaInfoProvider(Start::mediaInfo);
            print("app " + app.getClass().getName());
            // The launch intent names the activity the manifest marks as launcher, so launch can
            // resolve its class.
            launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            // Runs start-up work and opens any screens the first one starts before the first
            // script line is read.
            settle();
            for (String line : lines) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                print("> " + line);
                // Settling after every step means the next line sees the screens, posts and
                // intents this one caused.
                step(line);
                settle();
            }
        } finally {
            DartExecutor.setDartListener(null);
            // Drops the microphone source a mic step installed, so the shared ShadowAudioRecord
            // state does not outlive the run.
            ShadowAudioRecord.clearSource();
            for (AutoCloseable server : servers) {
                server.close();
            }
        }
    }

    private void step(String line) throws Exception {
        // The first word is the command and the rest its arguments. For "call ch m {\"a\": 1}",
        // args is ["ch", "m", "{\"a\": 1}"]; the limit of 3 keeps spaces inside the JSON, and
        // other commands re-split with limit 2 for the same reason.
        String[] words = line.split("\\s+", 2);
        String rest = words.length > 1 ? words[1] : "";
        String[] args = rest.split("\\s+", 3);
        switch (words[0]) {
            case "call":
                // Needs a channel and a method; the optional third part may be any JSON value,
                // which decode turns into maps, lists and plain values.
                call(args[0], args[1], args.length > 2 ? decode(new JSONTokener(args[2]).nextValue()) : null);
                break;
            case "open":
                args = rest.split("\\s+", 2);
                // Extras default to an empty object when only the class name is given.
                open(args[0], new JSONObject(args.length > 1 ? args[1] : "{}"));
                break;
            case "js":
                args = rest.split("\\s+", 2);
                js(args[0], args.length > 1 ? args[1] : "");
                break;
            case "mic":
                mic(rest);
                break;
            case "media":
                args = rest.split("\\s+", 2);
                // Needs both a file path and a JSON object of format keys.
                media(args[0], new JSONObject(args[1]));
                break;
            case "wait":
                // The argument is a whole number of milliseconds.
                idle(Long.parseLong(rest));
                break;
            case "show":
                show();
                break;
            case "tap":
                tap(rest);
                break;
            case "permit":
                permit(rest);
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + line);
        }
    }

    // ---- the Dart side ----

    private void call(String channel, String method, Object arguments) throws Exception {
        // The inner loop keeps the last FlutterActivity in the stack, which is the foremost one.
        // Between checks the app runs for 50 ms through idle, so screens it starts in that time
        // are launched.
        FlutterActivity host = null;
        // the launcher opens the host once the HTML package is checked: wait for it up to 10 s
        for (int waited = 0; host == null && waited <= 10_000; waited += 50) {
            for (ActivityController<? extends Activity> c : activities) {
                if (c.get() instanceof FlutterActivity) {
                    host = (FlutterActivity) c.get();
                }
            }
            if (host == null) {
                idle(50);
            }
        }
        if (host == null) {
            throw new IllegalStateException("no Flutter host is open");
        }
        // Every reply line starts with channel and method, so a script's output ties each answer
        // to its call.
        String to = "reply " + channel + " " + method + " ";
        // The call goes to the foremost host's engine as a call arriving from Dart; whichever
        // Result method is invoked prints one reply line.
        host.getFlutterEngine().getDartExecutor().executeCall(channel, new MethodCall(method, arguments),
                new MethodChannel.Result() {
                    @Override
                    public void success(Object result) {
                        print(to + "success " + json(result));
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        print(to + "error " + errorCode + " " + json(errorMessage) + " " + json(errorDetails));
                    }

                    @Override
                    public void notImplemented() {
                        print(to + "notImplemented");
                    }
                });
    }

    // ---- the host: screens ----

    private void open(String className, JSONObject extras) throws Exception {
        // The class must be an Activity class on the test classpath.
        Intent intent = new Intent(app, Class.forName(className));
        // JSON numbers and booleans become typed extras; anything else, including nested objects,
        // arrays and JSON null, goes in as its toString. For {"id":3,"name":"a"}, id becomes an
        // int extra 3 and name the String extra "a".
        for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = extras.get(key);
            if (value instanceof Integer) {
                intent.putExtra(key, (Integer) value);
            } else if (value instanceof Long) {
                // Numbers too large for an int are parsed by JSONObject as Long and arrive as long
                // extras.
                intent.putExtra(key, (Long) value);
            } else if (value instanceof Double) {
                intent.putExtra(key, (Double) value);
            } else if (value instanceof Boolean) {
                intent.putExtra(key, (Boolean) value);
            } else {
                intent.putExtra(key, value.toString());
            }
        }
        launch(intent);
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) throws Exception {
        // The intent must carry an explicit component; both the launch intent and open's intent
        // do.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // The order follows a device: the old top pauses, the new screen runs through create,
        // start and resume in setup, and only then does the old top stop.
        ActivityController<? extends Activity> below = top();
        if (below != null) {
            below.pause();
        }
        activities.add(Robolectric.buildActivity(cls, intent).setup());
        print("screen " + cls.getName());
        if (below != null) {
            below.stop();
        }
    }

    private ActivityController<? extends Activity> top() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /** Runs what the main looper holds, starts the screens the app asked for and closes finished ones. */
    private void settle() throws Exception {
        // Loops until a pass changes nothing, because a launched or closed screen can post more
        // work or start further screens.
        boolean changed = true;
        while (changed) {
            changed = false;
            shadowOf(Looper.getMainLooper()).idle();
            Intent next;
            // Drains every intent the app started since the last pass. Intents for this package
            // open as screens; others, such as ones for a browser, only print as a URI.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                ComponentName component = next.getComponent();
                if (component != null && component.getPackageName().equals(app.getPackageName())) {
                    launch(next);
                    changed = true;
                } else {
                    print("intent " + next.toUri(0));
                }
            }
            // Walks from the end so removing entry i does not shift the entries still to be
            // visited.
            for (int i = activities.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> c = activities.get(i);
                if (!c.get().isFinishing()) {
                    continue;
                }
                // Only the top screen was resumed, so only it needs pausing; the screens below
                // were already stopped by launch.
                boolean wasTop = c == top();
                if (wasTop) {
                    c.pause();
                }
                c.stop().destroy();
                activities.remove(i);
                print("closed " + c.get().getClass().getName());
                if (wasTop && top() != null) {
                    // The uncovered screen restarts and resumes, as on a device when the screen
                    // above it closes.
                    top().restart().resume();
                }
                changed = true;
            }
        }
        // the status bar is part of what a screen shows
        int statusBar = top() == null ? shownStatusBar : top().get().getWindow().getStatusBarColor();
        if (statusBar != shownStatusBar) {
            shownStatusBar = statusBar;
            // Prints ARGB in hex; for example, an opaque colour 0xFF2196F3 prints as #FF2196F3,
            // since %X formats a negative int as unsigned.
            print(String.format("statusbar #%08X", statusBar));
        }
    }

    /** Lets the main looper and background work run for that long; the clock moves with real time. */
    private void idle(long ms) throws Exception {
        long start = System.nanoTime();
        long advanced = 0;
        while (true) {
            // Elapsed wall time is capped at ms, and only the part not yet given to the looper is
            // advanced. For wait 25, passes might advance 0, then 10, then 10, then the last 5, so
            // the total is exactly 25.
            long elapsed = Math.min(ms, (System.nanoTime() - start) / 1_000_000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(elapsed - advanced));
            advanced = elapsed;
            // Settling in every pass opens and closes screens while time runs, not only at the
            // end.
            settle();
            if (elapsed >= ms) {
                return;
            }
            // Sleeps at most 10 ms at a time, which gives background threads real time to run
            // between looper passes.
            Thread.sleep(Math.min(10, ms - elapsed));
        }
    }

    // ---- the user: what the windows show, taps, the system's permission prompt ----

    /** The windows on screen, the foremost last: activities, dialogs and popups. */
    @SuppressWarnings("unchecked")
    private static List<View> windows() throws Exception {
        // WindowManagerGlobal and its mViews field are hidden framework members reached by
        // reflection; mViews holds each window's root view in the order the windows were added, so
        // the foremost window comes last.
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        Field views = global.getClass().getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> shown = new ArrayList<>();
        for (View root : (List<View>) views.get(global)) {
            // Windows that aren't shown, such as a dismissed dialog, are left out.
            if (root.isShown()) {
                shown.add(root);
            }
        }
        return shown;
    }

    private static void texts(View view, List<TextView> into) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty text views are skipped; the depth-first walk lists texts in layout order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            into.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    /** Prints the texts each window shows, the foremost window first. */
    private void show() throws Exception {
        List<View> windows = windows();
        // Goes from the end so the foremost window prints first; a window with no text still
        // prints a bare "shows" line.
        for (int i = windows.size() - 1; i >= 0; i--) {
            List<TextView> texts = new ArrayList<>();
            texts(windows.get(i), texts);
            StringBuilder line = new StringBuilder("shows");
            for (TextView t : texts) {
                // Newlines are escaped so each window stays on one output line.
                line.append(" [").append(t.getText().toString().replace("\n", "\\n")).append(']');
            }
            print(line.toString());
        }
    }

    /** Taps the view that shows this text in the foremost window that has one. */
    private void tap(String text) throws Exception {
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            List<TextView> texts = new ArrayList<>();
            texts(windows.get(i), texts);
            for (TextView t : texts) {
                // The match must be exact, and the first match in the foremost window that has one
                // wins.
                if (t.getText().toString().equals(text)) {
                    // a finger taps what lies under the text: the view, or its nearest clickable parent
                    View under = t;
                    // If no ancestor is clickable, the walk stops at the window's root view, whose
                    // parent is not a View, and the click goes there.
                    while (!under.isClickable() && under.getParent() instanceof View) {
                        under = (View) under.getParent();
                    }
                    under.performClick();
                    print("tapped " + text);
                    return;
                }
            }
        }
        throw new IllegalStateException("nothing on screen shows " + text);
    }

    // The request answered last, so a second single-word permit without a new request throws
    // instead of answering the same prompt twice.
    private ShadowActivity.PermissionsRequest answered;

    /** Answers the system's prompt for the permissions the foremost screen asked last: grant or deny. */
    private void permit(String answer) throws Exception {
        String[] named = answer.split("\\s+");
        // The two-word form, such as "grant android.permission.CAMERA", only changes the app's
        // permission state; no screen callback runs. Any first word other than grant denies.
        if (named.length > 1) {
            // a prompt the Dart side raised for that permission
            if (named[0].equals("grant")) {
                shadowOf(app).grantPermissions(named[1]);
            } else {
                shadowOf(app).denyPermissions(named[1]);
            }
            print("permit " + named[1] + (named[0].equals("grant") ? " granted" : " denied"));
            return;
        }
        // Needs an open screen; only the foremost screen's latest request is answered.
        Activity screen = top().get();
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        if (request == null || request == answered) {
            throw new IllegalStateException("the screen asked for no permission");
        }
        answered = request;
        // In the single-word form, "grant" grants and any other word denies.
        boolean grant = answer.equals("grant");
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            // Only a grant changes the app's state; a denial leaves earlier grants in place.
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        print("permit " + String.join(",", request.requestedPermissions) + (grant ? " granted" : " denied"));
        // as the system hands the prompt's answer back: the screen may then ask again
        Intent data = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // Activity's hidden dispatch method gets the request code and the extras a permission
        // prompt returns, so the screen's result handling runs with them.
        Method dispatch = Activity.class.getDeclaredMethod("dispatchRequestPermissionsResult", int.class, Intent.class);
        dispatch.setAccessible(true);
        dispatch.invoke(screen, request.requestCode, data);
    }

    // ---- the web page ----

    /** Sends an event to the page bridge "jscomm" of the foremost screen, from a bridge thread as a WebView does. */
    private void js(String type, String json) throws Exception {
        // The decor view is searched depth-first, and the first WebView with a jscomm interface
        // wins.
        Object bridge = top() == null ? null : bridge(top().get().getWindow().getDecorView());
        if (bridge == null) {
            throw new IllegalStateException("the foremost screen has no page with a jscomm bridge");
        }
        Method toLocalEvent = null;
        // Takes the last public two-argument method named toLocalEvent on the bridge object.
        for (Method m : bridge.getClass().getMethods()) {
            if (m.getName().equals("toLocalEvent") && m.getParameterCount() == 2) {
                toLocalEvent = m;
            }
        }
        Method event = toLocalEvent;
        Throwable[] failed = new Throwable[1];
        // Runs on its own thread named JavaBridge and is joined at once, so the bridge code sees a
        // thread other than main while the step still runs one at a time.
        Thread thread = new Thread(() -> {
            try {
                event.invoke(bridge, type, json);
            } catch (Throwable t) {
                failed[0] = t;
            }
        }, "JavaBridge");
        thread.start();
        thread.join();
        if (failed[0] != null) {
            // The cause is whatever invoke threw; an exception inside toLocalEvent arrives wrapped
            // in an InvocationTargetException.
            throw new IllegalStateException("toLocalEvent failed", failed[0]);
        }
    }

    private static Object bridge(View view) {
        if (view instanceof WebView) {
            // Shadow.extract returns this run's PageWebView shadow, which holds the interfaces the
            // app added by name.
            Object bridge = ((ShadowWebView) Shadow.extract(view)).getJavascriptInterface("jscomm");
            if (bridge != null) {
                return bridge;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Object bridge = bridge(group.getChildAt(i));
                if (bridge != null) {
                    return bridge;
                }
            }
        }
        return null;
    }

    /**
     * Prints every message a page receives through bridgeClass.toJsEvent, and loads http(s) pages as
     * the device's WebView does: its client hears the page start and finish when the server answers
     * it, and the error in between when the server answers an error status or nothing answers.
     */
    @Implements(WebView.class)
    public static class PageWebView extends ShadowWebView {
        @RealObject
        private WebView view;
        /**
         * The last URL loaded that wasn't a javascript: URL; reload loads it again.
         */
        private String page;

        /** ShadowWebView's loadUrl(String) comes here too; a page load prints as "load <url>". */
        @Implementation
        @Override
        protected void loadUrl(String url, Map<String, String> headers) {
            // A javascript: URL that carries a bridge message prints as a page line before
            // anything else.
            page(url);
            if (url != null && !url.startsWith("javascript:")) {
                print("load " + url);
                page = url;
            }
            boolean http = url != null && url.matches("(?i)https?:.*");
            // Makes a real request to the URL before loading, which can block this call for up to
            // 2 s to connect plus 10 s to read.
            String error = http ? error(url) : null;
            // Success callbacks run only when the server answered below 400; any other URL takes
            // the callbacks for no page load.
            if (http && error == null) {
                performSuccessfulPageLoadClientCallbacks();
            } else {
                performNoPageLoadClientCallbacks();
            }
            super.loadUrl(url, headers);
            // On an error, the client hears start, error and finish from a post to the main
            // looper, so they arrive at the next settle or idle, after loadUrl has returned.
            if (error != null) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    WebViewClient client = getWebViewClient();
                    if (client != null) {
                        client.onPageStarted(view, url, null);
                        client.onReceivedError(view, WebViewClient.ERROR_UNKNOWN, error, url);
                        client.onPageFinished(view, url);
                    }
                });
            }
        }

        /** A reload loads the page again. */
        @Implementation
        @Override
        protected void reload() {
            // Calls this shadow's loadUrl directly, so the reload prints load and goes through the
            // server check again.
            super.reload();
            if (page != null) {
                loadUrl(page, null);
            }
        }

        /** What the server answers a page's request: null for the page, else the error a WebView reports. */
        private static String error(String url) {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                c.setConnectTimeout(2000);
                c.setReadTimeout(10000);
                int status = c.getResponseCode();
                c.disconnect();
                // Any status below 400, redirects included, counts as the page; a 404 gives "HTTP
                // 404".
                return status < 400 ? null : "HTTP " + status;
            } catch (IOException e) {
                // A refused connection or a timeout yields the exception's text as the error
                // description.
                return e.toString();
            }
        }

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // Prints before delegating, so the page line comes before anything the script's
            // evaluation causes.
            page(script);
            super.evaluateJavascript(script, callback);
        }

        private static void page(String js) {
            // Only scripts carrying bridge messages print; other JavaScript stays quiet.
            if (js != null && js.contains("bridgeClass.toJsEvent(")) {
                print("page " + js);
            }
        }
    }

    // ---- the device: media files and codecs ----

    /** What the device's extractor finds in a file: one track of that format whose samples are the file's bytes. */
    private void media(String file, JSONObject keys) throws Exception {
        MediaFormat format = new MediaFormat();
        for (Iterator<String> it = keys.keys(); it.hasNext(); ) {
            String key = it.next();
            Object value = keys.get(key);
            // The duration key is stored as a long; other numbers are truncated to int, so 44100.5
            // becomes 44100, and any other value becomes a string.
            if (key.equals(MediaFormat.KEY_DURATION)) {
                format.setLong(key, ((Number) value).longValue());
            } else if (value instanceof Number) {
                format.setInteger(key, ((Number) value).intValue());
            } else {
                format.setString(key, value.toString());
            }
        }
        // The whole file, relative to the working directory, becomes the track's sample data.
        byte[] samples = Files.readAllBytes(Paths.get(file));
        // The track is keyed by this path, so an extractor the app points at the same path string
        // finds it.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file), format, samples);
        print("media " + file + ": " + format + ", " + samples.length + " bytes");
    }

    /** The device's AAC encoder: takes 16-bit PCM in 8 KiB buffers and hands it through (no AAC encoder in Java). */
    private static void encoders() {
        // Both buffers are 8192 bytes, and the lambda copies each input buffer to the output
        // unchanged, so the encoder's output is the PCM it was given.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC,
                new ShadowMediaCodec.CodecConfig(8192, 8192, (in, out) -> out.put(in)));
    }

    // ---- the device: media player ----

    /**
     * What the device's player finds in a local file or a stream: the length of the WAV or MP3 audio
     * in it. A missing file can't be opened; a source without such audio fails when it prepares.
     */
    private static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
        // DataSource keeps its source in a private field named dataSource, read here by
        // reflection; paths and URLs are strings.
        Object path = ReflectionHelpers.getField(source, "dataSource");
        // Any string starting with http counts as a stream, https included.
        boolean stream = path instanceof String && ((String) path).startsWith("http");
        // A local path that does not exist fails at once with a FileNotFoundException passed
        // through MediaDevice.raise.
        if (path instanceof String && !stream && !new File((String) path).exists()) {
            MediaDevice.<RuntimeException>raise(new FileNotFoundException((String) path));
        }
        ShadowMediaPlayer.MediaInfo found = found(path, stream);
        // A source with no readable audio gets a duration of 0 and the UNREADABLE marker in the
        // preparation-delay slot, which DevicePlayer checks when it prepares.
        return found != null ? found : new ShadowMediaPlayer.MediaInfo(0, DevicePlayer.UNREADABLE);
    }

    private static ShadowMediaPlayer.MediaInfo found(Object path, boolean stream) {
        // Sources that aren't strings, and local paths that aren't regular files such as folders,
        // find nothing.
        if (!(path instanceof String) || !stream && !new File((String) path).isFile()) {
            return null;
        }
        // A stream is read whole into memory, like a local file.
        try (InputStream in = stream ? new URL((String) path).openStream() : new FileInputStream((String) path)) {
            byte[] bytes = in.readAllBytes();
            ByteBuffer wav = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
            if (wav.remaining() > 12 && wav.getInt(0) == 0x46464952) { // "RIFF"
                int byteRate = 0;
                // Chunks start after the 12-byte RIFF header. Each one takes 8 header bytes plus
                // its size, plus one pad byte when the size is odd: a 16-byte fmt chunk at 12 puts
                // the next chunk at 36.
                for (int at = 12; at + 8 <= wav.limit(); at += 8 + wav.getInt(at + 4) + (wav.getInt(at + 4) & 1)) {
                    if (wav.getInt(at) == 0x20746d66) { // "fmt "
                        // The byte rate is 8 bytes into the fmt chunk's body, which starts 8 bytes
                        // after the chunk's id.
                        byteRate = wav.getInt(at + 16);
                    } else if (wav.getInt(at) == 0x61746164 && byteRate > 0) { // "data"
                        // Duration is the data size times 1000 over the byte rate, in long
                        // arithmetic: 176400 bytes at 88200 bytes per second gives 2000 ms. A data
                        // chunk seen before fmt is skipped because byteRate is still 0.
                        return new ShadowMediaPlayer.MediaInfo((int) (wav.getInt(at + 4) * 1000L / byteRate), 0);
                    }
                }
                // A RIFF file without usable fmt and data chunks finds nothing and is not tried as
                // MP3.
                return null;
            }
            Bitstream mp3 = new Bitstream(new ByteArrayInputStream(bytes));
            float ms = 0;
            // closeFrame in the loop's update releases each frame before the next read; frame
            // lengths are summed, so 38 frames of 26.12 ms give about 992 ms.
            for (Header frame; (frame = mp3.readFrame()) != null; mp3.closeFrame()) {
                ms += frame.ms_per_frame();
            }
            mp3.close();
            // Bytes that yield no MP3 frame sum to 0 ms and find nothing.
            return ms > 0 ? new ShadowMediaPlayer.MediaInfo((int) ms, 0) : null;
        } catch (Exception e) {
            // Any read or parse failure counts as no audio.
            return null;
        }
    }

    /** The device's player: one that finds no audio it can read fails as it prepares. */
    @Implements(MediaPlayer.class)
    public static class DevicePlayer extends ShadowMediaPlayer {
        /**
         * Carried in MediaInfo's preparation-delay slot, where mediaInfo puts it for sources
         * without readable audio.
         */
        static final int UNREADABLE = -1;

        @Implementation
        @Override
        protected void prepare() {
            // A synchronous prepare throws this IOException out of prepare before the default
            // preparation runs.
            if (getMediaInfo().getPreparationDelay() == UNREADABLE) {
                MediaDevice.<RuntimeException>raise(new IOException("Prepare failed.: status=0x1"));
            }
            super.prepare();
        }

        @Implementation
        @Override
        protected void prepareAsync() {
            // The default asynchronous preparation runs first; the error listener then fires from
            // a main-looper post, after prepareAsync has returned.
            super.prepareAsync();
            if (getMediaInfo().getPreparationDelay() == UNREADABLE) {
                new Handler(Looper.getMainLooper()).post(() ->
                        invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO));
            }
        }
    }

    // ---- the device: microphone ----

    /** From now on each recording hears this WAV's PCM from its start at its real pace, then silence. */
    private void mic(String file) throws Exception {
        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(Paths.get(file))).order(ByteOrder.LITTLE_ENDIAN);
        int rate = 0;
        int channels = 0;
        int bits = 0;
        byte[] pcm = null;
        // Skips the 12-byte RIFF header; the chunk walk stops at the first data chunk.
        wav.position(12);
        while (wav.remaining() >= 8 && pcm == null) {
            String id = new String(new byte[] {wav.get(), wav.get(), wav.get(), wav.get()}, "US-ASCII");
            // Clamped to the bytes left, so a size larger than the file can't read past its end.
            int size = Math.min(wav.getInt(), wav.remaining());
            if (id.equals("fmt ")) {
                // Channels, sample rate and bits per sample are read at offsets 2, 4 and 14 of the
                // fmt body without moving the buffer's position.
                channels = wav.getShort(wav.position() + 2);
                rate = wav.getInt(wav.position() + 4);
                bits = wav.getShort(wav.position() + 14);
            } else if (id.equals("data")) {
                pcm = new byte[size];
                // duplicate shares the bytes but has its own position, so copying the data leaves
                // the walk's position untouched.
                wav.duplicate().get(pcm);
            }
            // Moves past the chunk and its pad byte, clamped to the buffer's limit.
            wav.position(Math.min(wav.limit(), wav.position() + size + (size & 1)));
        }
        if (pcm == null) {
            throw new IllegalArgumentException(file + " holds no WAV data");
        }
        // Effectively-final copies for the source provider lambda below.
        byte[] data = pcm;
        int fileRate = rate;
        int fileChannels = channels;
        print("mic " + file + ": " + rate + " Hz, " + channels + " ch, " + bits + " bit, "
                + data.length * 1000L / Math.max(1, rate * channels * bits / 8) + " ms");
        // Each recorder gets its own Mic on first use, so every recording starts hearing from the
        // file's start; weak keys let a recorder that is gone drop its Mic.
        Map<AudioRecord, Mic> mics = new WeakHashMap<>();
        ShadowAudioRecord.setSourceProvider(record -> {
            // Guarded because the provider can be asked from the app's recording threads at the
            // same time.
            synchronized (mics) {
                return mics.computeIfAbsent(record, r -> {
                    if (r.getSampleRate() != fileRate || r.getChannelCount() != fileChannels) {
                        // A rate or channel mismatch is only reported; the bytes are handed over
                        // unchanged.
                        print("mic: the recorder asks " + r.getSampleRate() + " Hz, " + r.getChannelCount()
                                + " ch; it gets the file's samples as they are");
                    }
                    return new Mic(data, r);
                });
            }
        });
    }

    /** A microphone that hears pcm (16-bit, the recorder's rate) from its start, at its real pace, then silence. */
    public static final class Mic implements ShadowAudioRecord.AudioRecordSource {
        private final byte[] pcm;
        private final AudioRecord record;
        private final long bytesPerSecond;
        /**
         * The next byte of pcm to hand out.
         */
        private int position;
        /**
         * nanoTime of the first read; -1 until one happens.
         */
        private long started = -1;
        /**
         * Every byte handed out since the first read, trailing silence included; pace uses it.
         */
        private long delivered;

        public Mic(byte[] pcm, AudioRecord record) {
            this.pcm = pcm;
            this.record = record;
            int format = record.getAudioFormat();
            // 8-bit PCM takes 1 byte a sample, float 4, and any other encoding 2; 16000 Hz mono
            // 16-bit gives 32000 bytes a second.
            int bytes = format == AudioFormat.ENCODING_PCM_8BIT ? 1 : format == AudioFormat.ENCODING_PCM_FLOAT ? 4 : 2;
            bytesPerSecond = (long) record.getSampleRate() * record.getChannelCount() * bytes;
        }

        @Override
        public int readInByteArray(byte[] buffer, int offset, int length, boolean blocking) {
            // a stopped recorder has nothing more to hand over: its reads come back empty
            if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                return 0;
            }
            // Copies what is left of the file and zero-fills the rest, so a read while recording
            // always returns its full length. With 100 bytes left, a 256-byte read copies 100 and
            // adds 156 zeros.
            int n = Math.max(0, Math.min(length, pcm.length - position));
            System.arraycopy(pcm, position, buffer, offset, n);
            java.util.Arrays.fill(buffer, offset + n, offset + length, (byte) 0);
            position += n;
            // Pacing counts the full length, silence included, so reads after the file's end keep
            // real time too.
            pace(length);
            return length;
        }

        @Override
        public int readInShortArray(short[] buffer, int offset, int length, boolean blocking) {
            byte[] bytes = new byte[length * 2];
            if (readInByteArray(bytes, 0, bytes.length, blocking) == 0) {
                return 0;
            }
            // Each pair of bytes is read as one little-endian 16-bit sample.
            ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(buffer, offset, length);
            return length;
        }

        @Override
        public int readInFloatArray(float[] buffer, int offset, int length, boolean blocking) {
            short[] shorts = new short[length];
            if (readInShortArray(shorts, 0, length, blocking) == 0) {
                return 0;
            }
            for (int i = 0; i < length; i++) {
                // Scales 16-bit samples to floats: -32768 gives -1.0 and 32767 just under 1.0.
                buffer[offset + i] = shorts[i] / 32768f;
            }
            return length;
        }

        @Override
        public int readInDirectBuffer(ByteBuffer buffer, int sizeInBytes, boolean blocking) {
            byte[] bytes = new byte[sizeInBytes];
            if (readInByteArray(bytes, 0, sizeInBytes, blocking) == 0) {
                return 0;
            }
            for (int i = 0; i < sizeInBytes; i++) {
                // Absolute puts fill from index 0 and leave the buffer's position where it was.
                buffer.put(i, bytes[i]);
            }
            return sizeInBytes;
        }

        /** A microphone hands over its samples no faster than it hears them. */
        private void pace(int length) {
            long now = System.nanoTime();
            if (started < 0) {
                started = now;
            }
            delivered += length;
            // due is when the bytes delivered so far would have been heard. At 32000 bytes a
            // second, the first 3200-byte read is due 100 ms after it started and sleeps until
            // then, so reads come at real pace.
            long due = started + delivered * 1_000_000_000L / Math.max(1, bytesPerSecond);
            if (due > now) {
                try {
                    Thread.sleep((due - now) / 1_000_000, (int) ((due - now) % 1_000_000));
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the recording thread can still see it.
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    // ---- values: JSON in, as Flutter's codec decodes them; JSON out ----

    private static Object decode(Object json) throws Exception {
        // JSON null becomes Java null, as the codec hands null to the app.
        if (json == JSONObject.NULL) {
            return null;
        }
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            // Objects and arrays become HashMap and ArrayList recursively; numbers, strings and
            // booleans stay as JSONTokener produced them.
            HashMap<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, decode(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(decode(array.get(i)));
            }
            return list;
        }
        return json;
    }

    private static String json(Object value) {
        // null prints as the literal null; maps and lists are wrapped into JSON.
        Object wrapped = value == null ? null : JSONObject.wrap(value);
        if (wrapped == null) {
            return "null";
        }
        // Strings come back from wrap unquoted, so they are quoted and escaped here to read as
        // JSON.
        return wrapped instanceof String ? JSONObject.quote((String) wrapped) : wrapped.toString();
    }

    // Synchronized so lines from the JavaBridge thread and other threads don't interleave; the
    // flush makes each line appear as soon as it is printed.
    private static synchronized void print(String line) {
        OUT.println(line);
        OUT.flush();
    }
}
