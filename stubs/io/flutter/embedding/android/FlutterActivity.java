// Stand-in for the Flutter embedding's activity (a host that is not rebuilt): it creates an engine
// and hands it to configureFlutterEngine for configuration. No Dart runs.
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterActivity extends Activity {
  private FlutterEngine flutterEngine;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    flutterEngine = new FlutterEngine(this);
    // The base method here is empty; Flutter's own registers the generated plugins.
    configureFlutterEngine(flutterEngine);
  }

  /** Configures the engine; subclasses register their plugins here. */
  public void configureFlutterEngine(FlutterEngine flutterEngine) {}

  /** The engine, for whoever plays the Dart side. */
  public FlutterEngine getFlutterEngine() {
    return flutterEngine;
  }
}
