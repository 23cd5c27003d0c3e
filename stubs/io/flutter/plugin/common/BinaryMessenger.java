// Stand-in for the Flutter messenger (a host that is not rebuilt): method calls pass as objects,
// with no codec. send(...) is the Dart side's way to call a channel.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public class BinaryMessenger {
  final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

  /** Sends a method call to a channel's handler, as the Dart side does. */
  public void send(String channel, MethodCall call, MethodChannel.Result reply) {
    MethodChannel.MethodCallHandler handler = handlers.get(channel);
    if (handler == null) {
      // Flutter would instead reply empty, which the calling method channel treats as not
      // implemented.
      throw new IllegalStateException("No handler on channel " + channel);
    }
    handler.onMethodCall(call, reply);
  }
}
