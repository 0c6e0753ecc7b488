// Stand-in for the Flutter engine's FlutterJNI (host API, not served on Maven Central): the
// engine reports the Dart VM service URI here once it is up; no engine runs, so the host sets it.
package io.flutter.embedding.engine;

public class FlutterJNI {
  private static String observatoryUri;

  public static String getObservatoryUri() {
    return observatoryUri;
  }

  public static void setObservatoryUri(String uri) {
    observatoryUri = uri;
  }
}
