// Stand-in for Logan's SendLogRunnable (com.dianping.logan, not served on Maven Central): Logan
// hands it one day's log file; the subclass sends it and calls finish(), which Logan waits for.
package com.dianping.logan;

import java.io.File;
import java.util.concurrent.Semaphore;

public abstract class SendLogRunnable implements Runnable {
  private final Semaphore finished = new Semaphore(0);
  private File logFile;

  public abstract void sendLog(File logFile);

  @Override
  public void run() {
    sendLog(logFile);
  }

  protected void finish() {
    finished.release();
  }

  void send(File file) {
    logFile = file;
    run();
    finished.acquireUninterruptibly();
  }
}
