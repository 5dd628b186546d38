/*
 * Plays page events against CommonWebViewAct under Robolectric, with WebPage as the WebView
 * shadow. js sends an event, received returns the javascript: reply sent under a callback name,
 * and answer parses the JSON payload of such a reply. Dialogs the screen raises are clicked
 * through tap, and system permission prompts are answered through permit, which hands the result
 * back along the framework's own route. Files written into the app's GlobalPath folders check
 * reading, cleaning, unzipping and saving. Each test starts from a fresh screen and an empty
 * LOADS.
 */
package com.web.old.fly;

import static com.syvinix.webplugins.WebPage.js;
import static com.syvinix.webplugins.WebPage.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.util.Base64;

import com.dratador.student.stub.LearningServer;
import com.syvinix.webplugins.WebPage;
import com.web.old.R;
import com.web.old.fly.utils.GlobalPath;
import com.web.old.fly.utils.MD5Util;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The lesson screen's page events. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebPage.class)
public class LessonScreenTest {
    /**
     * Holds the exam package and its source file; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private CommonWebViewAct screen;

    @Before
    public void setUp() {
        WebPage.LOADS.clear();
        // setup() runs the whole start-up lifecycle, so the screen has read its url extra before
        // any event is sent.
        screen = Robolectric.buildActivity(CommonWebViewAct.class,
                new Intent().putExtra("url", "file:///lesson/index.html")).setup().get();
    }

    private static JSONObject answer(String toJsEvent) throws Exception {
        // Takes the text between the first comma and the last closing parenthesis, so
        // toJsEvent('rec',{"isGrand":true}); gives {"isGrand":true}. It works only when the
        // callback name has no comma and the payload is a bare JSON object; a quoted payload such
        // as '42' would not parse.
        return new JSONObject(toJsEvent.substring(toJsEvent.indexOf(',') + 1, toJsEvent.lastIndexOf(')')));
    }

    /** The user taps a button of the dialog on screen. */
    private static void tap(int button) {
        // The dialog may be shown by posted work, so the looper is drained before looking for it.
        // It is drained again after the click so that whatever the click posts has run.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user answers the system's permission prompt; the answer comes back as the system sends it. */
    private static void permit(Activity screen, boolean grant) throws Exception {
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        // Every permission in the request gets the same answer, so a mixed grant cannot be played.
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            // Granting also marks the permissions as granted in the shadow application, so a later
            // permission check by the screen agrees with the result delivered.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        // dispatchRequestPermissionsResult is the hidden Activity method the framework calls with
        // the result intent. Invoking it by reflection with the names and results extras reaches
        // onRequestPermissionsResult as a real prompt would.
        Method dispatch = Activity.class.getDeclaredMethod("dispatchRequestPermissionsResult", int.class, Intent.class);
        dispatch.setAccessible(true);
        dispatch.invoke(screen, request.requestCode, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    @Test
    public void permissionsAreAnsweredAsTheUserChooses() throws Exception {
        // record is confirmed in the app's own dialog first, then granted at the system prompt.
        // The reply field is spelled isGrand.
        js(screen, "requestPermission", "{\"permissionName\":\"record\",\"callback\":\"rec\"}");
        tap(R.id.btn_confirm);
        permit(screen, true);
        assertTrue(answer(received("rec")).getBoolean("isGrand"));

        js(screen, "requestPermission", "{\"permissionName\":\"camera\",\"callback\":\"cam\"}");
        tap(R.id.btn_confirm);
        // A denial at the system prompt still answers status 1, with isGrand false: the call
        // completed but the permission is missing.
        permit(screen, false);
        JSONObject camera = answer(received("cam"));
        assertEquals(1, camera.getInt("status"));
        assertFalse(camera.getBoolean("isGrand"));
        js(screen, "requestPermission", "{\"permissionName\":\"camera\",\"callback\":\"cam\"}");
        // Cancelling the app's dialog answers isGrand false without raising the system prompt, so
        // permit is not called.
        tap(R.id.btn_cancel);
        assertFalse(answer(received("cam")).getBoolean("isGrand"));

        // With type 2 the push request is answered at once, with no dialog and no prompt.
        js(screen, "requestPermission", "{\"permissionName\":\"push\",\"type\":2,\"callback\":\"push\"}");
        JSONObject push = answer(received("push"));
        assertEquals(1, push.getInt("status"));
        assertTrue(push.getBoolean("isGrand"));
    }

    @Test
    public void localFilesComeOnlyFromTheHtmlFolderAndCachesEmpty() throws Exception {
        // The files go into the app's GlobalPath folders rather than the temporary one, because
        // the screen resolves src against GlobalPath.HTML_PATH.
        File ques = new File(GlobalPath.HTML_PATH, "data/ques.json");
        ques.getParentFile().mkdirs();
        Files.writeString(ques.toPath(), "{\"unit\":3}");
        Files.writeString(new File(GlobalPath.BASE_PATH, "outside.json").toPath(), "{\"unit\":4}");

        js(screen, "getLocalFile", "{\"src\":\"data/ques.json\",\"callBack\":\"ok\",\"errorCb\":\"ko\"}");
        JSONObject file = answer(received("ok"));
        // getLocalFile returns the raw bytes Base64-encoded in data, whatever their content.
        assertEquals("{\"unit\":3}", new String(Base64.decode(file.getString("data"), Base64.DEFAULT)));
        js(screen, "loadQuesData", "{\"src\":\"data/ques.json\",\"callBack\":\"ok\",\"errorCb\":\"ko\"}");
        // loadQuesData parses the file and returns a JSON object in data, which is why notes.txt
        // below fails.
        assertEquals(3, answer(received("ok")).getJSONObject("data").getInt("unit"));
        js(screen, "getLocalFile", "{\"src\":\"data/none.json\",\"callBack\":\"ok\",\"errorCb\":\"ko\"}");
        // Failures go to errorCb with status 0.
        assertEquals(0, answer(received("ko")).getInt("status"));
        // A src that climbs out of the HTML folder with .. is refused through errorCb.
        js(screen, "loadQuesData", "{\"src\":\"../outside.json\",\"callBack\":\"ok\",\"errorCb\":\"ko\"}");
        assertEquals(0, answer(received("ko")).getInt("status"));
        Files.writeString(new File(GlobalPath.HTML_PATH, "data/notes.txt").toPath(), "unit 3");
        js(screen, "loadQuesData", "{\"src\":\"data/notes.txt\",\"callBack\":\"ok\",\"errorCb\":\"ko\"}");
        assertEquals(0, answer(received("ko")).getInt("status"));

        File recording = new File(GlobalPath.RECORD_PATH, "a.wav");
        recording.getParentFile().mkdirs();
        Files.write(recording.toPath(), new byte[16]);
        js(screen, "cleanNativeCache", "{\"type\":\"record\",\"callback\":\"clean\"}");
        // Success is status 0 here, the same value the errorCb replies above carry, so the deleted
        // file is the real proof.
        assertEquals(0, answer(received("clean")).getInt("status"));
        assertFalse(recording.exists());
    }

    @Test
    public void anExamPackageIsDownloadedCheckedAndUnzippedWithItsKey() throws Exception {
        File packages = tmp.newFolder();
        File paper = tmp.newFile("paper.json");
        Files.writeString(paper.toPath(), "{\"paper\":7}");
        ZipParameters encrypted = new ZipParameters();
        encrypted.setEncryptFiles(true);
        // ZIP_STANDARD encryption with password k7, the key the request carries, so unzipping
        // succeeds only with that key.
        encrypted.setEncryptionMethod(EncryptionMethod.ZIP_STANDARD);
        File exam = new File(packages, "exam-7.zip");
        try (ZipFile zip = new ZipFile(exam, "k7".toCharArray())) {
            zip.addFile(paper, encrypted);
        }
        // %s is filled with the package's file name. pack_url_md5 is always exam-7.zip's MD5,
        // whichever name is requested.
        String request = "{\"id\":7,\"url\":\"https://api.learning.example/packages/%s\",\"key\":\"k7\","
                + "\"callback\":\"exam\",\"errorCb\":\"examErr\",\"pack_url_md5\":\"" + MD5Util.getFileMD5(exam) + "\"}";
        LearningServer server = LearningServer.start(packages);
        try {
            // The first request raises a confirm dialog. After the tap the package is fetched and
            // checked, and paper.json is unzipped into EXAM_QUES_PATH.
            js(screen, "loadExamData", String.format(request, "exam-7.zip"));
            tap(R.id.btn_confirm);
            assertEquals("成功", answer(received("exam")).getString("data"));
            assertEquals("{\"paper\":7}", Files.readString(new File(GlobalPath.EXAM_QUES_PATH, "paper.json").toPath()));

            // The same package again is answered with a different data text and no dialog is
            // tapped.
            js(screen, "loadExamData", String.format(request, "exam-7.zip"));
            assertEquals("已存在该资源包", answer(received("exam")).getString("data"));

            // exam-9.zip is not in the served folder, so after the confirm the request fails and
            // errorCb answers status 0.
            js(screen, "loadExamData", String.format(request, "exam-9.zip"));
            tap(R.id.btn_confirm);
            assertEquals(0, answer(received("examErr")).getInt("status"));
        } finally {
            // Stopped in finally so that a failed assertion does not leave the server running into
            // the next test.
            server.stop();
        }
    }

    @Test
    public void submissionsAreSavedAndClipAndPrivacyEventsAreHandled() throws Exception {
        // judge.json may remain from an earlier test; deleting it makes the count below start from
        // zero.
        new File(GlobalPath.JUDGE_LOCAL_AGAIN, "judge.json").delete();
        js(screen, "needNativeToSubmit", "{\"callBack\":\"sub\",\"paper\":7}");
        assertEquals(1, answer(received("sub")).getInt("status"));
        js(screen, "needNativeToSubmit", "{\"callBack\":\"sub\",\"paper\":8}");
        assertEquals(1, answer(received("sub")).getInt("status"));
        // Each submission is appended to a JSON array in arrival order, so the second element
        // holds paper 8.
        JSONArray saved = new JSONArray(Files.readString(new File(GlobalPath.JUDGE_LOCAL_AGAIN, "judge.json").toPath()));
        assertEquals(2, saved.length());
        assertEquals(8, saved.getJSONObject(1).getInt("paper"));

        // Cleared so that the emptiness check shows the clip and privacy events load no page; none
        // of them finishes the screen either.
        WebPage.LOADS.clear();
        js(screen, "showClipIntroduce", "{\"callback\":\"clip\"}");
        js(screen, "startToClip", "{\"callback\":\"clip\"}");
        js(screen, "ek_privacy_back", "{}");
        assertTrue(WebPage.LOADS.isEmpty());
        assertFalse(screen.isFinishing());
    }
}
