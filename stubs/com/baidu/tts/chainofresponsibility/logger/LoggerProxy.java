// Stand-in for Baidu TTS's LoggerProxy (com.baidu.tts, not served on Maven Central): whether the
// synthesizer stand-in writes its own log lines.
package com.baidu.tts.chainofresponsibility.logger;

public class LoggerProxy {
  private static volatile boolean printable;

  public static void printable(boolean enabled) {
    printable = enabled;
  }

  public static boolean isPrintable() {
    return printable;
  }
}
