/*
 * Drives the plugin's EkwWebBaseAct screens under Robolectric the way a web page would. WebPage is
 * installed as a shadow: it collects loaded URLs in LOADS, delivers bridge events through js, and
 * returns through received the javascript: URL the screen sent back under a name. Each test opens
 * a screen with one intent extra and then plays events or lifecycle steps. It checks the views,
 * the loaded URLs, the started activities or the replies. LOADS is static, so it is emptied before
 * every test.
 */
package com.syvinix.webplugins;

import static com.syvinix.webplugins.WebPage.js;
import static com.syvinix.webplugins.WebPage.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.web.old.fly.CommonWebViewAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

/** Pages on the plugin's own screen, EkwWebBaseAct, in the app, played from the page side. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebPage.class)
public class WebScreenTest {
    /**
     * Only compared against LOADS; Robolectric's WebView does not really load it, so the first
     * test ends the load by hand.
     */
    private static final String PAGE = "http://127.0.0.1/lesson/index.html";

    @Before
    public void clearPage() {
        // LOADS is static and would otherwise keep URLs from the previous test, letting a contains
        // check pass by accident.
        WebPage.LOADS.clear();
    }

    private static ActivityController<EkwWebBaseAct> open(String key, String value) {
        // setup() runs create, start, resume and visible, so the screen has read its extra and
        // asked for its first load before this returns.
        return Robolectric.buildActivity(EkwWebBaseAct.class, new Intent().putExtra(key, value)).setup();
    }

    @Test
    public void screenLoadsItsUrlTellsThePageWhenItShowsAgainAndTimesOutAStuckLoad() throws Exception {
        ActivityController<EkwWebBaseAct> screen = open("url", PAGE);
        assertTrue(WebPage.LOADS.contains(PAGE));
        screen.pause().resume();
        // Pausing must produce jsPageHide and resuming jsPageShow. Both take the form
        // bridgeClass.toJsEvent with the event name first and an empty second argument.
        assertEquals("javascript:bridgeClass.toJsEvent('jsPageHide','');", received("jsPageHide"));
        assertEquals("javascript:bridgeClass.toJsEvent('jsPageShow','');", received("jsPageShow"));

        // a page that finishes loading stops the load timer; one that never does gets the retry view
        EkwWebBaseAct loaded = screen.get();
        // webView searches the decor view tree for the screen's WebView. Its shadow holds the
        // WebViewClient the screen installed, and calling onPageFinished on it plays a finished
        // load, which hides loading_view and stops the timer.
        WebView page = WebPage.webView(loaded.getWindow().getDecorView());
        ((ShadowWebView) Shadow.extract(page)).getWebViewClient().onPageFinished(page, PAGE);
        assertEquals(View.GONE, loaded.findViewById(R.id.loading_view).getVisibility());
        // Each entry of the data object is appended to the url as a form-encoded query parameter,
        // so 3 b becomes unit=3+b. LOADS.toString is the failure message, listing what did load.
        EkwWebBaseAct stuck = open("openViewJson", "{\"url\":\"http://127.0.0.1/a\",\"data\":{\"unit\":\"3 b\"}}").get();
        assertTrue(WebPage.LOADS.toString(), WebPage.LOADS.contains("http://127.0.0.1/a?unit=3+b"));
        // Both screens share the main looper, so advancing it by LOADING_TIME_OUT milliseconds
        // fires every pending load timer at once. Only the screen that never saw onPageFinished
        // shows again_loading_view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(EkwWebBaseAct.LOADING_TIME_OUT));
        assertEquals(View.GONE, loaded.findViewById(R.id.again_loading_view).getVisibility());
        assertEquals(View.VISIBLE, stuck.findViewById(R.id.again_loading_view).getVisibility());
    }

    @Test
    public void pageOpensASecondScreenClosesItAndAsksForTheRetryView() throws Exception {
        ActivityController<EkwWebBaseAct> first = open("url", PAGE);
        // openView with a callBack starts a new screen and also answers the page under the
        // callBack name.
        js(first.get(), "openView", "{\"url\":\"http://127.0.0.1/b.html\",\"callBack\":\"opened\"}");
        Intent next = shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // App names its web screen for the screens a page opens
        assertEquals(CommonWebViewAct.class.getName(), next.getComponent().getClassName());
        received("opened");
        // Built from the very intent the first screen started, so its extras carry b.html, which
        // is why LOADS must then contain it.
        ActivityController<CommonWebViewAct> second = Robolectric.buildActivity(CommonWebViewAct.class, next).setup();
        assertTrue(WebPage.LOADS.contains("http://127.0.0.1/b.html"));
        // goback finishes the screen it is sent to, not the one that opened it.
        js(second.get(), "goback", "{}");
        assertTrue(second.get().isFinishing());

        // html_failure carries plain text, not JSON. The text becomes again_loading_tv's text and
        // the retry view turns visible.
        js(first.get(), "html_failure", "课程加载失败");
        assertEquals(View.VISIBLE, first.get().findViewById(R.id.again_loading_view).getVisibility());
        assertEquals("课程加载失败", ((TextView) first.get().findViewById(R.id.again_loading_tv)).getText().toString());
    }

    @Test
    public void brokenJsonIsReportedAsIllegalAndTheScreenGoesOn() throws Exception {
        EkwWebBaseAct screen = open("url", PAGE).get();
        // A truncated object fails to parse. The screen answers errorLog naming the event instead
        // of throwing, and the valid call below shows it keeps working.
        js(screen, "openView", "{\"url\":\"http://127.0.0.1/b.html\",");
        assertTrue(received("errorLog").contains("\"event\":\"openView\""));
        WebPage.LOADS.clear();
        js(screen, "setLocalCache", "{\"type\":\"tempCache\",");
        assertTrue(received("errorLog").contains("\"descr\":\"illegal json\""));
        // The same event with complete JSON stores the value and answers status 1.
        js(screen, "setLocalCache", "{\"type\":\"tempCache\",\"key\":\"k\",\"value\":\"1\",\"callBack\":\"set\"}");
        assertTrue(received("set").contains("\"status\":1"));
    }

    @Test
    public void cacheAnswersPerTypeKeepsPersistentValuesAcrossScreensAndRemovesThem() throws Exception {
        // Every cache type must behave alike: it stores, refuses an overwrite, survives a new
        // screen and can be cleared.
        for (String type : new String[] {"firmCache", "tempCache", "answerCache"}) {
            String set = "{\"type\":\"" + type + "\",\"key\":\"lesson1\",\"persistent\":true,\"callBack\":\"set\",";
            ActivityController<EkwWebBaseAct> screen = open("url", PAGE);
            js(screen.get(), "setLocalCache", set + "\"value\":\"42\"}");
            assertTrue(received("set").contains("\"status\":1"));
            // cover:false on a key that already holds a value answers status 0 and keeps 42, which
            // the read on the next screen confirms.
            js(screen.get(), "setLocalCache", set + "\"value\":\"43\",\"cover\":false}");
            assertTrue(received("set").contains("\"status\":0"));
            // The storing screen is destroyed and a new one opened, so only a persistent value can
            // still be read.
            screen.pause().stop().destroy();

            screen = open("url", PAGE);
            String get = "{\"type\":\"" + type + "\",\"key\":\"lesson1\",\"callBack\":\"get\"}";
            js(screen.get(), "getLocalCache", get);
            // type is the failure message, so a mismatch names the cache type. The value comes
            // back quoted as the second argument, not as JSON.
            assertEquals(type, "javascript:bridgeClass.toJsEvent('get','42');", received("get"));
            // Reuses the get request with its callBack renamed: replacing the trailing get"}
            // yields callBack clear.
            js(screen.get(), "clearLocalCache", get.replace("get\"}", "clear\"}"));
            assertTrue(received("clear").contains("\"status\":1"));
            js(screen.get(), "getLocalCache", get);
            // After clearing, a read answers an empty string rather than an error.
            assertEquals("javascript:bridgeClass.toJsEvent('get','');", received("get"));
        }
    }

    @Test
    public void setNaviBarColoursTheStatusBarAndPicksIconsThatShowOnIt() throws Exception {
        EkwWebBaseAct screen = open("url", PAGE).get();
        View decor = screen.getWindow().getDecorView();
        // A light colour (250, 240, 230) sets SYSTEM_UI_FLAG_LIGHT_STATUS_BAR so the status bar
        // icons are drawn dark, and a dark one (20, 30, 90) clears it. These two points do not pin
        // down where the switch lies.
        js(screen, "setNaviBar", "{\"red\":250,\"green\":240,\"blue\":230}");
        assertEquals(Color.rgb(250, 240, 230), screen.getWindow().getStatusBarColor());
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
        js(screen, "setNaviBar", "{\"red\":20,\"green\":30,\"blue\":90}");
        assertEquals(Color.rgb(20, 30, 90), screen.getWindow().getStatusBarColor());
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
