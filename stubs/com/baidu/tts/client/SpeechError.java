// Stand-in for Baidu TTS's SpeechError (com.baidu.tts, not served on Maven Central).
package com.baidu.tts.client;

public class SpeechError {
}
