/*
 * Runs ResourceActivity against a LearningServer serving a temporary folder, then waits for it
 * either to start MainActivity or to show its error. The package html-1.2.0.zip holds one
 * index.html. The first start unzips it into GlobalPath.HTML_PATH, and a second start must leave
 * HTML_PATH untouched. Starting with no server checks the error path. nextScreen and the loop in
 * the error test poll the main looper and sleep, since the outcome only arrives after background
 * work.
 */
package com.web.old.fly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dratador.student.stub.LearningServer;
import com.web.old.R;
import com.web.old.fly.utils.GlobalPath;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher checks the HTML package against the app server, then opens the Flutter host. */
@RunWith(RobolectricTestRunner.class)
public class ResourceActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aNewerPackageIsUnzippedThenTheSameVersionOpensTheHostAtOnce() throws Exception {
        File packages = tmp.newFolder();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(packages, "html-1.2.0.zip")))) {
            zip.putNextEntry(new ZipEntry("index.html"));
            zip.write("<p>lesson</p>".getBytes(StandardCharsets.UTF_8));
        }
        // Serves every file in the folder; it is stopped in finally so that a failure does not
        // leave it running.
        LearningServer server = LearningServer.start(packages);
        try {
            ResourceActivity first = Robolectric.buildActivity(ResourceActivity.class).setup().get();
            assertEquals(MainActivity.class.getName(), nextScreen(first));
            // Once MainActivity is opened, the launcher finishes itself.
            assertTrue(first.isFinishing());
            File index = new File(GlobalPath.HTML_PATH, "index.html");
            assertEquals("<p>lesson</p>", Files.readString(index.toPath()));

            // the server's newest is the app's version now: nothing is unzipped again
            Files.writeString(index.toPath(), "<p>kept</p>");
            ResourceActivity second = Robolectric.buildActivity(ResourceActivity.class).setup().get();
            assertEquals(MainActivity.class.getName(), nextScreen(second));
            // The unchanged text shows the second start skipped the unzip.
            assertEquals("<p>kept</p>", Files.readString(index.toPath()));
        } finally {
            server.stop();
        }
    }

    @Test
    public void withTheServerDownTheErrorAndTheExitButtonShowAndExitCloses() throws Exception {
        // No server is started here, so the check cannot reach one.
        ResourceActivity screen = Robolectric.buildActivity(ResourceActivity.class).setup().get();
        TextView exit = screen.findViewById(R.id.tv_exit);
        // Polls for about 10 seconds at most, draining the main looper each round so that posted
        // work can show the exit button.
        for (int i = 0; i < 1000 && exit.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(View.VISIBLE, exit.getVisibility());
        assertEquals("加载出错\n请退出重试", ((TextView) screen.findViewById(R.id.tv_message)).getText().toString());
        // Nothing was started: the host opens only after a successful check.
        assertNull(shadowOf(screen).getNextStartedActivity());
        exit.performClick();
        assertTrue(screen.isFinishing());
    }

    /** Waits up to 10 s for the screen to start another; returns its class name. */
    private static String nextScreen(ResourceActivity screen) throws Exception {
        // Sleeping between rounds gives background work time to post its result, which draining
        // the main looper alone would not run.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                return next.getComponent().getClassName();
            }
            Thread.sleep(10);
        }
        // Adds tv_message to the failure so that an error shown on screen explains why nothing
        // opened.
        throw new AssertionError("the screen opened nothing; it shows "
                + ((TextView) screen.findViewById(R.id.tv_message)).getText());
    }
}
