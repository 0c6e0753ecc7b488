// Stand-in for RxFFmpeg (io.microshow.rxffmpeg, FFmpeg built for Android, not served on Maven
// Central): runFFmpegCmd runs the command with the ffmpeg program on the PATH (Debian's
// /usr/bin/ffmpeg, apt package ffmpeg), its output discarded, and returns its exit code
// (-1 when it cannot be started or is interrupted).
package io.microshow.rxffmpeg;

import java.io.File;
import java.io.IOException;

public class RxFFmpegInvoke {
  private static final RxFFmpegInvoke INSTANCE = new RxFFmpegInvoke();

  public static RxFFmpegInvoke getInstance() {
    return INSTANCE;
  }

  /** command[0] is the program name, "ffmpeg", as RxFFmpeg expects it. */
  public int runFFmpegCmd(String[] command) {
    try {
      return new ProcessBuilder(command)
          .redirectInput(new File("/dev/null"))
          .redirectErrorStream(true)
          .redirectOutput(ProcessBuilder.Redirect.DISCARD)
          .start()
          .waitFor();
    } catch (IOException e) {
      return -1;
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      return -1;
    }
  }
}
