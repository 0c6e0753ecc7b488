// Stand-in for Baidu TTS's SpeechError (com.baidu.tts, not served on Maven Central).
package com.baidu.tts.client;

public class SpeechError {
  public final int code;
  public final String description;

  public SpeechError(int code, String description) {
    this.code = code;
    this.description = description;
  }
}
