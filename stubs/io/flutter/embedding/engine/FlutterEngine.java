// Stand-in for the Flutter engine (a host that is not rebuilt): a plugin registry and a messenger.
// No Dart runs.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;

public class FlutterEngine {
  private final Context applicationContext;
  private final BinaryMessenger dartExecutor = new BinaryMessenger();
  private final PluginRegistry plugins = new PluginRegistry();

  public FlutterEngine(Context context) {
    applicationContext = context.getApplicationContext();
  }

  public BinaryMessenger getDartExecutor() {
    return dartExecutor;
  }

  public PluginRegistry getPlugins() {
    return plugins;
  }

  public class PluginRegistry {
    /** Attaches the plugin with the application context and the engine's messenger. */
    public void add(FlutterPlugin plugin) {
      // Every add attaches; Flutter's registry skips a plugin class already added.
      plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(applicationContext, dartExecutor));
    }
  }
}
