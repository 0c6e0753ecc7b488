// Stand-in for the Flutter engine's plug-in registry (host API, not served on Maven Central).
package io.flutter.embedding.engine.plugins;

public interface PluginRegistry {
  void add(FlutterPlugin plugin);
}
