package cn.selvano;

import f.a.b.a.d_2;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugins.GeneratedPluginRegistrant;

public class MainActivity extends d_2 {
  @Override
  public void b(FlutterEngine flutterEngine) {
    // Registers every plugin listed in the generated registrant with the engine passed in.
    GeneratedPluginRegistrant.registerWith(flutterEngine);
  }
}
