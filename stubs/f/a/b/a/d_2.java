// Stand-in for the Flutter embedding's activity (a host that is not rebuilt): it creates an engine
// and hands it to b(FlutterEngine) for configuration. No Dart runs.
package f.a.b.a;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

public class d_2 extends Activity {
  private FlutterEngine flutterEngine;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    flutterEngine = new FlutterEngine(this);
    b(flutterEngine);
  }

  /** Configures the engine; subclasses register their plugins here. */
  public void b(FlutterEngine flutterEngine) {}

  /** The engine, for whoever plays the Dart side. */
  public FlutterEngine getFlutterEngine() {
    return flutterEngine;
  }
}
