/*
 * Hosts the Flutter UI and adds five native plugins to its engine after the default configuration,
 * one instance of each per engine. The tests reach their method channels through this engine's
 * DartExecutor.
 */
package com.web.old.fly

import app.bugly.BuglyPlugin
import app.recorder.SpeechEnginePlugin
import app.usercore.UserCorePlugin
import app.videoeditor.VideoEditorPlugin
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import plugin.ExercisePlugin

/** The Flutter host: its engine carries the app's plugins. */
class MainActivity : FlutterActivity() {

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        flutterEngine.plugins.add(ExercisePlugin())
        flutterEngine.plugins.add(UserCorePlugin())
        flutterEngine.plugins.add(BuglyPlugin())
        flutterEngine.plugins.add(VideoEditorPlugin())
        flutterEngine.plugins.add(SpeechEnginePlugin())
    }
}
