/*
 * Checks under Robolectric that the manifest makes App the application class, and that the
 * generated R class resolves app_name to the text Student.
 */
package com.dratador.student;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BuildTest {

    @Test
    public void buildsAppFromTheManifestAndReadsAResourceThroughR() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(App.class, app.getClass());
        assertEquals("Student", app.getString(R.string.app_name));
    }
}
