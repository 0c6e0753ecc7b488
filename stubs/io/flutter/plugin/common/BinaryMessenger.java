// Stand-in for the Flutter engine's BinaryMessenger (host API, not served on Maven Central).
// Messages are method calls here rather than encoded byte buffers: the host routes a call to the
// handler set for its channel name and hands the reply back.
package io.flutter.plugin.common;

public interface BinaryMessenger {
  /** Sends a call from the platform side towards Dart; the reply may be null. */
  void send(String channel, MethodCall call, MethodChannel.Result reply);

  /** Sets (or with null clears) the platform handler of a channel. */
  void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);
}
