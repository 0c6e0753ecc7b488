// Stand-in for Baidu TTS's SpeechSynthesizer (com.baidu.tts, not served on Maven Central), a
// device: it plays nothing. Setting an empty app id or key answers an error code; initTts needs
// both; speak before a successful initTts answers an error code and reports onError, else it
// reports the listener's callbacks in order under a new utterance id ("0", "1", ...).
package com.baidu.tts.client;

import android.content.Context;
import android.util.Log;

import com.baidu.tts.chainofresponsibility.logger.LoggerProxy;

public class SpeechSynthesizer {
  public static final String PARAM_SPEAKER = "spd_speaker";
  public static final String PARAM_VOLUME = "volume";
  public static final String PARAM_SPEED = "speed";
  public static final String PARAM_PITCH = "pitch";
  public static final String PARAM_MIX_MODE = "mix_mode";
  public static final String MIX_MODE_DEFAULT = "DEFAULT";

  private static final int ERROR_APP_ID = -101;
  private static final int ERROR_API_KEY = -102;
  private static final int ERROR_AUTH = -103;
  private static final int ERROR_NOT_INIT = -104;

  private static final SpeechSynthesizer INSTANCE = new SpeechSynthesizer();

  private SpeechSynthesizerListener listener;
  private String appId;
  private String apiKey;
  private boolean initialised;
  private int utterances;

  public static SpeechSynthesizer getInstance() {
    return INSTANCE;
  }

  /**
   * The context is discarded here, whereas Baidu's SDK keeps it for synthesis.
   */
  public void setContext(Context context) {
  }

  public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
    this.listener = listener;
  }

  public synchronized int setAppId(String appId) {
    this.appId = appId;
    return isEmpty(appId) ? ERROR_APP_ID : 0;
  }

  public synchronized int setApiKey(String apiKey, String secretKey) {
    this.apiKey = isEmpty(apiKey) || isEmpty(secretKey) ? null : apiKey;
    return this.apiKey == null ? ERROR_API_KEY : 0;
  }

  /**
   * Every key and value is ignored and 0 returned, so speaker, volume, speed, pitch and mix mode
   * change nothing, unlike Baidu's SDK, which applies them.
   */
  public int setParam(String key, String value) {
    return 0;
  }

  public int setAudioStreamType(int streamType) {
    return 0;
  }

  public synchronized int initTts(TtsMode mode) {
    initialised = !isEmpty(appId) && apiKey != null;
    return initialised ? 0 : ERROR_AUTH;
  }

  public int stop() {
    return 0;
  }

  public int speak(String text) {
    String id;
    synchronized (this) {
      id = String.valueOf(utterances++);
      if (!initialised) {
        log("speak " + id + ": engine not initialised");
        listener.onError(id, new SpeechError());
        return ERROR_NOT_INIT;
      }
    }
    log("speak " + id + ": " + text);
    listener.onSynthesizeStart(id);
    listener.onSynthesizeDataArrived(id, new byte[0], text.length(), 0);
    listener.onSynthesizeFinish(id);
    listener.onSpeechStart(id);
    listener.onSpeechProgressChanged(id, text.length());
    listener.onSpeechFinish(id);
    return 0;
  }

  private static boolean isEmpty(String value) {
    return value == null || value.isEmpty();
  }

  private static void log(String message) {
    if (LoggerProxy.isPrintable()) {
      Log.i("SpeechSynthesizer", message);
    }
  }
}
