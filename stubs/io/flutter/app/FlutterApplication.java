// Stand-in for the Flutter engine's FlutterApplication (the engine is not served): a plain Application.
package io.flutter.app;

import android.app.Application;

/**
 * Unlike Flutter's own FlutterApplication, this class adds nothing to onCreate, so it does not
 * start the Flutter loader.
 */
public class FlutterApplication extends Application {
}
