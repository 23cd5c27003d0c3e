/*
 * Hosts the Flutter app in an Android activity and registers its plugins with the engine.
 */
package cn.selvano;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugins.GeneratedPluginRegistrant;

public class MainActivity extends FlutterActivity {
  @Override
  public void configureFlutterEngine(FlutterEngine flutterEngine) {
    // Plugins registered here can answer the Dart side's channel calls.
    GeneratedPluginRegistrant.registerWith(flutterEngine);
  }
}
