/*
 * LOADS is shared by the screen's threads, the bridge thread and the test thread, so every access
 * to it holds its lock. received() consumes one matching call per use, so events sent more than
 * once are read back in the order they were loaded. js() blocks until the bridge call returns and
 * then runs the main-looper work it queued, so a received() that follows sees the answers that
 * work produced.
 */
package com.syvinix.webplugins;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The page side of a web screen under Robolectric (which runs no JavaScript): it keeps every URL the
 * screen loads, toJsEvent calls included, and sends page events through the screen's jscomm bridge.
 */
@Implements(WebView.class)
public class WebPage extends ShadowWebView {
    public static final List<String> LOADS = new ArrayList<>();

    /** ShadowWebView's loadUrl(String) comes here too. */
    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> headers) {
        // Locked because loads can come from other threads while received() is scanning the list.
        synchronized (LOADS) {
            LOADS.add(url);
        }
        super.loadUrl(url, headers);
    }

    /** The page's event to the app, sent from a bridge thread as a WebView does. */
    public static void js(Activity screen, String type, String json) throws Exception {
        // Reflection finds toLocalEvent on whatever class the screen registered under jscomm.
        Object bridge = ((ShadowWebView) Shadow.extract(webView(screen.getWindow().getDecorView())))
                .getJavascriptInterface("jscomm");
        Throwable[] failed = new Throwable[1];
        Thread t = new Thread(() -> {
            try {
                bridge.getClass().getMethod("toLocalEvent", String.class, String.class).invoke(bridge, type, json);
            } catch (Throwable e) {
                failed[0] = e;
            }
        });
        // join makes the call finish before any check runs, and a failure inside it is rethrown on
        // the test thread.
        t.start();
        t.join();
        if (failed[0] != null) {
            throw new AssertionError(failed[0]);
        }
        // Runs the work the bridge call posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits up to 10 s for the page to receive a toJsEvent call to {@code event}; returns the call. */
    public static String received(String event) throws Exception {
        String mark = "toJsEvent('" + event + "'";
        // Each of up to 1000 rounds advances main-looper time by 10 ms and sleeps 10 ms to give
        // background threads time to finish.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            synchronized (LOADS) {
                for (String url : LOADS) {
                    if (url.contains(mark)) {
                        // The call is removed as it is found, so the next received for the same
                        // event returns a later call.
                        LOADS.remove(url);
                        return url;
                    }
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("the page got no " + event + "; it got " + LOADS);
    }

    /**
     * Searches the view tree depth first and returns the first WebView found, or null if there is
     * none.
     */
    static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView w = webView(((ViewGroup) view).getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }
}
