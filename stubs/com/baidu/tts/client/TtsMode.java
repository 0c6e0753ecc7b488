// Stand-in for Baidu TTS's TtsMode (com.baidu.tts, not served on Maven Central).
package com.baidu.tts.client;

public enum TtsMode {
  ONLINE
}
