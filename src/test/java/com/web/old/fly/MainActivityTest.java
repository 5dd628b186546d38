/*
 * Starts the real application under Robolectric and checks its launch route and the Flutter method
 * channels hosted by MainActivity. host builds MainActivity and returns its engine's DartExecutor.
 * call sends one MethodCall on a named channel and turns the reply into a string: success with the
 * result, error with its code and message, or notImplemented. Channels are judged by those strings
 * and, for flutter_bugly, by what CrashReport holds afterwards.
 */
package com.web.old.fly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Build;

import com.mob.moblink.MobLink;
import com.mob.moblink.Scene;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.Map;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The start as far as MainActivity: the manifest's App starts, logs its channel, and a restored link opens the host. */
    @Test
    public void appStartsAndALinkOpensTheFlutterHost() {
        Application app = RuntimeEnvironment.getApplication();
        // The Application already exists when the test body runs, so its start-up log under tag
        // application is already present.
        assertTrue(ShadowLog.getLogsForTag("application").stream().anyMatch(l -> l.msg.equals("initUmeng:efly")));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The manifest's launcher entry is ResourceActivity, not MainActivity.
        assertEquals(ResourceActivity.class.getName(), launch.getComponent().getClassName());

        // Map.of is immutable, so the parameters are copied into a mutable HashMap. Restoring a
        // /lesson scene starts MainActivity and passes id as a string extra.
        MobLink.restoreScene(app, new Scene("/lesson", new HashMap<>(Map.of("id", "7"))));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("7", opened.getStringExtra("id"));
    }

    /** exercise and user_core answer their platform version and nothing else. */
    @Test
    public void exerciseAndUserCoreAnswerThePlatformVersion() {
        DartExecutor dart = host();
        for (String channel : new String[] {"exercise", "user_core"}) {
            // The reply is success, then Android and the release string. Any other method on these
            // channels answers notImplemented.
            assertEquals("success Android " + Build.VERSION.RELEASE, call(dart, channel, "getPlatformVersion", null));
            assertEquals("notImplemented", call(dart, channel, "getBatteryLevel", null));
        }
    }

    /** The flutter_bugly calls reach the Bugly SDK and each replies. */
    @Test
    public void buglyCallsReachTheSdk() {
        DartExecutor dart = host();
        Application app = RuntimeEnvironment.getApplication();
        // Every flutter_bugly method replies success with a null result. init, putUserData and
        // postException take a map, while setUserId and setUserTag take a bare value.
        assertEquals("success null", call(dart, "flutter_bugly", "init", new HashMap<>(Map.of("appId", "0123456789", "debug", false))));
        assertEquals("success null", call(dart, "flutter_bugly", "setUserId", "student-7"));
        assertEquals("success null", call(dart, "flutter_bugly", "setUserTag", 42));
        assertEquals("success null", call(dart, "flutter_bugly", "putUserData", new HashMap<>(Map.of("key", "grade", "value", "3"))));
        assertEquals("success null", call(dart, "flutter_bugly", "postException", new HashMap<>(Map.of(
                "message", "boom", "details", "at main.dart:1", "data", new HashMap<>(Map.of("page", "home"))))));
        // The values read back show the calls reached CrashReport: the app id from init, the user
        // id, scene tag 42 and the user data under grade.
        assertEquals("0123456789", CrashReport.getAppID());
        assertEquals("student-7", CrashReport.getUserId());
        assertEquals(42, CrashReport.getUserSceneTagId(app));
        assertEquals("3", CrashReport.getUserData(app, "grade"));
    }

    private static DartExecutor host() {
        // Each call builds a fresh MainActivity with its own engine.
        return Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine().getDartExecutor();
    }

    private static String call(DartExecutor dart, String channel, String method, Object arguments) {
        // A one-element array lets the anonymous Result write the reply. If no reply has come by
        // the time executeCall returns, the result is null.
        String[] reply = new String[1];
        dart.executeCall(channel, new MethodCall(method, arguments), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                reply[0] = "success " + result;
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                reply[0] = "error " + errorCode + " " + errorMessage;
            }

            @Override
            public void notImplemented() {
                reply[0] = "notImplemented";
            }
        });
        return reply[0];
    }
}
